// Stand-in for Minecraft's Util: backgroundExecutor() is one worker thread whose idle state the
// stand-in client can wait for.
package net.minecraft;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Util {
    private static final ThreadPoolExecutor BACKGROUND = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "Worker-Main-1");
                thread.setDaemon(true);
                return thread;
            });

    private Util() {
    }

    /** backgroundExecutor */
    public static ThreadPoolExecutor m_183991_() {
        return BACKGROUND;
    }
}
