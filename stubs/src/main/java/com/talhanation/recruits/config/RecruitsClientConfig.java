// Stand-in for Recruits' client config (config/recruits-client.toml): the one value the mod reads.
package com.talhanation.recruits.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RecruitsClientConfig {
    public static final ForgeConfigSpec CLIENT;
    public static final ForgeConfigSpec.BooleanValue RecruitsLookLikeVillagers;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        RecruitsLookLikeVillagers = builder.comment("Draw recruits as villagers instead of humans. Needs a restart.")
                .define("RecruitsLookLikeVillagers", false);
        CLIENT = builder.build();
    }

    private RecruitsClientConfig() {
    }
}
