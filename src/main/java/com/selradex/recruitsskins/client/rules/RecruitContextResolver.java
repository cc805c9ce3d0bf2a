/*
 * Reads a recruit's entity and world state through private readers that each return a marker value
 * (null, `NO_VARIANT` or `ContextSignature.ABSENT`) when the book's requirements do not ask for
 * that field. `signature` snapshots these reads into a `ContextSignature`. `matches` repeats the
 * same reads and compares them with a cached signature, so the caller can tell whether the
 * snapshot is stale. `context` performs the fuller read, including names, tags and weapon
 * categories, to build the `RecruitSkinContext` that rules evaluate. A hand is read whenever its
 * item or a shield check is required.
 */
package com.selradex.recruitsskins.client.rules;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.scores.Team;

/**
 * Reads live entity and world state into a {@link ContextSignature} /
 * {@link RecruitSkinContext}. Every read is gated by the prepared book's
 * {@link ContextRequirements}.
 */
public final class RecruitContextResolver {

    private RecruitContextResolver() {
    }

    /**
     * Whether {@code cached} still describes {@code recruit} under
     * {@code requirements}.
     */
    public static boolean matches(AbstractRecruitEntity recruit, ContextRequirements requirements,
            ContextSignature cached) {
        // A missing snapshot never matches, which forces the caller to rebuild.
        if (cached == null) {
            return false;
        }
        // The arguments must stay in the same order as the `ContextSignature` constructor call in
        // `signature`. Because both use the same gated readers, a field that is not required
        // yields the same marker on both sides and never causes a mismatch.
        return cached.matches(
                biomeVariantIndex(recruit, requirements),
                variantIndex(recruit, requirements),
                faction(recruit, requirements),
                unitColorIndex(recruit, requirements),
                biome(recruit, requirements),
                dimension(recruit, requirements),
                handItem(recruit.m_21205_(), needsMainHand(requirements)),
                handItem(recruit.m_21206_(), needsOffHand(requirements)));
    }

    /** Snapshots the live context for {@code recruit} as presently required. */
    public static ContextSignature signature(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        return new ContextSignature(
                biomeVariantIndex(recruit, requirements),
                variantIndex(recruit, requirements),
                faction(recruit, requirements),
                unitColorIndex(recruit, requirements),
                biome(recruit, requirements),
                dimension(recruit, requirements),
                handItem(recruit.m_21205_(), needsMainHand(requirements)),
                handItem(recruit.m_21206_(), needsOffHand(requirements)));
    }

    /**
     * Builds the full evaluation context. The {@code book} is needed only to
     * resolve per-weapon category overrides.
     */
    public static RecruitSkinContext context(AbstractRecruitEntity recruit, ContextRequirements requirements,
            PreparedRuleBook book) {
        String unitType = unitType(recruit, requirements);
        // Index-to-name mapping returns null for an unread (-1) or out-of-range index, so rules
        // see no biome variant in either case.
        String biomeVariant = RecruitVariants.biomeVariant(biomeVariantIndex(recruit, requirements));
        int variant = variantIndex(recruit, requirements);
        String unitColor = RecruitVariants.unitColor(unitColorIndex(recruit, requirements));

        String faction = null;
        boolean hasFaction = false;
        // `hasFaction` is true only when faction is required and the recruit is on a team; an
        // unread faction and a missing team both leave it false.
        if (requirements.faction()) {
            faction = faction(recruit, requirements);
            hasFaction = faction != null;
        }

        String currentBiome = null;
        Set<String> biomeTags = Set.of();
        if (requirements.currentBiome()) {
            Holder<Biome> holder = biome(recruit, requirements);
            if (holder != null) {
                // A biome holder without a registry key leaves `currentBiome` null. Tags are
                // gathered only when a holder exists and tags are required.
                currentBiome = holder.m_203543_().map(key -> key.m_135782_().toString()).orElse(null);
                if (requirements.currentBiomeTags()) {
                    biomeTags = tagsOf(holder);
                }
            }
        }

        String dimension = null;
        if (requirements.dimension()) {
            ResourceKey<Level> dimensionKey = dimension(recruit, requirements);
            if (dimensionKey != null) {
                // The dimension is exposed as the string form of its resource location.
                dimension = dimensionKey.m_135782_().toString();
            }
        }

        // One hand's read serves both a weapon item condition and a shield check.
        boolean readMain = needsMainHand(requirements);
        boolean readOff = needsOffHand(requirements);
        // An unread hand is given the empty stack `ItemStack.f_41583_`, so the classifier calls
        // below always receive a stack, while its item id stays null.
        ItemStack mainStack = readMain ? recruit.m_21205_() : ItemStack.f_41583_;
        ItemStack offStack = readOff ? recruit.m_21206_() : ItemStack.f_41583_;
        String mainHandItem = readMain ? WeaponClassifier.idOf(mainStack) : null;
        String offHandItem = readOff ? WeaponClassifier.idOf(offStack) : null;
        // Tags are read only when the hand was read and tags are required; otherwise the set is
        // empty.
        Set<String> mainHandTags = readMain && requirements.mainHandTags()
                ? WeaponClassifier.tagsOf(mainStack) : Set.of();
        Set<String> offHandTags = readOff && requirements.offHandTags()
                ? WeaponClassifier.tagsOf(offStack) : Set.of();

        // An unread hand counts as `WeaponKind.EMPTY`. Its categories then come from the base
        // categories for that kind, with overrides matched against a null item id and no tags.
        WeaponKind mainKind = readMain ? WeaponClassifier.kindOf(mainStack) : WeaponKind.EMPTY;
        WeaponKind offKind = readOff ? WeaponClassifier.kindOf(offStack) : WeaponKind.EMPTY;
        Set<String> mainCategories = WeaponCategories.applyOverrides(
                WeaponCategories.base(mainKind), mainHandItem, mainHandTags, book.weaponOverrides());
        Set<String> offCategories = WeaponCategories.applyOverrides(
                WeaponCategories.base(offKind), offHandItem, offHandTags, book.weaponOverrides());

        // Overrides are applied first: they must be able to un-weaponless a hand.
        boolean weaponless = (readMain || readOff)
                && WeaponCategories.isWeaponless(mainCategories, offCategories);
        // The same weaponless flag goes to both hands. It stays false when neither hand was read,
        // so a context that skips hand reads never claims the recruit is weaponless.
        mainCategories = WeaponCategories.withWeaponless(mainCategories, weaponless);
        offCategories = WeaponCategories.withWeaponless(offCategories, weaponless);

        // The shield check runs on the categories after overrides, so an override that adds or
        // removes `SHIELD` from either hand decides the result.
        boolean hasShield = requirements.shield()
                && (mainCategories.contains(WeaponCategories.SHIELD)
                        || offCategories.contains(WeaponCategories.SHIELD));

        // The recruit's UUID is always filled in, even when no gated read was performed.
        return new RecruitSkinContext(recruit.m_20148_(), unitType, biomeVariant, variant,
                faction, hasFaction, unitColor,
                currentBiome, biomeTags, dimension,
                mainHandItem, mainHandTags, mainCategories,
                offHandItem, offHandTags, offCategories,
                hasShield);
    }

    /** Registry id, reduced to its path for the {@code recruits} namespace. */
    private static String unitType(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        if (!requirements.unitType()) {
            return null;
        }
        // Looks up the entity type's registry id; when the lookup returns null, the unit type is
        // null.
        ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(recruit.m_6095_());
        if (typeId == null) {
            return null;
        }
        // For example, recruits:bowman becomes bowman, while othermod:knight keeps its full id.
        return RecruitVariants.RECRUITS_NAMESPACE.equals(typeId.m_135827_()) ? typeId.m_135815_() : typeId.toString();
    }

    /** The recruit's biome variant index, or -1 when not required. */
    private static int biomeVariantIndex(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        // `getBiome` supplies the recruit's biome variant index, not the biome it is currently
        // standing in.
        return requirements.biomeVariant() ? recruit.getBiome() : RecruitSkinContext.NO_VARIANT;
    }

    /** The recruit's texture variant index, or -1 when not required. */
    private static int variantIndex(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        return requirements.variant() ? recruit.getVariant() : RecruitSkinContext.NO_VARIANT;
    }

    private static int unitColorIndex(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        // An unread color uses `ContextSignature.ABSENT` instead of `NO_VARIANT`; the name comes
        // from `RecruitVariants.unitColor`, which gives null for any index outside the list.
        return requirements.unitColor() ? recruit.getColor() : ContextSignature.ABSENT;
    }

    private static String faction(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        if (!requirements.faction()) {
            return null;
        }
        // The faction is the name of the recruit's team; a recruit with no team has a null
        // faction.
        Team team = recruit.m_5647_();
        return team == null ? null : team.m_5758_();
    }

    private static Holder<Biome> biome(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        if (!requirements.currentBiome()) {
            return null;
        }
        // Looks up the biome at the recruit's block position; a null level gives no biome.
        Level level = recruit.m_9236_();
        return level == null ? null : level.m_204166_(recruit.m_20183_());
    }

    private static ResourceKey<Level> dimension(AbstractRecruitEntity recruit, ContextRequirements requirements) {
        if (!requirements.dimension()) {
            return null;
        }
        Level level = recruit.m_9236_();
        return level == null ? null : level.m_46472_();
    }

    /** Only an actually-read hand is inspected. Empty reads carry the AIR sentinel. */
    private static Item handItem(ItemStack stack, boolean required) {
        if (!required) {
            return null;
        }
        // An unread hand gives null while an empty hand gives AIR, so the signature can tell "not
        // read" apart from "holding nothing".
        return stack == null || stack.m_41619_() ? Items.f_41852_ : stack.m_41720_();
    }

    /** A shield check shares the hand read. */
    private static boolean needsMainHand(ContextRequirements requirements) {
        // A shield can be in either hand, so a shield requirement forces both hands to be read.
        return requirements.mainHandItem() || requirements.shield();
    }

    private static boolean needsOffHand(ContextRequirements requirements) {
        return requirements.offHandItem() || requirements.shield();
    }

    private static Set<String> tagsOf(Holder<Biome> biome) {
        Set<String> tags = new LinkedHashSet<>();
        // The LinkedHashSet removes duplicate tag ids; `RecruitSkinContext` later copies the set
        // with `Set.copyOf`, which does not keep this order.
        biome.m_203616_().map(TagKey::f_203868_).forEach(tag -> tags.add(tag.toString()));
        return tags;
    }
}
