// Stand-in for Recruits' corpse appearance: what a corpse remembers of the unit it was.
package com.talhanation.recruits.compat.corpse;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class RecruitCorpseAppearance {
    private RecruitCorpseAppearance() {
    }

    public record Data(ResourceLocation type, UUID uuid, String team, int color, int biome, int variant) {
    }
}
