package com.selradex.recruitsskins.client.rules;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.common.ToolActions;

/**
 * Weapon detection by type and action, not by item id. Many mods register swords, and a list
 * of them is wrong the day someone adds another.
 *
 * <p>Everything that can be decided without an item lives in {@link WeaponCategories}.
 */
public final class WeaponClassifier {

    private WeaponClassifier() {
    }

    /**
     * Order matters: the specific vanilla classes are checked before the generic tool actions.
     */
    public static WeaponKind kindOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return WeaponKind.EMPTY;
        }
        Item item = stack.m_41720_();
        // Class checks come before action checks, so an item of these classes is classified by its
        // class whatever actions it reports.
        if (item instanceof SwordItem) {
            return WeaponKind.SWORD;
        }
        if (item instanceof AxeItem) {
            return WeaponKind.AXE;
        }
        if (item instanceof BowItem) {
            return WeaponKind.BOW;
        }
        if (item instanceof CrossbowItem) {
            return WeaponKind.CROSSBOW;
        }
        if (item instanceof TridentItem) {
            return WeaponKind.TRIDENT;
        }
        if (item instanceof ShieldItem) {
            return WeaponKind.SHIELD;
        }
        // Modded weapons that do not subclass a vanilla class are detected by their actions.
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return WeaponKind.SHIELD;
        }
        if (stack.canPerformAction(ToolActions.SWORD_SWEEP)) {
            return WeaponKind.SWORD;
        }
        // Any stack reporting the axe-dig action counts as AXE, and therefore as melee.
        if (stack.canPerformAction(ToolActions.AXE_DIG)) {
            return WeaponKind.AXE;
        }
        // Bows and crossbows matched above, so only other projectile weapons that passed the
        // action checks reach here.
        if (item instanceof ProjectileWeaponItem) {
            return WeaponKind.RANGED_OTHER;
        }
        return WeaponKind.OTHER;
    }

    /** The item's registry id, to match an override's {@code item =} selectors. Null for an empty hand. */
    public static String idOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        // This string form is what an override's item selectors compare against.
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    /**
     * The item's tags as strings, for matching an override's tag selectors. Returns an empty set
     * rather than null for an empty hand.
     */
    public static Set<String> tagsOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Set.of();
        }
        // Keeps the stack's tag order. This set is mutable, unlike the Set.of() returned for an
        // empty hand.
        Set<String> tags = new LinkedHashSet<>();
        stack.m_204131_().map(TagKey::f_203868_).forEach(location -> tags.add(location.toString()));
        return tags;
    }
}
