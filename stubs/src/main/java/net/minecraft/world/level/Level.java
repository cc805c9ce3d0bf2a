// Stand-in for Minecraft's Level: its dimension, game time and the biome at each position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final Holder<Biome> defaultBiome;
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, Holder<Biome> defaultBiome) {
        this.dimension = dimension;
        this.defaultBiome = defaultBiome;
    }

    /** isClientSide */
    public abstract boolean m_5776_();

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Exact block lookup with a default; Minecraft stores biomes per 4x4x4 cell, so
        // neighbouring blocks share one.
        return biomes.getOrDefault(pos, defaultBiome);
    }

    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        biomes.put(pos, biome);
    }
}
