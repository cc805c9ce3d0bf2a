package com.selradex.recruitsskins.client.rules;

/**
 * The weapon classes the rule vocabulary names. Detection is by type and action rather than by item
 * id, so modded weapons are recognized too.
 */
public enum WeaponKind {
    EMPTY,
    SWORD,
    AXE,
    BOW,
    CROSSBOW,
    TRIDENT,
    /**
     * Maps only to its own category, so a shield alone leaves a recruit weaponless.
     */
    SHIELD,
    /** Projectile weapons that are neither bow nor crossbow (a mod's launcher). */
    RANGED_OTHER,
    /** Any other non-empty item. Neither melee nor ranged. */
    OTHER
}
