// Stand-in for Minecraft's PreparableReloadListener: prepares on the background executor, then
// applies on the game executor.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    /** reload (the stand-in has no preparation barrier, resource manager or profilers) */
    CompletableFuture<Void> m_5540_(Executor backgroundExecutor, Executor gameExecutor);
}
