package com.selradex.recruitsskins.client;

import com.selradex.recruitsskins.client.command.RecruitsSkinsClientCommand;
import com.selradex.recruitsskins.client.skin.SkinCatalogReloadListener;
import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * All client-only bootstrap: the skin catalog reload listener, the client command,
 * and the event handlers that reset cached skin state.
 */
public final class ClientBootstrap {

    private ClientBootstrap() {
    }

    /**
     * Runs once, on the client only. The reload listener belongs on the mod bus; the logout, level
     * and tag handlers belong on the Forge bus.
     */
    public static void init() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(ClientBootstrap::onRegisterClientReloadListeners);

        MinecraftForge.EVENT_BUS.addListener(RecruitsSkinsClientCommand::onRegisterClientCommands);
        MinecraftForge.EVENT_BUS.addListener(ClientBootstrap::onLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(ClientBootstrap::onLevelUnload);
        MinecraftForge.EVENT_BUS.addListener(ClientBootstrap::onTagsUpdated);

        // Config changes are routed to the shared service, which compares values and decides
        // whether a catalog rescan is needed.
        RecruitsSkinsClientConfig.setChangeListener(ClientSkinService.get()::onConfigChanged);
    }

    private static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        // Hooks the skin catalog into client resource reloads, so the catalog is rebuilt whenever
        // resources reload.
        event.registerReloadListener(new SkinCatalogReloadListener());
    }

    // A new world must not inherit the previous world's assignments.
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientSkinService.get().clearAssignments();
    }

    /**
     * A tag sync also discards every cached decision, so recruits are re-resolved against the new
     * tags on their next lookup.
     */
    private static void onTagsUpdated(TagsUpdatedEvent event) {
        ClientSkinService.get().clearAssignments();
    }

    // Corpse-dummy entities become garbage once their level unloads — drop our
    // client-side references with the level so no recruit lingers in the set.
    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            ClientSkinService.get().clearCorpseDummies();
        }
    }
}
