/*
 * Records, as thirteen flags, which context fields the active rule book reads. Collector lets
 * preparation switch flags on one at a time, and build() snapshots them into a record. merge
 * combines two sets by OR, so a field needed by either side stays needed. NONE and ALL are the two
 * extremes, and isEmpty tests for NONE.
 */
package com.selradex.recruitsskins.client.rules;

/**
 * Which context fields the active rule book reads, so that resolution can skip work whose result
 * nothing looks at.
 */
public record ContextRequirements(
        boolean unitType,
        boolean biomeVariant,
        boolean variant,
        boolean faction,
        boolean unitColor,
        boolean currentBiome,
        boolean currentBiomeTags,
        boolean dimension,
        boolean mainHandItem,
        boolean mainHandTags,
        boolean offHandItem,
        boolean offHandTags,
        boolean shield
) {
    /**
     * Identity for merge: merging NONE with any set x yields a record equal to x.
     */
    public static final ContextRequirements NONE =
            new ContextRequirements(false, false, false, false, false,
                    false, false, false, false, false, false, false, false);

    /**
     * Absorbing for merge: any set merged with ALL is equal to ALL.
     */
    public static final ContextRequirements ALL =
            new ContextRequirements(true, true, true, true, true,
                    true, true, true, true, true, true, true, true);

    public boolean isEmpty() {
        // Record equality compares all thirteen components, so this is true only when every flag
        // is false.
        return equals(NONE);
    }

    /**
     * Field-wise OR that returns a new record and leaves both inputs unchanged; for example,
     * {faction} merged with {dimension, shield} gives {faction, dimension, shield}.
     */
    public ContextRequirements merge(ContextRequirements other) {
        return new ContextRequirements(
                unitType || other.unitType,
                biomeVariant || other.biomeVariant,
                variant || other.variant,
                faction || other.faction,
                unitColor || other.unitColor,
                currentBiome || other.currentBiome,
                currentBiomeTags || other.currentBiomeTags,
                dimension || other.dimension,
                mainHandItem || other.mainHandItem,
                mainHandTags || other.mainHandTags,
                offHandItem || other.offHandItem,
                offHandTags || other.offHandTags,
                shield || other.shield);
    }

    /** Builder that accumulates requirements. */
    public static final class Collector {
        /**
         * Every flag starts false, so a fresh Collector builds a value equal to NONE.
         */
        private boolean unitType;
        private boolean biomeVariant;
        private boolean variant;
        private boolean faction;
        private boolean unitColor;
        private boolean currentBiome;
        private boolean currentBiomeTags;
        private boolean dimension;
        private boolean mainHandItem;
        private boolean mainHandTags;
        private boolean offHandItem;
        private boolean offHandTags;
        private boolean shield;

        /**
         * Each need method only sets flags to true and returns this for chaining; no method clears
         * a flag, so calls can repeat and come in any order.
         */
        public Collector needUnitType() {
            unitType = true;
            return this;
        }

        public Collector needBiomeVariant() {
            biomeVariant = true;
            return this;
        }

        public Collector needVariant() {
            variant = true;
            return this;
        }

        public Collector needFaction() {
            faction = true;
            return this;
        }

        public Collector needUnitColor() {
            unitColor = true;
            return this;
        }

        /**
         * The tags argument is ORed in, so needCurrentBiome(true) followed by
         * needCurrentBiome(false) still leaves currentBiomeTags true; within Collector, a tag flag
         * is only ever set together with its biome or item flag.
         */
        public Collector needCurrentBiome(boolean tags) {
            currentBiome = true;
            currentBiomeTags |= tags;
            return this;
        }

        public Collector needDimension() {
            dimension = true;
            return this;
        }

        /**
         * Same rule as the biome: once mainHandTags is true, later calls cannot reset it.
         */
        public Collector needMainHand(boolean tags) {
            mainHandItem = true;
            mainHandTags |= tags;
            return this;
        }

        public Collector needOffHand(boolean tags) {
            offHandItem = true;
            offHandTags |= tags;
            return this;
        }

        public Collector needShield() {
            shield = true;
            return this;
        }

        /** Requires both the main hand and the off hand. */
        public Collector needBothHands(boolean tags) {
            // Passes the same tags value to both hands.
            return needMainHand(tags).needOffHand(tags);
        }

        /**
         * Copies the current flags into the record, so later need calls do not change a record
         * already built, and the Collector stays usable.
         */
        public ContextRequirements build() {
            return new ContextRequirements(
                    unitType, biomeVariant, variant, faction, unitColor,
                    currentBiome, currentBiomeTags, dimension,
                    mainHandItem, mainHandTags, offHandItem, offHandTags, shield);
        }
    }
}
