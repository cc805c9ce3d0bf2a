package com.selradex.recruitsskins.client.skin;

import com.selradex.recruitsskins.client.rules.BoundRuleBook;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * One published generation: the skins, the scan that produced them and the rulebook bound to
 * them. Immutable, so readers on any thread see a whole generation or none of it.
 */
public final class SkinCatalogSnapshot {

    /**
     * Generation 0: nothing loaded yet, a readable root with nothing in it, and no rules.
     */
    private static final SkinCatalogSnapshot EMPTY = new SkinCatalogSnapshot(0L, List.of(),
            new ScanSummary(true, 0, 0, 0, 0, List.of()), BoundRuleBook.empty());

    private final long generation;
    private final List<SkinDescriptor> skins;
    private final ScanSummary summary;
    private final BoundRuleBook ruleBook;
    /**
     * Built once here, because the manager asks it of every retired texture.
     */
    private final Set<ResourceLocation> textures;

    private SkinCatalogSnapshot(long generation, List<SkinDescriptor> skins, ScanSummary summary,
                                BoundRuleBook ruleBook) {
        this.generation = generation;
        // Copied, so the caller's list cannot change a published generation.
        this.skins = List.copyOf(skins);
        this.summary = summary;
        this.ruleBook = ruleBook;
        Set<ResourceLocation> locations = new LinkedHashSet<>();
        for (SkinDescriptor skin : this.skins) {
            locations.add(skin.texture());
        }
        this.textures = Set.copyOf(locations);
    }

    /** The snapshot in force before the first reload. */
    public static SkinCatalogSnapshot empty() {
        return EMPTY;
    }

    public static SkinCatalogSnapshot of(long generation, List<SkinDescriptor> skins, ScanSummary summary,
                                         BoundRuleBook ruleBook) {
        return new SkinCatalogSnapshot(generation, skins, summary, ruleBook);
    }

    /** 0 until the first publish; each publish counts up by one. */
    public long generation() {
        return generation;
    }

    public int size() {
        return skins.size();
    }

    public boolean hasSkins() {
        return !skins.isEmpty();
    }

    /** The published skins, in the order they were prepared (stable-key order). */
    public List<SkinDescriptor> skins() {
        return skins;
    }

    public ScanSummary summary() {
        return summary;
    }

    public BoundRuleBook ruleBook() {
        return ruleBook;
    }

    /** Every texture this generation uses. */
    public Set<ResourceLocation> textures() {
        return textures;
    }
}
