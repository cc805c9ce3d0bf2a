package com.selradex.recruitsskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.recruitsskins.RecruitsSkins;
import com.selradex.recruitsskins.client.rules.BoundRuleBook;
import com.selradex.recruitsskins.client.rules.PreparedRuleBook;
import com.selradex.recruitsskins.client.rules.RuleBookFile;
import com.selradex.recruitsskins.client.rules.RuleBookSummary;
import com.selradex.recruitsskins.client.rules.RuleDiagnostic;
import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Owns the handoff between the file/decoding phase (any thread) and texture registration (render thread). Publishes only complete generations
 * and keeps the previous generation when a scan fails.
 */
public final class SkinCatalogManager {

    /**
     * When published is false, generation and rules are the ones still live, while summary
     * describes the result that was not published.
     */
    public record ReloadResult(boolean published, long generation, ScanSummary summary, RuleBookSummary rules) {
    }

    private static final SkinCatalogManager INSTANCE = new SkinCatalogManager();

    /**
     * Each prepare takes the next id; only the id handed out last may publish.
     */
    private final AtomicLong requestCounter = new AtomicLong();
    private final AtomicLong latestRequestId = new AtomicLong();
    /**
     * Both start from the empty snapshot, so readers never see null before the first reload.
     */
    private volatile SkinCatalogSnapshot live = SkinCatalogSnapshot.empty();
    private volatile ScanSummary lastSummary = SkinCatalogSnapshot.empty().summary();
    /**
     * Written only in apply, whose contract is the render thread.
     */
    private long generation;

    /**
     * The last rulebook that compiled. A later edit that fails to compile
     * falls back to it.
     */
    private volatile PreparedRuleBook lastGoodRuleBook;

    private SkinCatalogManager() {
    }

    public static SkinCatalogManager get() {
        return INSTANCE;
    }

    /** The skin root: {@code config/recruits_skins}. */
    public static Path skinRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("recruits_skins");
    }

    /** The TOML file governing which skins a given Recruit may wear. */
    public static Path ruleBookPath() {
        return FMLPaths.CONFIGDIR.get().resolve(RuleBookFile.FILE_NAME);
    }

    public SkinCatalogSnapshot catalog() {
        return live;
    }

    /** The most recently produced scan summary. Safe to read from any thread. */
    public ScanSummary lastSummary() {
        return lastSummary;
    }

    /** The bound rulebook in force. Safe to read from any thread. */
    public BoundRuleBook ruleBook() {
        return live.ruleBook();
    }

    /**
     * Phase 1 — safe on any thread. Snapshots settings and prepares the catalog from the skin root and rulebook.
     * Never touches Minecraft's render state; the result must reach {@link #apply} on the render thread.
     */
    public PreparedCatalog prepare() {
        long requestId = requestCounter.incrementAndGet();
        // Recorded before scanning starts, so a newer prepare supersedes this one while it is
        // still running, and apply then drops the older result. Only a larger id is recorded, so
        // an older prepare that gets here late cannot undo a newer one.
        latestRequestId.accumulateAndGet(requestId, Math::max);
        RecruitsSkinsClientConfig.Settings settings = RecruitsSkinsClientConfig.current();
        ScanSettings scanSettings = ScanSettings.of(
                settings.recursive(),
                settings.maxScanDepth(),
                settings.maxSkinCount(),
                settings.maxFileSizeKiB(),
                ArmModelDetection.parse(settings.armModelDetection()).orElse(ArmModelDetection.AUTO));
        return SkinCatalogPreparer.prepare(skinRoot(), ruleBookPath(),
                scanSettings, requestId);
    }

    /**
     * Phase 2 — render thread only. Registers textures, then publishes the complete generation. On scan failure the old generation stays visible.
     */
    public ReloadResult apply(PreparedCatalog prepared) {
        // A superseded result is closed and dropped without touching lastSummary or live.
        if (prepared.requestId() != latestRequestId.get()) {
            prepared.closeAll();
            return new ReloadResult(false, live.generation(), prepared.summary(), live.ruleBook().summary());
        }

        // Updated even when the root is unreadable, so status shows the newest scan while the old
        // generation stays live.
        lastSummary = prepared.summary();
        if (!prepared.summary().rootReadable()) {
            // Nothing else will take these images, so they are released before returning.
            prepared.closeAll();
            RecruitsSkins.LOGGER.warn("[{}] Reload failed; keeping generation {} ({} skins).", RecruitsSkins.MOD_NAME, live.generation(), live.size());
            return new ReloadResult(false, live.generation(), prepared.summary(), live.ruleBook().summary());
        }

        TextureManager textureManager = Minecraft.m_91087_().m_91097_();
        List<SkinDescriptor> descriptors = new ArrayList<>(prepared.skins().size());
        List<ScanDiagnostic> diagnostics = new ArrayList<>(prepared.summary().diagnostics());
        int classic = 0;
        int slim = 0;

        for (PreparedSkin skin : prepared.skins()) {
            NativeImage image = skin.takeImage();
            // An image that was already taken is skipped without a diagnostic.
            if (image == null) {
                continue;
            }
            // Once the constructor succeeds, the texture owns the image.
            DynamicTexture texture = null;
            try {
                texture = new DynamicTexture(image);
                // Ownership has passed to the texture, so finally must not close the image as
                // well.
                image = null;
                textureManager.m_118495_(skin.texture(), texture);
                // Cleared only after the textureManager call returns. If that call throws, finally
                // closes the texture, and the image with it.
                texture = null;
                // Only skins whose texture reached the texture manager are published and counted.
                descriptors.add(skin.toDescriptor());
                if (skin.armModel() == ArmModel.SLIM) {
                    slim++;
                } else {
                    classic++;
                }
            } catch (RuntimeException e) {
                diagnostics.add(new ScanDiagnostic(skin.stableKey(), ScanDiagnostic.Reason.TEXTURE_FAILED, String.valueOf(e)));
                RecruitsSkins.LOGGER.debug("[{}] Registering {} failed", RecruitsSkins.MOD_NAME, skin.stableKey(), e);
            } finally {
                if (texture != null) {
                    texture.close(); // owns the image now
                } else if (image != null) {
                    image.close();
                }
            }
        }

        // rejected counts scan diagnostics plus texture failures: 3 skipped files and 1 failed
        // texture give 4.
        ScanSummary summary = new ScanSummary(true, descriptors.size(), classic, slim, diagnostics.size(), diagnostics);
        lastSummary = summary;
        // Bound against the skins that registered, not the whole prepared list.
        BoundRuleBook ruleBook = bind(prepared.ruleBook(), descriptors);

        SkinCatalogSnapshot previous = live;
        // The snapshot is built in full before the assignment, so readers see either the old
        // generation or the new one, never a mix.
        SkinCatalogSnapshot next = SkinCatalogSnapshot.of(++generation, descriptors, summary, ruleBook);
        live = next; // single volatile write publishes the generation
        // Release textures the new generation no longer uses.
        for (ResourceLocation retired : previous.textures()) {
            if (!next.textures().contains(retired)) {
                textureManager.m_118513_(retired);
            }
        }

        if (RecruitsSkinsClientConfig.current().showReloadSummary()) {
            logSummary(next);
        }
        return new ReloadResult(true, next.generation(), summary, ruleBook.summary());
    }

    /** Prepare off-thread and apply on the render thread, in one step. */
    public CompletableFuture<ReloadResult> requestReload() {
        Minecraft minecraft = Minecraft.m_91087_();
        // prepare runs on the executor from Util, and apply is queued on the Minecraft instance,
        // which apply's contract requires.
        return CompletableFuture.supplyAsync(this::prepare, Util.m_183991_())
                .thenApplyAsync(this::apply, minecraft);
    }

    /**
     * Bind the parsed rulebook. If it is invalid, fall back to the last one that compiled,
     * or else to one that makes every skin eligible for every Recruit.
     */
    private BoundRuleBook bind(PreparedRuleBook parsed, List<SkinDescriptor> descriptors) {
        // Only a valid rulebook becomes the fallback for later failures.
        if (parsed.valid()) {
            lastGoodRuleBook = parsed;
            return BoundRuleBook.bind(parsed, descriptors, BoundRuleBook.Source.FILE);
        }

        PreparedRuleBook previous = lastGoodRuleBook;
        if (previous != null) {
            RecruitsSkins.LOGGER.warn("[{}] The rulebook could not be compiled; keeping the last working rules.", RecruitsSkins.MOD_NAME);
            // The last working rules are bound with the new file's diagnostics, so its errors are
            // still reported.
            return BoundRuleBook.bind(previous.withDiagnostics(parsed.diagnostics()), descriptors, BoundRuleBook.Source.LAST_KNOWN_GOOD);
        }

        RecruitsSkins.LOGGER.warn("[{}] The rulebook could not be compiled and none has worked yet; every skin is eligible for every Recruit.", RecruitsSkins.MOD_NAME);
        // Reached only while no rulebook has ever compiled, since lastGoodRuleBook is never reset
        // once set.
        return BoundRuleBook.bind(PreparedRuleBook.allSkins(parsed.diagnostics()), descriptors, BoundRuleBook.Source.DEGRADED);
    }

    private void logSummary(SkinCatalogSnapshot snapshot) {
        ScanSummary summary = snapshot.summary();
        RecruitsSkins.LOGGER.info("[{}] Loaded {} skins ({} classic, {} slim) from config/{}; rejected {}; generation {}.",
                RecruitsSkins.MOD_NAME, summary.accepted(), summary.classic(), summary.slim(), "recruits_skins", summary.rejected(), snapshot.generation());
        // For example, 14 diagnostics log 10 lines plus one line for the other 4.
        int limit = 10; // log a bounded number of rejected files
        List<ScanDiagnostic> diagnostics = summary.diagnostics();
        for (int i = 0; i < Math.min(limit, diagnostics.size()); i++) {
            RecruitsSkins.LOGGER.warn("[{}] {}", RecruitsSkins.MOD_NAME, diagnostics.get(i).message());
        }
        if (diagnostics.size() > limit) {
            RecruitsSkins.LOGGER.warn("[{}] ...and {} more rejected file(s); run /recruitsskins status.", RecruitsSkins.MOD_NAME, diagnostics.size() - limit);
        }
        logRuleSummary(snapshot.ruleBook(), limit);
    }

    /** Logs the rulebook outcome unless there are no rules and no problems. */
    private void logRuleSummary(BoundRuleBook ruleBook, int limit) {
        RuleBookSummary rules = ruleBook.summary();
        // Silent only when there is nothing to report: clean, with no rules and no warnings.
        if (rules.isClean() && rules.rules() == 0 && rules.warnings() == 0) {
            return;
        }
        RecruitsSkins.LOGGER.info("[{}] Rulebook: {} pool(s), {} rule(s) ({} enabled); {} error(s), {} warning(s); {}.",
                RecruitsSkins.MOD_NAME, rules.pools(), rules.rules(), rules.enabledRules(), rules.errors(), rules.warnings(),
                switch (rules.source()) {
                    case FILE -> "in force";
                    case LAST_KNOWN_GOOD -> "USING THE LAST WORKING RULES; the file has errors";
                    case DEGRADED -> "UNUSABLE; every skin is eligible for every Recruit";
                });

        List<RuleDiagnostic> problems = ruleBook.diagnostics();
        for (int i = 0; i < Math.min(limit, problems.size()); i++) {
            RecruitsSkins.LOGGER.warn("[{}] rulebook {}", RecruitsSkins.MOD_NAME, problems.get(i).describe());
        }
        if (problems.size() > limit) {
            RecruitsSkins.LOGGER.warn("[{}] ...and {} more rulebook problem(s); run /recruitsskins rules validate.",
                    RecruitsSkins.MOD_NAME, problems.size() - limit);
        }
    }
}
