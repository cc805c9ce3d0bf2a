package com.selradex.recruitsskins.client.rules;

import java.util.List;
import java.util.Set;

/**
 * Moves specific items between weapon categories, for items whose class does not tell what kind of
 * weapon they are (a dagger coded as a sword, a staff coded as melee).
 *
 * @param id            stable id
 * @param priority      overrides apply in descending priority; equal priority falls back to
 *                      {@link #declarationOrder()}
 * @param declarationOrder position in the file
 * @param items         the selectors that put an item here
 * @param addCategories categories this override grants (e.g. {@code dagger -> sword})
 * @param removeCategories categories this override strips (e.g. an item that is {@code ranged} by
 *                      class but must not answer ranged rules)
 */
public record WeaponOverride(
        String id,
        int priority,
        int declarationOrder,
        List<IdSelector> items,
        Set<String> addCategories,
        Set<String> removeCategories
) {
    public WeaponOverride {
        // Null lists or sets throw, as do duplicate category names. An override with no selectors
        // never matches.
        items = List.copyOf(items);
        addCategories = Set.copyOf(addCategories);
        removeCategories = Set.copyOf(removeCategories);
    }

    /**
     * True when any selector matches the item's id or tags.
     */
    public boolean matches(String itemId, Set<String> itemTags) {
        // The first matching selector ends the scan. idOf gives null for an empty hand, and that
        // null is passed on unchanged.
        for (IdSelector selector : items) {
            if (selector.matches(itemId, itemTags)) {
                return true;
            }
        }
        return false;
    }

    /** True when any selector needs the item's tags to have been consulted. */
    public boolean needsTags() {
        // False when there are no selectors.
        for (IdSelector selector : items) {
            if (selector.needsTags()) {
                return true;
            }
        }
        return false;
    }
}
