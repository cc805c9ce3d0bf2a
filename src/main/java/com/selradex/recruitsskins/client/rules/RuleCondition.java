/*
 * Holds one compiled when clause as paired allow and deny collections, and decides whether a
 * RecruitSkinContext satisfies it. Instances are made through Builder, whose setters take the
 * positive and negated forms of a field together; the compact constructor then freezes every
 * collection and defaults the hand to MAIN. matches walks the field groups one after another and
 * stops at the first failure. contributeRequirements reports to a ContextRequirements.Collector
 * which context inputs those same populated fields read. Name sets use exact equality, factions
 * use case-folded globs, and biome, dimension and held-item fields delegate to IdSelector with
 * optional tag sets.
 */
package com.selradex.recruitsskins.client.rules;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * A compiled {@code when} clause: every set field is ANDed, empty fields are ignored, and positive/negative
 * forms of the same field are independently ANDed.
 */
public record RuleCondition(
        Set<String> unitTypes,
        Set<String> notUnitTypes,
        Set<String> biomeVariants,
        Set<String> notBiomeVariants,
        Set<Integer> variants,
        Set<Integer> notVariants,
        List<GlobPattern> factions,
        List<GlobPattern> notFactions,
        Boolean hasFaction,
        Set<String> unitColors,
        Set<String> notUnitColors,
        List<IdSelector> currentBiomes,
        List<IdSelector> notCurrentBiomes,
        List<IdSelector> dimensions,
        List<IdSelector> notDimensions,
        List<IdSelector> mainHand,
        List<IdSelector> notMainHand,
        List<IdSelector> offHand,
        List<IdSelector> notOffHand,
        Set<String> weaponCategories,
        Set<String> notWeaponCategories,
        WeaponHand weaponHand,
        Boolean hasShield) {

    /** Where the category fields are looked for: main hand, off hand, or either/both. */
    public enum WeaponHand {
        MAIN,
        OFF,
        /**
         * EITHER and BOTH differ only for required categories; for forbidden categories
         * matchesCategories checks main and off hand alike under both.
         */
        EITHER,
        BOTH;

        /**
         * Trims and lower-cases with Locale.ROOT before matching, so " Main " gives MAIN; null or
         * any other word gives an empty Optional rather than a default, so the caller chooses the
         * fallback.
         */
        public static Optional<WeaponHand> parse(String raw) {
            if (raw == null) {
                return Optional.empty();
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "main" -> Optional.of(MAIN);
                case "off" -> Optional.of(OFF);
                case "either" -> Optional.of(EITHER);
                case "both" -> Optional.of(BOTH);
                default -> Optional.empty();
            };
        }

        /**
         * Gives the lower-case form that parse accepts, so parse(x.lowerName()) returns x for
         * every constant.
         */
        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A condition that matches everything. */
    public static final RuleCondition ALWAYS = builder().build();

    /**
     * Copies each collection with Set.copyOf or List.copyOf, so later changes to the builder's or
     * caller's collections cannot reach the record; these copies throw NullPointerException on a
     * null collection or null element. hasFaction and hasShield stay nullable, with null meaning
     * unchecked, while a null weaponHand falls back to MAIN.
     */
    public RuleCondition {
        unitTypes = Set.copyOf(unitTypes);
        notUnitTypes = Set.copyOf(notUnitTypes);
        biomeVariants = Set.copyOf(biomeVariants);
        notBiomeVariants = Set.copyOf(notBiomeVariants);
        variants = Set.copyOf(variants);
        notVariants = Set.copyOf(notVariants);
        factions = List.copyOf(factions);
        notFactions = List.copyOf(notFactions);
        unitColors = Set.copyOf(unitColors);
        notUnitColors = Set.copyOf(notUnitColors);
        currentBiomes = List.copyOf(currentBiomes);
        notCurrentBiomes = List.copyOf(notCurrentBiomes);
        dimensions = List.copyOf(dimensions);
        notDimensions = List.copyOf(notDimensions);
        mainHand = List.copyOf(mainHand);
        notMainHand = List.copyOf(notMainHand);
        offHand = List.copyOf(offHand);
        notOffHand = List.copyOf(notOffHand);
        weaponCategories = Set.copyOf(weaponCategories);
        notWeaponCategories = Set.copyOf(notWeaponCategories);
        weaponHand = weaponHand == null ? WeaponHand.MAIN : weaponHand;
    }

    /**
     * weaponHand is left out because it only changes how category sets are read, so a condition
     * holding nothing but a non-default hand still counts as empty.
     */
    public boolean isEmpty() {
        return unitTypes.isEmpty() && notUnitTypes.isEmpty()
                && biomeVariants.isEmpty() && notBiomeVariants.isEmpty()
                && variants.isEmpty() && notVariants.isEmpty()
                && factions.isEmpty() && notFactions.isEmpty() && hasFaction == null
                && unitColors.isEmpty() && notUnitColors.isEmpty()
                && currentBiomes.isEmpty() && notCurrentBiomes.isEmpty()
                && dimensions.isEmpty() && notDimensions.isEmpty()
                && mainHand.isEmpty() && notMainHand.isEmpty()
                && offHand.isEmpty() && notOffHand.isEmpty()
                && weaponCategories.isEmpty() && notWeaponCategories.isEmpty()
                && hasShield == null;
    }

    /**
     * Evaluates this condition against a concrete context. Every present positive list must contain a match
     * and no present negative list may contain a match.
     */
    public boolean matches(RecruitSkinContext context) {
        // A null context fails even ALWAYS, whose fields are all empty.
        if (context == null) {
            return false;
        }
        // Each group returns false at its first failure, so later groups are not evaluated;
        // reordering them would not change the result, because every group must pass.
        if (!matchesNames(unitTypes, notUnitTypes, context.unitType())) {
            return false;
        }
        if (!matchesNames(biomeVariants, notBiomeVariants, context.biomeVariant())) {
            return false;
        }
        if (!matchesVariant(context.variant())) {
            return false;
        }
        if (!matchesFaction(context)) {
            return false;
        }
        if (!matchesNames(unitColors, notUnitColors, context.unitColor())) {
            return false;
        }
        if (!matchesSelectors(currentBiomes, notCurrentBiomes, context.currentBiome(), context.currentBiomeTags())) {
            return false;
        }
        // Dimensions are given an empty tag set, so a dimension selector that relies on tags is
        // tested against no tags here.
        if (!matchesSelectors(dimensions, notDimensions, context.dimension(), Set.of())) {
            return false;
        }
        if (!matchesSelectors(mainHand, notMainHand, context.mainHandItem(), context.mainHandTags())) {
            return false;
        }
        if (!matchesSelectors(offHand, notOffHand, context.offHandItem(), context.offHandTags())) {
            return false;
        }
        if (!matchesCategories(context)) {
            return false;
        }
        // A null hasShield skips the check; otherwise the flag must equal context.hasShield()
        // exactly.
        return hasShield == null || hasShield == context.hasShield();
    }

    /** Records which context inputs the populated fields need. */
    public void contributeRequirements(ContextRequirements.Collector collector) {
        // Each branch mirrors a check in matches: a field group asks for its input only when it
        // holds something, so a change to one method needs the same change in the other.
        if (!unitTypes.isEmpty() || !notUnitTypes.isEmpty()) {
            collector.needUnitType();
        }
        if (!biomeVariants.isEmpty() || !notBiomeVariants.isEmpty()) {
            collector.needBiomeVariant();
        }
        if (!variants.isEmpty() || !notVariants.isEmpty()) {
            collector.needVariant();
        }
        if (!factions.isEmpty() || !notFactions.isEmpty() || hasFaction != null) {
            collector.needFaction();
        }
        if (!unitColors.isEmpty() || !notUnitColors.isEmpty()) {
            collector.needUnitColor();
        }
        if (!currentBiomes.isEmpty() || !notCurrentBiomes.isEmpty()) {
            // The boolean tells the collector whether tag sets are wanted; it is true when any
            // positive or negative selector reports needsTags.
            collector.needCurrentBiome(needsTags(currentBiomes) || needsTags(notCurrentBiomes));
        }
        if (!dimensions.isEmpty() || !notDimensions.isEmpty()) {
            collector.needDimension();
        }
        if (!mainHand.isEmpty() || !notMainHand.isEmpty()) {
            collector.needMainHand(needsTags(mainHand) || needsTags(notMainHand));
        }
        if (!offHand.isEmpty() || !notOffHand.isEmpty()) {
            collector.needOffHand(needsTags(offHand) || needsTags(notOffHand));
        }
        if (!weaponCategories.isEmpty() || !notWeaponCategories.isEmpty()) {
            // Both hands are requested whatever weaponHand is, matching matchesCategories, which
            // reads both category sets before choosing by hand.
            collector.needBothHands(false);
        }
        if (hasShield != null) {
            collector.needShield();
        }
    }

    /**
     * Exact, case-sensitive membership. A null value fails a non-empty positive set but passes a
     * negative one: with positive {"archer"} and a null value the result is false; with only
     * negative {"archer"} it is true.
     */
    private static boolean matchesNames(Set<String> positive, Set<String> negative, String value) {
        if (!positive.isEmpty() && (value == null || !positive.contains(value))) {
            return false;
        }
        return negative.isEmpty() || value == null || !negative.contains(value);
    }

    /** A variant of -1 is unknown: it fails positive lists and passes negative ones. */
    private boolean matchesVariant(int variant) {
        // Positive and negative checks both apply: variant 3 with variants {1, 3} and notVariants
        // {3} passes the first check and fails the second.
        boolean known = variant != RecruitSkinContext.NO_VARIANT;
        if (!variants.isEmpty() && (!known || !variants.contains(variant))) {
            return false;
        }
        return notVariants.isEmpty() || !known || !notVariants.contains(variant);
    }

    private boolean matchesFaction(RecruitSkinContext context) {
        // hasFaction is compared before the faction name, and a mismatch returns false without
        // reading the name.
        if (hasFaction != null && hasFaction != context.hasFaction()) {
            return false;
        }
        String faction = context.faction();
        // A null faction name fails a non-empty factions list and passes notFactions.
        if (!factions.isEmpty() && (faction == null || !anyGlobMatches(factions, faction))) {
            return false;
        }
        return notFactions.isEmpty() || faction == null || !anyGlobMatches(notFactions, faction);
    }

    private static boolean anyGlobMatches(List<GlobPattern> patterns, String value) {
        // Folds the value once with Locale.ROOT before testing every pattern, so "Red Guard" is
        // tested as "red guard"; how the pattern side is cased is left to GlobPattern.
        String folded = value.toLowerCase(Locale.ROOT);
        for (GlobPattern pattern : patterns) {
            if (pattern.matches(folded)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The positive list needs at least one selector to match the id with its tags, and no negative
     * selector may match; so currentBiomes [a] with notCurrentBiomes [b] passes only when a
     * matches and b does not. How a null id is treated is left to IdSelector.matches.
     */
    private static boolean matchesSelectors(List<IdSelector> positive, List<IdSelector> negative, String id, Set<String> tags) {
        if (!positive.isEmpty() && !anyMatches(positive, id, tags)) {
            return false;
        }
        return negative.isEmpty() || !anyMatches(negative, id, tags);
    }

    private static boolean anyMatches(List<IdSelector> selectors, String id, Set<String> tags) {
        for (IdSelector selector : selectors) {
            if (selector.matches(id, tags)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early when both sets are empty, so a context's category sets are never read for
     * conditions without them.
     */
    private boolean matchesCategories(RecruitSkinContext context) {
        if (weaponCategories.isEmpty() && notWeaponCategories.isEmpty()) {
            return true;
        }
        Set<String> main = context.mainCategories();
        Set<String> off = context.offCategories();
        if (!weaponCategories.isEmpty()) {
            // Required categories are picked by hand: weaponCategories {"sword"} with BOTH fails
            // for main {"sword"} and off {"shield"}, while EITHER passes the same context.
            boolean satisfied = switch (weaponHand) {
                case MAIN -> containsAny(main, weaponCategories);
                case OFF -> containsAny(off, weaponCategories);
                case EITHER -> containsAny(main, weaponCategories) || containsAny(off, weaponCategories);
                case BOTH -> containsAny(main, weaponCategories) && containsAny(off, weaponCategories);
            };
            if (!satisfied) {
                return false;
            }
        }
        if (notWeaponCategories.isEmpty()) {
            return true;
        }
        // Forbidden categories use the hand only for MAIN and OFF; EITHER and BOTH forbid them in
        // either hand. With MAIN and notWeaponCategories {"bow"}, a bow in the off hand is still
        // allowed.
        boolean violated = switch (weaponHand) {
            case MAIN -> containsAny(main, notWeaponCategories);
            case OFF -> containsAny(off, notWeaponCategories);
            case EITHER, BOTH -> containsAny(main, notWeaponCategories) || containsAny(off, notWeaponCategories);
        };
        return !violated;
    }

    /**
     * True on the first shared element; an empty needles set gives false, though matchesCategories
     * only passes non-empty sets.
     */
    private static boolean containsAny(Set<String> haystack, Set<String> needles) {
        for (String needle : needles) {
            if (haystack.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any selector reports needsTags; an empty list gives false.
     */
    private static boolean needsTags(List<IdSelector> selectors) {
        for (IdSelector selector : selectors) {
            if (selector.needsTags()) {
                return true;
            }
        }
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Mutable builder. */
    public static final class Builder {
        /**
         * Every collection starts empty and both flags start null, so an unset field is ignored by
         * matches, and build() with no setters gives a condition equal to ALWAYS.
         */
        private Set<String> unitTypes = Set.of();
        private Set<String> notUnitTypes = Set.of();
        private Set<String> biomeVariants = Set.of();
        private Set<String> notBiomeVariants = Set.of();
        private Set<Integer> variants = Set.of();
        private Set<Integer> notVariants = Set.of();
        private List<GlobPattern> factions = List.of();
        private List<GlobPattern> notFactions = List.of();
        private Boolean hasFaction;
        private Set<String> unitColors = Set.of();
        private Set<String> notUnitColors = Set.of();
        private List<IdSelector> currentBiomes = List.of();
        private List<IdSelector> notCurrentBiomes = List.of();
        private List<IdSelector> dimensions = List.of();
        private List<IdSelector> notDimensions = List.of();
        private List<IdSelector> mainHand = List.of();
        private List<IdSelector> notMainHand = List.of();
        private List<IdSelector> offHand = List.of();
        private List<IdSelector> notOffHand = List.of();
        private Set<String> weaponCategories = Set.of();
        private Set<String> notWeaponCategories = Set.of();
        private WeaponHand weaponHand = WeaponHand.MAIN;
        private Boolean hasShield;

        private Builder() {
        }

        /**
         * Each paired setter replaces the positive and negated forms together and keeps the given
         * references; build copies them, so changes made to them afterwards do not reach a built
         * record.
         */
        public Builder unitTypes(Set<String> value, Set<String> negated) {
            this.unitTypes = value;
            this.notUnitTypes = negated;
            return this;
        }

        public Builder biomeVariants(Set<String> value, Set<String> negated) {
            this.biomeVariants = value;
            this.notBiomeVariants = negated;
            return this;
        }

        public Builder variants(Set<Integer> value, Set<Integer> negated) {
            this.variants = value;
            this.notVariants = negated;
            return this;
        }

        public Builder factions(List<GlobPattern> value, List<GlobPattern> negated) {
            this.factions = value;
            this.notFactions = negated;
            return this;
        }

        public Builder hasFaction(Boolean value) {
            this.hasFaction = value;
            return this;
        }

        public Builder unitColors(Set<String> value, Set<String> negated) {
            this.unitColors = value;
            this.notUnitColors = negated;
            return this;
        }

        public Builder currentBiomes(List<IdSelector> value, List<IdSelector> negated) {
            this.currentBiomes = value;
            this.notCurrentBiomes = negated;
            return this;
        }

        public Builder dimensions(List<IdSelector> value, List<IdSelector> negated) {
            this.dimensions = value;
            this.notDimensions = negated;
            return this;
        }

        public Builder mainHand(List<IdSelector> value, List<IdSelector> negated) {
            this.mainHand = value;
            this.notMainHand = negated;
            return this;
        }

        public Builder offHand(List<IdSelector> value, List<IdSelector> negated) {
            this.offHand = value;
            this.notOffHand = negated;
            return this;
        }

        public Builder weaponCategories(Set<String> value, Set<String> negated) {
            this.weaponCategories = value;
            this.notWeaponCategories = negated;
            return this;
        }

        /**
         * A null here is accepted and turned into MAIN by the record constructor.
         */
        public Builder weaponHand(WeaponHand value) {
            this.weaponHand = value;
            return this;
        }

        public Builder hasShield(Boolean value) {
            this.hasShield = value;
            return this;
        }

        /**
         * May be called more than once; each call returns a new record built from the current
         * field values.
         */
        public RuleCondition build() {
            return new RuleCondition(
                    unitTypes, notUnitTypes, biomeVariants, notBiomeVariants,
                    variants, notVariants, factions, notFactions, hasFaction,
                    unitColors, notUnitColors, currentBiomes, notCurrentBiomes,
                    dimensions, notDimensions, mainHand, notMainHand, offHand, notOffHand,
                    weaponCategories, notWeaponCategories, weaponHand, hasShield);
        }
    }
}
