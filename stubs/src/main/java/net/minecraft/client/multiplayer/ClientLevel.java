// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension; ticking advances time.
package net.minecraft.client.multiplayer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, Holder<Biome> defaultBiome, long gameTime) {
        super(dimension, defaultBiome);
        this.gameTime = gameTime;
    }

    @Override
    public boolean m_5776_() {
        return true;
    }

    /** tick: one game tick passes. */
    public void m_104804_() {
        gameTime++;
    }
}
