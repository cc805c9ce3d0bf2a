// Stand-in for Forge's ModLoadingContext: registers the active mod's configs with the tracker,
// their events going to that mod's bus.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static ModLoadingContext current;
    private final String modId;
    private final IEventBus modBus;

    public ModLoadingContext(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public static ModLoadingContext get() {
        return current;
    }

    /** The host sets the context for the mod it is about to construct. */
    public static void set(ModLoadingContext context) {
        current = context;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ConfigTracker.INSTANCE.add(new ModConfig(type, spec, modId), modBus::post);
    }
}
