package com.selradex.recruitsskins.client;

import com.selradex.recruitsskins.client.render.RecruitPlayerModel;
import com.selradex.recruitsskins.client.render.RecruitSkinModels;
import com.selradex.recruitsskins.client.rules.BoundRuleBook;
import com.selradex.recruitsskins.client.rules.ContextRequirements;
import com.selradex.recruitsskins.client.rules.ContextSignature;
import com.selradex.recruitsskins.client.rules.ContextualAssignment;
import com.selradex.recruitsskins.client.rules.RecruitContextResolver;
import com.selradex.recruitsskins.client.rules.RecruitSkinContext;
import com.selradex.recruitsskins.client.rules.RuleEngine;
import com.selradex.recruitsskins.client.rules.SelectionDecision;
import com.selradex.recruitsskins.client.rules.SelectionMode;
import com.selradex.recruitsskins.client.rules.WeightedSkin;
import com.selradex.recruitsskins.client.skin.SkinCatalogManager;
import com.selradex.recruitsskins.client.skin.SkinCatalogSnapshot;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.selradex.recruitsskins.client.skin.StableSkinSelector;
import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig;
import com.selradex.recruitsskins.mixin.client.LivingEntityRendererAccessor;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;

import org.jetbrains.annotations.Nullable;

/**
 * The one place that answers "which skin does this recruit wear?". Answers are memoised in
 * bounded, recruit-UUID-keyed maps so the render hot path is usually a single map hit.
 *
 * <p>Holds one {@link ContextualAssignment} per recruit in {@link SelectionMode#RULES} (the
 * context signature plus the cached decision and any pending change), and a plain
 * {@link SelectionDecision} in {@link SelectionMode#FLAT}.
 */
public final class ClientSkinService {

    /**
     * Eagerly built singleton. The bootstrap handlers, the render hooks and the command all share
     * this one instance's caches.
     */
    private static final ClientSkinService INSTANCE = new ClientSkinService();

    /**
     * Access-ordered, bounded caches. Every read promotes the entry, so
     * {@link #removeEldestEntry} evicts the least-recently-used recruit once the
     * configured limit is exceeded.
     */
    private final LinkedHashMap<UUID, SelectionDecision> assignments =
            new LinkedHashMap<>(256, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, SelectionDecision> eldest) {
                    // Only one entry is evicted per put. Lowering the limit therefore shrinks the
                    // map gradually unless the cache is cleared.
                    return size() > assignmentLimit;
                }
            };
    private final LinkedHashMap<UUID, ContextualAssignment> contextual =
            new LinkedHashMap<>(256, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, ContextualAssignment> eldest) {
                    return size() > assignmentLimit;
                }
            };
    /**
     * Corpse-dummy entities, tracked by reference identity. They are never skinned, since
     * applying a live recruit's skin to a dummy would draw an identical recruit in the death
     * animation. Cleared on level unload.
     */
    private final Set<AbstractRecruitEntity> corpseDummies =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** Synced from {@code Settings.maxRecruitAssignments} for this service's own caches. */
    private int assignmentLimit = RecruitsSkinsClientConfig.DEFAULTS.maxRecruitAssignments();
    /**
     * Sentinel that differs from a built catalog's generation, forcing the next refreshCache to
     * clear both maps and re-sync the limit.
     */
    private long cachedGeneration = -1L;
    private RecruitsSkinsClientConfig.Settings cachedSettings;

    /** Model swap active for the entity currently being rendered, so it can be restored. */
    private LivingEntityRendererAccessor swappedRenderer;
    private EntityModel<?> swappedOutModel;

    /**
     * The entity currently inside {@code render()} and its decision. {@link #beginRender}
     * resolves once; the overlay gates reuse it when asked about that same entity, so a
     * frame costs one {@link #decisionFor} per recruit, not four.
     */
    private AbstractRecruitEntity renderingRecruit;
    private SelectionDecision renderingDecision;

    /**
     * The last config settings seen by {@link #onConfigChanged}, or {@code null} before the
     * first call. Lets a change be detected by value, so a re-fire with identical values
     * is a no-op.
     */
    private volatile RecruitsSkinsClientConfig.Settings lastSettings;

    /** Gates the mod-config-change reload so a burst of value changes reloads at most once. */
    private final AtomicBoolean reloadScheduled = new AtomicBoolean();

    private ClientSkinService() {
    }

    public static ClientSkinService get() {
        return INSTANCE;
    }

    /** Decision for this recruit, or null when nothing should be applied. */
    @Nullable
    public SelectionDecision decisionFor(AbstractRecruitEntity recruit) {
        RecruitsSkinsClientConfig.Settings settings = RecruitsSkinsClientConfig.current();
        // A null result means nothing is applied, and the recruit keeps its default look.
        if (!settings.enabled() || recruit == null) {
            return null;
        }
        if (isCorpseDummy(recruit)) {
            // Never re-skin a corpse dummy (see corpseDummies).
            return null;
        }
        // An empty catalog returns early without touching the caches.
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();
        if (!catalog.hasSkins()) {
            return null;
        }
        // Must run before either map is read. A catalog reload or a cache-relevant setting change
        // has to wipe stale answers first.
        refreshCache(settings, catalog);
        // The mode is re-read on every call, so a mode switch takes effect at once; each mode
        // keeps its own map.
        return SelectionMode.parseOrFlat(settings.selectionMode()) == SelectionMode.RULES
                ? assignContextual(recruit, settings, catalog)
                : assignFlat(recruit.m_20148_(), settings, catalog);
    }

    /** The skin this recruit should wear, or null when nothing should be applied. */
    @Nullable
    public SkinDescriptor resolve(AbstractRecruitEntity recruit) {
        SelectionDecision decision = decisionOf(recruit);
        return decision == null ? null : decision.skin();
    }

    /** Whether vanilla player-model outer layers should draw for a skinned recruit. */
    public boolean renderPlayerOuterLayers() {
        return RecruitsSkinsClientConfig.current().renderPlayerOuterLayers();
    }

    // ------------------------------------------------------------------
    //  Selection
    // ------------------------------------------------------------------

    /** Flat mode: a pure function of (uuid, seed, catalog), cached until the cache is cleared. */
    private SelectionDecision assignFlat(UUID recruitId, RecruitsSkinsClientConfig.Settings settings,
            SkinCatalogSnapshot catalog) {
        SelectionDecision cached = assignments.get(recruitId);
        if (cached != null) {
            return cached;
        }
        SkinDescriptor chosen = StableSkinSelector
                .select(recruitId, settings.selectionSeed(), catalog.skins())
                .orElse(null);
        SelectionDecision decision = SelectionDecision.flat(chosen, catalog.size());
        // A null choice is not cached, so the recruit retries selection on every call until the
        // catalog yields a skin.
        if (chosen != null) {
            assignments.put(recruitId, decision);
        }
        return decision;
    }

    /**
     * Rules mode: keep the decision until the context signature changes for longer than the
     * configured delay, then re-select.
     */
    private SelectionDecision assignContextual(AbstractRecruitEntity recruit,
            RecruitsSkinsClientConfig.Settings settings, SkinCatalogSnapshot catalog) {
        BoundRuleBook ruleBook = catalog.ruleBook();
        ContextRequirements requirements = ruleBook.requirements();
        UUID recruitId = recruit.m_20148_();
        ContextualAssignment entry = contextual.get(recruitId);

        // Fast path: the recruit still matches the active signature, so the answer
        // cannot have changed and the signature need not be rebuilt.
        if (entry != null && RecruitContextResolver.matches(recruit, requirements, entry.active())) {
            // Matching the active signature again cancels any pending change, so a brief flicker
            // restarts the delay from scratch.
            entry.clearPending();
            return entry.decision();
        }

        ContextSignature signature = RecruitContextResolver.signature(recruit, requirements);

        // offer() returns false until the new signature has held for the configured delay. With a
        // 20-tick delay, the old decision stays for about one second of game time.
        if (entry != null && !entry.offer(signature, gameTime(recruit), settings.contextChangeDelayTicks())) {
            return entry.decision(); // change not yet stable
        }
        // A null trace keeps the hot path from building a rule trace.
        SelectionDecision decision = select(recruit, settings, ruleBook, requirements, null);
        if (entry == null) {
            contextual.put(recruitId, new ContextualAssignment(signature, decision));
        } else {
            entry.adopt(signature, decision);
        }
        return decision;
    }

    private SelectionDecision select(AbstractRecruitEntity recruit, RecruitsSkinsClientConfig.Settings settings,
            BoundRuleBook ruleBook, ContextRequirements requirements,
            List<RuleEngine.RuleTrace> trace) {
        RecruitSkinContext context = RecruitContextResolver.context(recruit, requirements, ruleBook.definition());
        RuleEngine.Resolution<WeightedSkin> resolution =
                RuleEngine.resolve(context, settings.selectionSeed(), ruleBook.definition(), ruleBook.lookup(), trace);
        return SelectionDecision.of(resolution);
    }

    private static long gameTime(AbstractRecruitEntity recruit) {
        // A recruit with no level reads as time 0.
        return recruit.m_9236_() == null ? 0L : recruit.m_9236_().m_46467_();
    }

    private void refreshCache(RecruitsSkinsClientConfig.Settings settings, SkinCatalogSnapshot catalog) {
        // A null cachedSettings covers the very first call. The limit is re-synced only here,
        // together with the clear.
        if (cachedSettings == null || catalog.generation() != cachedGeneration
                || settings.requiresCacheClear(cachedSettings)) {
            assignments.clear();
            contextual.clear();
            cachedGeneration = catalog.generation();
            cachedSettings = settings;
            assignmentLimit = settings.maxRecruitAssignments();
        }
    }

    /** Forgets every recruit assignment; called on logout and when tags are updated. */
    public void clearAssignments() {
        assignments.clear();
        contextual.clear();
        // Resetting the generation forces the next decisionFor to clear again and re-sync the
        // limit.
        cachedGeneration = -1L;
        // The in-flight render binding goes too; otherwise decisionOf would keep returning a
        // decision made before the clear.
        renderingRecruit = null;
        renderingDecision = null;
    }

    // ------------------------------------------------------------------
    //  Overlay suppression (the "suppress the team-colour layer" policy)
    // ------------------------------------------------------------------

    public boolean shouldSuppressTeamLayer(AbstractRecruitEntity recruit) {
        SelectionDecision decision = decisionOf(recruit);
        // The second argument is whether the recruit's m_5647_() is non-null.
        return decision != null && decision.suppressesTeamLayer(
                RecruitsSkinsClientConfig.current().teamOverlayMode(), recruit.m_5647_() != null);
    }

    public boolean shouldSuppressBiomeLayer(AbstractRecruitEntity recruit) {
        SelectionDecision decision = decisionOf(recruit);
        return decision != null
                && decision.suppressesBiomeLayer(RecruitsSkinsClientConfig.current().applyBiomeOverlay());
    }

    public boolean shouldSuppressCompanionLayer(AbstractRecruitEntity recruit) {
        SelectionDecision decision = decisionOf(recruit);
        return decision != null
                && decision.suppressesCompanionLayer(RecruitsSkinsClientConfig.current().applyCompanionOverlay());
    }

    /** The active decision for {@code recruit}, reusing the one bound for the in-flight render. */
    @Nullable
    private SelectionDecision decisionOf(AbstractRecruitEntity recruit) {
        // Identity match only, and only for the entity between beginRender and endRender. Every
        // other caller resolves normally.
        if (recruit != null && recruit == renderingRecruit) {
            return renderingDecision;
        }
        return decisionFor(recruit);
    }

    // ------------------------------------------------------------------
    //  Explain (/recruitsskins explain): full trace, never the hot path
    // ------------------------------------------------------------------

    /**
     * The on-demand diagnostic for one recruit: the selection mode in force, the resolved
     * context, the decision, and — in rules mode — the full rule trace.
     */
    public record Explanation(SelectionMode mode, RecruitSkinContext context,
            SelectionDecision decision, List<RuleEngine.RuleTrace> trace) {
    }

    /**
     * Bypasses and leaves untouched both caches, so the result reflects the current catalog and
     * settings rather than a held decision.
     */
    public Explanation explain(AbstractRecruitEntity recruit) {
        RecruitsSkinsClientConfig.Settings settings = RecruitsSkinsClientConfig.current();
        SelectionMode mode = SelectionMode.parseOrFlat(settings.selectionMode());
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();

        if (mode == SelectionMode.FLAT) {
            // No hasSkins guard here. On an empty catalog, chosen is null and the decision reports
            // that.
            SkinDescriptor chosen = StableSkinSelector
                    .select(recruit.m_20148_(), settings.selectionSeed(), catalog.skins())
                    .orElse(null);
            return new Explanation(mode, RecruitSkinContext.bare(recruit.m_20148_()),
                    SelectionDecision.flat(chosen, catalog.size()), List.of());
        }

        BoundRuleBook ruleBook = catalog.ruleBook();
        // ALL requirements, so the diagnostic shows the whole context, not just the parts the
        // active rules need.
        RecruitSkinContext context = RecruitContextResolver
                .context(recruit, ContextRequirements.ALL, ruleBook.definition());
        List<RuleEngine.RuleTrace> trace = RuleEngine.newTrace();
        RuleEngine.Resolution<WeightedSkin> resolution =
                RuleEngine.resolve(context, settings.selectionSeed(), ruleBook.definition(), ruleBook.lookup(), trace);
        return new Explanation(mode, context, SelectionDecision.of(resolution), trace);
    }

    // ------------------------------------------------------------------
    //  Model swap (classic vs slim arms)
    // ------------------------------------------------------------------

    /** Swap the renderer's model for the skin's arm shape before the model itself renders. */
    public void beginRender(LivingEntityRendererAccessor renderer, AbstractRecruitEntity recruit,
            RecruitSkinModels models) {
        // Undo any swap left by an unmatched endRender first, so at most one swap is ever
        // outstanding.
        restoreSwappedModel();
        SelectionDecision decision = decisionFor(recruit);

        // Remember who is rendering so the overlay gates reuse this resolution instead of
        // re-resolving.
        renderingRecruit = recruit;
        renderingDecision = decision;

        if (models == null || decision == null) {
            return;
        }
        SkinDescriptor skin = decision.skin();
        if (skin == null) {
            return;
        }
        RecruitPlayerModel replacement = models.forArmModel(skin.armModel());
        EntityModel<?> current = renderer.recruitsskins$getModel();
        // With no swap, swappedRenderer stays null, and endRender has nothing to restore.
        if (replacement == null || replacement == current) {
            return;
        }
        swappedRenderer = renderer;
        swappedOutModel = current;
        renderer.recruitsskins$setModel(replacement);
    }

    /** Restore whatever the matching {@link #beginRender} swapped. */
    public void endRender(LivingEntityRendererAccessor renderer) {
        // Only the renderer that made the swap restores it. The render binding is cleared either
        // way.
        if (swappedRenderer == renderer) {
            restoreSwappedModel();
        }
        renderingRecruit = null;
        renderingDecision = null;
    }

    private void restoreSwappedModel() {
        if (swappedRenderer != null) {
            swappedRenderer.recruitsskins$setModel(swappedOutModel);
            swappedRenderer = null;
            swappedOutModel = null;
        }
    }

    // ------------------------------------------------------------------
    //  Corpse-dummy identity (the "no shared-identity skin on the death animation" guard)
    // ------------------------------------------------------------------

    /** Marks a corpse dummy so {@link #decisionFor} never skins it like a live recruit. */
    public void noteCorpseDummy(AbstractRecruitEntity dummy) {
        if (dummy != null) {
            corpseDummies.add(dummy);
        }
    }

    private boolean isCorpseDummy(AbstractRecruitEntity recruit) {
        // The isEmpty check keeps the common no-dummy case cheap on the render path. contains()
        // compares by reference.
        return !corpseDummies.isEmpty() && corpseDummies.contains(recruit);
    }

    public void clearCorpseDummies() {
        corpseDummies.clear();
    }

    // ------------------------------------------------------------------
    //  Mod-config change: reload only when a rescan-relevant setting changes
    // ------------------------------------------------------------------

    /**
     * Called on every mod-config change. Compares against the previously seen settings by
     * value and schedules a catalog reload only when the change requires a rescan.
     */
    public void onConfigChanged(RecruitsSkinsClientConfig.Settings settings) {
        RecruitsSkinsClientConfig.Settings previous = lastSettings;
        // Recorded before the comparison, so each call compares against the immediately preceding
        // settings.
        lastSettings = settings;
        if (previous == null) {
            return; // first call only records the baseline
        }
        if (settings.requiresRescan(previous)) {
            scheduleReload();
        }
    }

    /** Queues a catalog reload on {@link Minecraft}'s main thread, at most once per burst. */
    private void scheduleReload() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || SkinCatalogManager.get().catalog().generation() == 0L) {
            return; // no client yet, or catalog not built yet
        }
        // Only the caller that flips the flag queues a reload; concurrent callers return.
        if (!reloadScheduled.compareAndSet(false, true)) {
            return; // a reload is already queued
        }
        // The flag is reset on completion, success or failure, so a later change can schedule
        // another reload.
        minecraft.execute(() -> SkinCatalogManager.get().requestReload()
                .whenComplete((result, error) -> reloadScheduled.set(false)));
    }
}
