// Stand-in for Minecraft's SimplePreparableReloadListener: prepare off the game thread, apply on it.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ResourceManager RESOURCES = new ResourceManager() { };
    private static final ProfilerFiller PROFILER = new ProfilerFiller() { };

    @Override
    public final CompletableFuture<Void> m_5540_(Executor backgroundExecutor, Executor gameExecutor) {
        // Apply follows this listener's own preparation at once, not after every listener has
        // prepared as in Minecraft.
        return CompletableFuture.supplyAsync(() -> m_5944_(RESOURCES, PROFILER), backgroundExecutor)
                .thenAcceptAsync(prepared -> m_5787_(prepared, RESOURCES, PROFILER), gameExecutor);
    }

    /** prepare */
    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
