package com.selradex.recruitsskins.client.skin;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Rebuilds the skin catalog on every client resource reload (start-up and F3+T): the scan and
 * decode run off the render thread, the texture registration and publish on it.
 */
public final class SkinCatalogReloadListener extends SimplePreparableReloadListener<PreparedCatalog> {

    @Override
    protected PreparedCatalog m_5944_(ResourceManager resourceManager, ProfilerFiller profiler) {
        return SkinCatalogManager.get().prepare();
    }

    @Override
    protected void m_5787_(PreparedCatalog prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        SkinCatalogManager.get().apply(prepared);
    }
}
