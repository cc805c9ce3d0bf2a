package com.selradex.recruitsskins.client.rules;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The weapon-category system.
 *
 * <p>{@link WeaponKind} carries the classifier's verdict; this class turns a kind into a SET of
 * category names and applies {@link WeaponOverride}s, keeping the Minecraft type checks out of it.
 *
 * <h2>Sets, not one category</h2>
 * A weapon carries several names: a sword is {@code sword} and {@code melee}, a bow is {@code bow}
 * and {@code ranged}, a trident is {@code trident}, {@code melee} and {@code ranged}. Exact names
 * and umbrella names can both be matched by rules.
 */
public final class WeaponCategories {

    public static final String EMPTY = "empty";
    public static final String SWORD = "sword";
    public static final String AXE = "axe";
    public static final String BOW = "bow";
    public static final String CROSSBOW = "crossbow";
    public static final String TRIDENT = "trident";
    public static final String SHIELD = "shield";
    public static final String MELEE = "melee";
    public static final String RANGED = "ranged";
    public static final String OTHER = "other";
    public static final String WEAPONLESS = "weaponless";

    /** Every built-in category name. */
    public static final Set<String> BUILT_IN = Set.of(
            EMPTY, SWORD, AXE, BOW, CROSSBOW, TRIDENT, SHIELD, MELEE, RANGED, OTHER, WEAPONLESS);

    private WeaponCategories() {
    }

    /** The categories a kind implies, before any override is applied. */
    public static Set<String> base(WeaponKind kind) {
        // The switch is exhaustive, so adding a WeaponKind fails to compile until it is mapped
        // here. SHIELD and OTHER carry neither melee nor ranged.
        return switch (kind) {
            case EMPTY -> Set.of(EMPTY);
            case SWORD -> Set.of(SWORD, MELEE);
            case AXE -> Set.of(AXE, MELEE);
            case BOW -> Set.of(BOW, RANGED);
            case CROSSBOW -> Set.of(CROSSBOW, RANGED);
            // A trident is both a melee and a ranged weapon.
            case TRIDENT -> Set.of(TRIDENT, MELEE, RANGED);
            case SHIELD -> Set.of(SHIELD);
            // A modded launcher has no exact name, only the umbrella.
            case RANGED_OTHER -> Set.of(RANGED);
            case OTHER -> Set.of(OTHER);
        };
    }

    /**
     * Apply overrides to a base set. Every matching override applies, in descending priority order.
     */
    public static Set<String> applyOverrides(Set<String> base, String itemId, Set<String> itemTags,
            List<WeaponOverride> overrides) {
        // The same base instance is returned, not a copy.
        if (overrides == null || overrides.isEmpty()) {
            return base;
        }
        // Copy on the first match only, so the no-match case does not allocate.
        Set<String> result = null;
        // Lower-priority overrides run later, so their removals can undo higher ones. For example,
        // if priority 10 adds "melee" and priority 1 removes it, "melee" ends up absent.
        for (WeaponOverride override : sorted(overrides)) {
            if (!override.matches(itemId, itemTags)) {
                continue;
            }
            if (result == null) {
                result = new LinkedHashSet<>(base);
            }
            result.addAll(override.addCategories());
            // Within one override, removal runs after addition, so a name in both lists ends up
            // absent.
            result.removeAll(override.removeCategories());
        }
        // A matched result is an immutable copy. With no match, the base set is returned
        // unchanged.
        return result == null ? base : Set.copyOf(result);
    }

    /** Sort by priority descending, declaration order breaking ties. Does not mutate its input. */
    public static List<WeaponOverride> sorted(List<WeaponOverride> overrides) {
        // reversed() applies only to priority. Priorities 5, 10, 10 declared as 0, 1, 2 sort as 1,
        // 2, 0.
        return overrides.stream()
                .sorted(Comparator.comparingInt(WeaponOverride::priority).reversed()
                        .thenComparingInt(WeaponOverride::declarationOrder))
                .toList();
    }

    /**
     * A recruit is weaponless when neither hand carries a melee or ranged category. A shield alone does
     * not count.
     */
    public static boolean isWeaponless(Set<String> mainHand, Set<String> offHand) {
        // A null hand counts as unarmed. The sets are taken after overrides, so an override can
        // arm or disarm an item.
        return !isArmed(mainHand) && !isArmed(offHand);
    }

    /**
     * Adds the derived {@link #WEAPONLESS} category when {@code weaponless} is set.
     */
    public static Set<String> withWeaponless(Set<String> categories, boolean weaponless) {
        if (!weaponless) {
            return categories;
        }
        // Copied because the input may be immutable. Adding a name that is already present changes
        // nothing.
        Set<String> result = new LinkedHashSet<>(categories);
        result.add(WEAPONLESS);
        return Set.copyOf(result);
    }

    private static boolean isArmed(Set<String> categories) {
        return categories != null
                && (categories.contains(MELEE) || categories.contains(RANGED));
    }
}
