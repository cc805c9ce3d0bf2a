package com.selradex.recruitsskins.client.rules;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * The inputs a decision was made from.
 */
public record ContextSignature(
        int biomeVariant,
        int variant,
        String faction,
        int unitColor,
        Holder<Biome> biome,
        ResourceKey<Level> dimension,
        Item mainHand,
        Item offHand
) {
    /** Marker for an absent value. */
    public static final int ABSENT = -1;

    /**
     * Compares against a candidate's inputs without building a new signature. Biome, dimension and
     * items are compared by identity.
     */
    public boolean matches(int biomeVariant, int variant, String faction, int unitColor,
                           Holder<Biome> biome, ResourceKey<Level> dimension,
                           Item mainHand, Item offHand) {
        // The ints and faction are compared by value, and a null faction equals a null faction.
        // The remaining fields are compared by reference, so an equal but distinct instance counts
        // as a different context.
        return this.biomeVariant == biomeVariant
                && this.variant == variant
                && this.unitColor == unitColor
                && Objects.equals(this.faction, faction)
                && this.biome == biome
                && this.dimension == dimension
                && this.mainHand == mainHand
                && this.offHand == offHand;
    }
}
