package com.selradex.recruitsskins;

import com.mojang.logging.LogUtils;
import com.selradex.recruitsskins.client.ClientBootstrap;
import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point. The mod is entirely client-side: all real work runs in the
 * client bootstrap behind a {@link DistExecutor} guard, so a dedicated server never
 * touches any Minecraft rendering classes.
 */
@Mod(RecruitsSkins.MOD_ID)
public class RecruitsSkins {

    public static final String MOD_ID = "recruitsskins";
    public static final String MOD_NAME = "Recruits Skins";

    public static final Logger LOGGER = LogUtils.getLogger();

    public RecruitsSkins() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registered as a CLIENT config, so each client keeps its own values and they are not
        // synced from a server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, RecruitsSkinsClientConfig.SPEC);
        // Added on both sides, before the client bootstrap, so the config listener is in place
        // before any client-only wiring runs.
        modBus.addListener(RecruitsSkinsClientConfig::onModConfig);

        // Wire the client side only. The lambda defer keeps the server classloader free
        // of any client-only reference.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientBootstrap::init);
    }
}
