/*
 * Builds a client-only chat command tree that reports on the skin catalogue, the skin rule book
 * and the skin decision for the recruit under the crosshair. Registration wires each subcommand
 * and its arguments to a static handler. Each handler reads from SkinCatalogManager, the client
 * config or ClientSkinService when it runs, so the output reflects whatever is in place at that
 * moment. Messages are translation keys under one prefix, mostly sent through the send and warn
 * helpers, and long lists are cut into fixed-size pages by the Page record. Reload is
 * asynchronous: its handler returns at once and prints results from a completion callback, while
 * validate only parses the rule file and reports on it.
 */
package com.selradex.recruitsskins.client.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.selradex.recruitsskins.client.rules.BoundRuleBook;
import com.selradex.recruitsskins.client.rules.PreparedRuleBook;
import com.selradex.recruitsskins.client.rules.RecruitSkinContext;
import com.selradex.recruitsskins.client.rules.RecruitVariants;
import com.selradex.recruitsskins.client.rules.RuleBookSummary;
import com.selradex.recruitsskins.client.rules.RuleDiagnostic;
import com.selradex.recruitsskins.client.rules.RuleEngine;
import com.selradex.recruitsskins.client.rules.SelectionDecision;
import com.selradex.recruitsskins.client.rules.SelectionMode;
import com.selradex.recruitsskins.client.rules.SkinRule;
import com.selradex.recruitsskins.client.rules.WeightedSkin;
import com.selradex.recruitsskins.client.skin.ScanDiagnostic;
import com.selradex.recruitsskins.client.skin.ScanSummary;
import com.selradex.recruitsskins.client.skin.SkinCatalogManager;
import com.selradex.recruitsskins.client.skin.SkinCatalogPreparer;
import com.selradex.recruitsskins.client.skin.SkinCatalogSnapshot;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig;
import com.selradex.recruitsskins.mixin.client.EntityRenderDispatcherAccessor;
import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import com.talhanation.recruits.config.RecruitsClientConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

/**
 * Client-side {@code /recruitsskins} command tree, registered via
 * {@link RegisterClientCommandsEvent} and also reachable as {@code /rskins}.
 *
 * <pre>
 * /recruitsskins reload                 reload and publish a fresh catalogue
 * /recruitsskins status                 config, renderer wiring and catalogue health
 * /recruitsskins folder                 absolute skin root path
 * /recruitsskins list [page]            loaded skins
 * /recruitsskins explain                why the recruit you are looking at wears its skin
 * /recruitsskins rules list [page]      the rule book, in evaluation order
 * /recruitsskins rules validate         parse and validate, applying nothing
 * /recruitsskins pools [page]           the named pools and their membership
 * /recruitsskins pools show &lt;pool&gt; [page] one pool's members
 * </pre>
 *
 * Messages use translation keys under {@code commands.recruitsskins.}.
 */
public final class RecruitsSkinsClientCommand {

    /**
     * Rows per page for list, rules list, pools and pools show, read by Page.of. It also caps how
     * many diagnostics validate prints.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Number of scan diagnostics that status prints in full before it reports the rest as a count.
     */
    private static final int PROBLEM_PREVIEW = 5;
    /**
     * Maximum number of skipped-rule rows that explain prints. With 9 skipped rules, 6 rows are
     * shown and 3 are reported as more.
     */
    private static final int TRACE_LIMIT = 6;
    /**
     * Prefix for every translation key. Each call appends its message suffix, as in KEY +
     * "status.header".
     */
    private static final String KEY = "commands.recruitsskins.";

    /**
     * The unit types whose models are expected to go through Recruits' human renderer.
     */
    private static final List<String> HUMAN_RENDERED_TYPES = List.of(
            "recruit", "recruit_shieldman", "bowman", "crossbowman", "nomad",
            "horseman", "messenger", "scout", "patrol_leader", "captain",
            "siege_engineer", "villager_noble");

    /**
     * Holder for static command handlers only; it is never instantiated.
     */
    private RecruitsSkinsClientCommand() {
    }

    /**
     * Builds the whole tree and registers it under recruitsskins and under the rskins alias. The
     * bare root, like status, prints the status report. The bare rules and pools nodes show page
     * 1, like their list forms. Page arguments accept integers of 1 or more, so zero or a negative
     * page fails parsing before any handler runs, and a page past the end is clamped by Page.of.
     * The argument names "page" and "pool" must match the names read back inside each executes
     * lambda. The pool argument suggests the keys of the rule book's pools at the time suggestions
     * are requested.
     */
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        var root = Commands.m_82127_("recruitsskins")
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("folder")
                        .executes(ctx -> folder(ctx.getSource())))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> list(ctx.getSource(), 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> list(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "page")))))
                .then(Commands.m_82127_("rules")
                        .executes(ctx -> ruleList(ctx.getSource(), 1))
                        .then(Commands.m_82127_("validate")
                                .executes(ctx -> validate(ctx.getSource())))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> ruleList(ctx.getSource(), 1))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> ruleList(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "page"))))))
                .then(Commands.m_82127_("pools")
                        .executes(ctx -> pools(ctx.getSource(), 1))
                        .then(Commands.m_82127_("show")
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider
                                                .m_82970_(SkinCatalogManager.get().ruleBook()
                                                        .pools().keySet(), builder))
                                        .executes(ctx -> poolShow(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "pool"), 1))
                                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                                .executes(ctx -> poolShow(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "pool"),
                                                        IntegerArgumentType.getInteger(ctx, "page"))))))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> pools(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "page")))))
                .then(Commands.m_82127_("explain")
                        .executes(ctx -> explain(ctx.getSource())));

        var registered = event.getDispatcher().register(root);
        // The alias redirects to the node returned by register, so it must be registered after the
        // main tree. Every subcommand and argument is then reachable under /rskins as well.
        // The bare alias runs status itself, as a redirect carries only the subcommands.
        event.getDispatcher().register(Commands.m_82127_("rskins")
                .executes(ctx -> status(ctx.getSource())).redirect(registered));
    }

    /**
     * Prints a started notice, requests a reload and returns 1 immediately. The callback later
     * produces one of three outcomes. An exception prints the throwable's text. An unpublished
     * result prints its generation number. A published result prints scan counts, rule counts and
     * any rule-source warning.
     */
    private static int reload(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237115_(KEY + "reload.started")
                .m_130940_(ChatFormatting.GRAY), false);
        // The throwable is checked first, and result is never read on that path.
        SkinCatalogManager.get().requestReload().whenComplete((result, throwable) -> {
            if (throwable != null) {
                source.m_81352_(Component.m_237110_(KEY + "reload.failed",
                        Component.m_237113_(String.valueOf(throwable))).m_130940_(ChatFormatting.RED));
                return;
            }
            // An unpublished result stops here, before its summary or rules are read.
            if (!result.published()) {
                source.m_81352_(Component.m_237110_(KEY + "reload.notPublished",
                        Component.m_237113_(Long.toString(result.generation())))
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            ScanSummary summary = result.summary();
            // Accepted, classic, slim and rejected counts, then the generation, fill reload.done
            // in this argument order. The translation must use the same order.
            source.m_288197_(() -> Component.m_237110_(KEY + "reload.done",
                    n(summary.accepted()), n(summary.classic()), n(summary.slim()),
                    n(summary.rejected()), Component.m_237113_(Long.toString(result.generation())))
                    .m_130940_(ChatFormatting.GREEN), false);

            RuleBookSummary rules = result.rules();
            // Any rule error turns the line yellow. With warnings but no errors, it stays green.
            source.m_288197_(() -> Component.m_237110_(KEY + "reload.rules",
                    n(rules.pools()), n(rules.enabledRules()), n(rules.errors()), n(rules.warnings()))
                    .m_130940_(rules.errors() > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false);
            // Adds a last-known-good or degraded notice. Other rule sources print nothing.
            reportRuleSource(source, rules);
        });
        // Always 1, because the reload outcome is not known yet when the handler returns.
        return 1;
    }

    /**
     * Reads the config, the published catalogue and the last scan summary once, so every line
     * below describes the same objects. It then prints a header, one line per setting and figure,
     * and warnings where they apply.
     */
    private static int status(CommandSourceStack source) {
        RecruitsSkinsClientConfig.Settings settings = RecruitsSkinsClientConfig.current();
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();
        ScanSummary scan = SkinCatalogManager.get().lastSummary();
        // The FLAT check further down tests this parsed mode, not the raw configured string.
        SelectionMode mode = SelectionMode.parseOrFlat(settings.selectionMode());

        source.m_288197_(() -> Component.m_237115_(KEY + "status.header")
                .m_130940_(ChatFormatting.GOLD), false);
        send(source, KEY + "status.enabled", bool(settings.enabled()));
        // Green only when all 12 listed types resolve to the human renderer. For example, 10 of 12
        // prints "10" in red.
        int wired = countHumanRenderers();
        send(source, KEY + "status.humanRenderers",
                Component.m_237113_(Integer.toString(wired)).m_130940_(wired == HUMAN_RENDERED_TYPES.size()
                        ? ChatFormatting.GREEN : ChatFormatting.RED),
                n(HUMAN_RENDERED_TYPES.size()));

        // Either case means recruits are drawn as villagers rather than through the human renderer.
        if (wired == 0) {
            // No listed type uses the human renderer, so recruits render as villagers.
            warn(source, KEY + "status.villagerMode");
        } else if (looksLikeVillagers().orElse(false)) {
            // Some types are wired, but Recruits' own setting reports villager looks, which is
            // shown as needing a restart. An unreadable setting yields an empty Optional, treated
            // as false, so this warning is not shown.
            warn(source, KEY + "status.restartRequired");
        }

        // An empty catalogue is only flagged while the feature is enabled.
        if (settings.enabled() && !catalog.hasSkins()) {
            warn(source, KEY + "status.noSkins");
        }
        // An unreadable skin root in the last scan is reported with the reload-failed message.
        if (!scan.rootReadable()) {
            warn(source, KEY + "status.reloadFailed");
        }

        send(source, KEY + "status.folder",
                Component.m_237113_(SkinCatalogManager.skinRoot().toString()));
        // Loaded, classic and slim counts come from the published catalogue's summary. The
        // rejected count on the next line comes from lastSummary instead.
        send(source, KEY + "status.loaded",
                n(catalog.size()), n(catalog.summary().classic()), n(catalog.summary().slim()));
        send(source, KEY + "status.rejected", n(scan.rejected()));
        send(source, KEY + "status.generation",
                Component.m_237113_(Long.toString(catalog.generation())));
        send(source, KEY + "status.seed",
                Component.m_237113_(Long.toString(settings.selectionSeed())));
        send(source, KEY + "status.armDetection",
                Component.m_237113_(settings.armModelDetection()));
        send(source, KEY + "status.outerLayers", bool(settings.renderPlayerOuterLayers()));
        send(source, KEY + "status.teamOverlay",
                Component.m_237113_(settings.teamOverlayMode().name()));
        send(source, KEY + "status.biomeOverlay", bool(settings.applyBiomeOverlay()));
        send(source, KEY + "status.companionOverlay", bool(settings.applyCompanionOverlay()));
        send(source, KEY + "status.mode", Component.m_237113_(mode.lowerName()));

        // Rule figures come from the rule book held by this catalogue snapshot.
        RuleBookSummary rules = catalog.ruleBook().summary();
        send(source, KEY + "status.ruleFile", Component.m_237113_(SkinCatalogManager.ruleBookPath().toString()));
        // An empty digest is shown as "-".
        send(source, KEY + "status.ruleDigest",
                Component.m_237113_(rules.sourceDigest().isEmpty() ? "-" : rules.sourceDigest()));
        send(source, KEY + "status.ruleCounts", n(rules.pools()), n(rules.rules()),
                n(rules.enabledRules()), n(rules.eligibleSkins()));
        // In FLAT mode the rule figures above are still printed, followed by a note that rules are
        // inactive.
        if (mode == SelectionMode.FLAT) {
            source.m_288197_(() -> Component.m_237115_(KEY + "status.rulesInactive")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        send(source, KEY + "status.contextDelay", n(settings.contextChangeDelayTicks()));
        reportRuleSource(source, rules);
        // The problem line appears when either the error count or the warning count is above zero.
        if (rules.errors() > 0 || rules.warnings() > 0) {
            source.m_288197_(() -> Component.m_237110_(KEY + "status.ruleProblems",
                    n(rules.errors()), n(rules.warnings())).m_130940_(ChatFormatting.YELLOW), false);
        }

        // Prints the total, then at most PROBLEM_PREVIEW messages, then a count of the rest. With
        // 8 issues that is 5 lines and "3 more".
        List<ScanDiagnostic> issues = scan.diagnostics();
        if (!issues.isEmpty()) {
            source.m_288197_(() -> Component.m_237110_(KEY + "status.problems",
                    n(issues.size())).m_130940_(ChatFormatting.YELLOW), false);
            for (int i = 0; i < Math.min(PROBLEM_PREVIEW, issues.size()); i++) {
                // Each issue is copied into a local, because the message lambda can only capture
                // effectively final values and the loop index is not.
                ScanDiagnostic issue = issues.get(i);
                source.m_288197_(() -> Component.m_237113_("  " + issue.message())
                        .m_130940_(ChatFormatting.YELLOW), false);
            }
            if (issues.size() > PROBLEM_PREVIEW) {
                source.m_288197_(() -> Component.m_237110_(KEY + "status.moreProblems",
                        n(issues.size() - PROBLEM_PREVIEW)).m_130940_(ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    /**
     * Warns when the rule book in use is a last-known-good copy or degraded.
     */
    private static void reportRuleSource(CommandSourceStack source, RuleBookSummary rules) {
        // Only LAST_KNOWN_GOOD and DEGRADED produce output. Every other source falls to the empty
        // default.
        switch (rules.source()) {
            case LAST_KNOWN_GOOD -> source.m_288197_(() -> Component.m_237115_(
                    KEY + "status.lastKnownGood").m_130940_(ChatFormatting.YELLOW), false);
            case DEGRADED -> source.m_288197_(() -> Component.m_237115_(
                    KEY + "status.degraded").m_130940_(ChatFormatting.RED), false);
            default -> {
            }
        }
    }

    /**
     * Counts how many of the supported unit types resolved to
     * {@link RecruitHumanRenderer}.
     */
    private static int countHumanRenderers() {
        // With no client or no render dispatcher, the method returns 0, and status then reports
        // villager mode.
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91290_() == null) {
            return 0;
        }
        // The accessor exposes the dispatcher's renderer map keyed by entity type, which is looked
        // up once per listed type below.
        var renderers = ((EntityRenderDispatcherAccessor) mc.m_91290_()).recruitsskins$getRenderers();

        int count = 0;
        for (String type : HUMAN_RENDERED_TYPES) {
            // Each name is resolved in the Recruits namespace. A name missing from the registry is
            // skipped, and so is a type whose renderer is not a RecruitHumanRenderer.
            EntityType<?> entityType = BuiltInRegistries.f_256780_
                    .m_6612_(new ResourceLocation(RecruitVariants.RECRUITS_NAMESPACE, type)).orElse(null);
            if (entityType != null && renderers.get(entityType) instanceof RecruitHumanRenderer) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads Recruits' own villager-look option. An empty result means the value could not be read.
     */
    private static Optional<Boolean> looksLikeVillagers() {
        try {
            return Optional.of(RecruitsClientConfig.RecruitsLookLikeVillagers.get());
        } catch (RuntimeException notLoaded) {
            // The config value could not be read; report it as unknown.
            return Optional.empty();
        }
    }

    /**
     * Shows one page of the published skins, each with its stable key and arm model. It returns
     * the total number of skins, not the number on the page, and 0 when there are none. With 30
     * skins and page 9 requested, the page clamps to 3 and rows 24 to 29 are shown.
     */
    private static int list(CommandSourceStack source, int requestedPage) {
        SkinCatalogSnapshot snapshot = SkinCatalogManager.get().catalog();
        List<SkinDescriptor> skins = snapshot.skins();

        if (skins.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_(KEY + "list.empty")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        Page page = Page.of(requestedPage, skins.size());
        source.m_288197_(() -> Component.m_237110_(KEY + "list.header",
                n(page.page()), n(page.pages()), n(skins.size())).m_130940_(ChatFormatting.GOLD), false);

        for (SkinDescriptor skin : skins.subList(page.from(), page.to())) {
            source.m_288197_(() -> Component.m_237113_("  " + skin.stableKey())
                    .m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  [" + skin.armModel().lowerName() + "]")
                            .m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        // The footer appears only when there is more than one page.
        if (page.pages() > 1) {
            source.m_288197_(() -> Component.m_237115_(KEY + "list.footer")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return skins.size();
    }

    /**
     * Prints the skin root as an absolute path, whereas status prints skinRoot as it is returned.
     */
    private static int folder(CommandSourceStack source) {
        send(source, KEY + "folder",
                Component.m_237113_(SkinCatalogManager.skinRoot().toAbsolutePath().toString()));
        return 1;
    }

    // --- rules ------------------------------------------------------------

    private static int validate(CommandSourceStack source) {
        // Parses the rule file from disk now, so edits can be checked before a reload, and reports
        // only on the parsed result.
        PreparedRuleBook parsed = SkinCatalogPreparer.prepareRuleBook(SkinCatalogManager.ruleBookPath());
        List<RuleDiagnostic> diagnostics = parsed.diagnostics();

        // There are three outcomes. An invalid book prints an error and then its diagnostics. A
        // valid book with no diagnostics prints pool and rule counts and returns before the loop.
        // A valid book with diagnostics prints error and warning counts and then lists them.
        if (!parsed.valid()) {
            source.m_81352_(Component.m_237115_(KEY + "rules.validate.rejected")
                    .m_130940_(ChatFormatting.RED));
        } else if (diagnostics.isEmpty()) {
            source.m_288197_(() -> Component.m_237110_(KEY + "rules.validate.clean",
                    n(parsed.pools().size()), n(parsed.rules().size())).m_130940_(ChatFormatting.GREEN), false);
            return 1;
        } else {
            source.m_288197_(() -> Component.m_237110_(KEY + "rules.validate.problems",
                    n((int) parsed.errorCount()), n((int) parsed.warningCount())).m_130940_(ChatFormatting.YELLOW), false);
        }

        // Show enough to act on without flooding chat.
        for (int i = 0; i < Math.min(PAGE_SIZE, diagnostics.size()); i++) {
            // Errors are shown in red and warnings in yellow.
            RuleDiagnostic issue = diagnostics.get(i);
            source.m_288197_(() -> Component.m_237113_("  " + issue.describe())
                    .m_130940_(issue.isError() ? ChatFormatting.RED : ChatFormatting.YELLOW), false);
        }
        // Diagnostics past PAGE_SIZE are only counted. With 20 diagnostics, 12 are shown and "8
        // more" is printed.
        if (diagnostics.size() > PAGE_SIZE) {
            source.m_288197_(() -> Component.m_237110_(KEY + "rules.validate.more",
                    n(diagnostics.size() - PAGE_SIZE)).m_130940_(ChatFormatting.GRAY), false);
        }
        // A valid book returns 1 even when it has warnings. An invalid one returns 0.
        return parsed.valid() ? 1 : 0;
    }

    /**
     * Lists the bound rule book's rules in stored order, one page at a time. It returns the total
     * rule count, or 0 when the list is empty.
     */
    private static int ruleList(CommandSourceStack source, int requestedPage) {
        List<SkinRule> rules = SkinCatalogManager.get().ruleBook().definition().rules();

        if (rules.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_(KEY + "rules.list.empty")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        Page page = Page.of(requestedPage, rules.size());
        source.m_288197_(() -> Component.m_237110_(KEY + "rules.list.header",
                n(page.page()), n(page.pages()), n(rules.size())).m_130940_(ChatFormatting.GOLD), false);

        for (SkinRule rule : rules.subList(page.from(), page.to())) {
            // Each row shows the id, the priority as pN, the action's lower name, the pools joined
            // with "+", and a disabled marker with grey id when the rule is inactive. Priority 10
            // with pools a and b gives "p10 <action> a+b".
            source.m_288197_(() -> Component.m_237113_("  " + rule.id())
                    .m_130940_(rule.isActive() ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_("  p" + rule.priority() + "  " + rule.action().lowerName()
                            + (rule.pools().isEmpty() ? "" : " " + String.join("+", rule.pools()))
                            + (rule.isActive() ? "" : "  (disabled)"))
                            .m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (page.pages() > 1) {
            source.m_288197_(() -> Component.m_237115_(KEY + "rules.list.footer")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return rules.size();
    }

    /**
     * Lists the pool ids of the current rule book with their member counts, one page at a time,
     * and returns the number of pools.
     */
    private static int pools(CommandSourceStack source, int requestedPage) {
        BoundRuleBook runtime = SkinCatalogManager.get().ruleBook();
        // The keys are copied into a list so they can be sliced by page. Their order is the map's
        // key-set iteration order.
        List<String> ids = List.copyOf(runtime.pools().keySet());

        if (ids.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_(KEY + "pools.empty")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        Page page = Page.of(requestedPage, ids.size());
        source.m_288197_(() -> Component.m_237110_(KEY + "pools.header",
                n(page.page()), n(page.pages()), n(ids.size())).m_130940_(ChatFormatting.GOLD), false);

        for (String id : ids.subList(page.from(), page.to())) {
            // A pool with no members shows its id in dark grey.
            int count = runtime.pool(id).size();
            source.m_288197_(() -> Component.m_237113_("  " + id)
                    .m_130940_(count == 0 ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  " + count + " skin(s)")
                            .m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (page.pages() > 1) {
            source.m_288197_(() -> Component.m_237115_(KEY + "pools.footer")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return ids.size();
    }

    /**
     * Trims and lowercases the argument with the root locale before the lookup, so " Guards "
     * finds the pool "guards". The unknown-pool error echoes the raw input.
     */
    private static int poolShow(CommandSourceStack source, String raw, int requestedPage) {
        String poolId = raw.trim().toLowerCase(Locale.ROOT);
        BoundRuleBook runtime = SkinCatalogManager.get().ruleBook();

        if (!runtime.pools().containsKey(poolId)) {
            source.m_81352_(Component.m_237110_(KEY + "pools.unknown",
                    Component.m_237113_(raw)).m_130940_(ChatFormatting.RED));
            return 0;
        }

        // A pool that exists but has no members gets its own message and returns 0, as an unknown
        // pool does.
        List<WeightedSkin> members = runtime.pool(poolId);
        if (members.isEmpty()) {
            source.m_288197_(() -> Component.m_237110_(KEY + "pools.show.empty",
                    Component.m_237113_(poolId)).m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        Page page = Page.of(requestedPage, members.size());
        source.m_288197_(() -> Component.m_237110_(KEY + "pools.show.header",
                Component.m_237113_(poolId), n(page.page()), n(page.pages()), n(members.size()))
                .m_130940_(ChatFormatting.GOLD), false);

        // Each member's weight is printed through trimWeight, for example "x3" or "x0.250".
        for (WeightedSkin member : members.subList(page.from(), page.to())) {
            source.m_288197_(() -> Component.m_237113_("  " + member.stableKey())
                    .m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  x" + trimWeight(member.weight()))
                            .m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (page.pages() > 1) {
            source.m_288197_(() -> Component.m_237110_(KEY + "pools.show.footer",
                    Component.m_237113_(poolId)).m_130940_(ChatFormatting.GRAY), false);
        }
        return members.size();
    }

    /**
     * Explains the skin choice for the recruit under the crosshair: the context
     * it was evaluated against, which rule matched, and which rules were skipped.
     */
    private static int explain(CommandSourceStack source) {
        // Anything other than an AbstractRecruitEntity in this field, including null, gives the
        // no-target error.
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91076_ instanceof AbstractRecruitEntity recruit)) {
            source.m_81352_(Component.m_237115_(KEY + "explain.noTarget")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Context, decision, mode and trace come from one call, so every line below describes the
        // same evaluation.
        ClientSkinService.Explanation explained = ClientSkinService.get().explain(recruit);
        RecruitSkinContext context = explained.context();
        SelectionDecision decision = explained.decision();

        // The header shows the first eight characters of the string form of the recruit's
        // m_20148_() value.
        source.m_288197_(() -> Component.m_237110_(KEY + "explain.header",
                Component.m_237113_(recruit.m_20148_().toString().substring(0, 8)))
                .m_130940_(ChatFormatting.GOLD), false);

        send(source, KEY + "explain.mode", Component.m_237113_(explained.mode().lowerName()));

        send(source, KEY + "explain.unitType", text(context.unitType()));
        // A variant equal to NO_VARIANT is shown as "-".
        send(source, KEY + "explain.biomeVariant", text(context.biomeVariant()),
                Component.m_237113_(context.variant() == RecruitSkinContext.NO_VARIANT ? "-" : Integer.toString(context.variant())));
        send(source, KEY + "explain.faction", text(context.faction()), text(context.unitColor()));
        send(source, KEY + "explain.biome", text(context.currentBiome()));
        send(source, KEY + "explain.dimension", text(context.dimension()));
        // Hand item categories are joined with commas. An empty category list prints as empty
        // text, not "-".
        send(source, KEY + "explain.mainHand", text(context.mainHandItem()),
                Component.m_237113_(String.join(", ", context.mainCategories())));
        send(source, KEY + "explain.offHand", text(context.offHandItem()),
                Component.m_237113_(String.join(", ", context.offCategories())));

        // A matched rule id takes priority. Without a match, the reason is printed only in RULES
        // mode. In other modes no rule line appears.
        if (decision.ruleId() != null) {
            send(source, KEY + "explain.matched", Component.m_237113_(decision.ruleId()),
                    Component.m_237113_(decision.reason().lowerName()));
        } else if (explained.mode() == SelectionMode.RULES) {
            send(source, KEY + "explain.noRule", Component.m_237113_(decision.reason().lowerName()));
        }

        // Pools are joined with "+" and shown with the decision's candidate count.
        if (!decision.pools().isEmpty()) {
            send(source, KEY + "explain.pool", Component.m_237113_(String.join("+", decision.pools())),
                    n(decision.candidateCount()));
        }

        // With a skin, the chosen key, its arm model and the overlay layers are shown. Without
        // one, the upstream notice is printed instead.
        if (decision.hasSkin()) {
            send(source, KEY + "explain.selected", Component.m_237113_(decision.skin().stableKey()),
                    Component.m_237113_(decision.skin().armModel().lowerName()));
            explainLayers(source, decision, recruit);
        } else {
            source.m_288197_(() -> Component.m_237115_(KEY + "explain.upstream")
                    .m_130940_(ChatFormatting.GRAY), false);
        }

        // The trace is printed in every case, with the matched rule left out.
        explainTrace(source, explained.trace(), decision.ruleId());
        return 1;
    }

    /**
     * Shows each overlay's policy and whether the current settings hide it for
     * this unit.
     */
    private static void explainLayers(CommandSourceStack source, SelectionDecision decision,
                                      AbstractRecruitEntity recruit) {
        // Reads the settings fresh. Team suppression also depends on whether the recruit's
        // m_5647_() result is non-null.
        RecruitsSkinsClientConfig.Settings settings = RecruitsSkinsClientConfig.current();
        layer(source, "team", decision.overlays().team().lowerName(),
                decision.suppressesTeamLayer(settings.teamOverlayMode(), recruit.m_5647_() != null));
        layer(source, "biome", decision.overlays().biome().lowerName(),
                decision.suppressesBiomeLayer(settings.applyBiomeOverlay()));
        layer(source, "companion", decision.overlays().companion().lowerName(),
                decision.suppressesCompanionLayer(settings.applyCompanionOverlay()));
    }

    /**
     * The translation key is built from the layer name, for example explain.layer.team. A
     * suppressed layer shows a red "hidden", otherwise a green "shown", followed by the policy
     * name.
     */
    private static void layer(CommandSourceStack source, String name, String policy, boolean suppressed) {
        send(source, KEY + "explain.layer." + name,
                Component.m_237115_(KEY + (suppressed ? "hidden" : "shown"))
                        .m_130940_(suppressed ? ChatFormatting.RED : ChatFormatting.GREEN),
                Component.m_237113_(policy));
    }

    /**
     * Keeps every trace entry whose id differs from the matched one. When matched is null, equals
     * returns false, so every entry counts as skipped. Each entry's ruleId must be non-null,
     * because equals is called on it.
     */
    private static void explainTrace(CommandSourceStack source, List<RuleEngine.RuleTrace> trace, String matched) {
        List<RuleEngine.RuleTrace> skipped = trace.stream()
                .filter(entry -> !entry.ruleId().equals(matched))
                .toList();
        if (skipped.isEmpty()) {
            return;
        }

        source.m_288197_(() -> Component.m_237110_(KEY + "explain.considered",
                n(skipped.size())).m_130940_(ChatFormatting.GRAY), false);
        // At most TRACE_LIMIT rows are shown, with the rest reported as a count.
        for (int i = 0; i < Math.min(TRACE_LIMIT, skipped.size()); i++) {
            RuleEngine.RuleTrace entry = skipped.get(i);
            source.m_288197_(() -> Component.m_237113_("  " + entry.ruleId() + "  p" + entry.priority()
                    + "  " + entry.outcome().name().toLowerCase(Locale.ROOT))
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        if (skipped.size() > TRACE_LIMIT) {
            source.m_288197_(() -> Component.m_237110_(KEY + "explain.moreConsidered",
                    n(skipped.size() - TRACE_LIMIT)).m_130940_(ChatFormatting.DARK_GRAY), false);
        }
    }

    /** A requested page clamped into range, plus the bounds for slicing. */
    private record Page(int page, int pages, int from, int to) {

        /**
         * Computes the page count by ceiling division, with a minimum of 1, and clamps the
         * requested page into range. For 25 items, pages = (25 + 11) / 12 = 3. A request for page
         * 5 becomes page 3, with from = 24 and to = min(36, 25) = 25. For 0 items the result is
         * page 1 with from and to both 0.
         */
        static Page of(int requested, int total) {
            int pages = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(requested, 1), pages);
            int from = (page - 1) * PAGE_SIZE;
            return new Page(page, pages, from, Math.min(from + PAGE_SIZE, total));
        }
    }

    /**
     * The cast passes the components as the varargs array itself rather than as a single argument.
     * Every line sent this way is grey.
     */
    private static void send(CommandSourceStack source, String key, Component... args) {
        source.m_288197_(() -> Component.m_237110_(key, (Object[]) args).m_130940_(ChatFormatting.GRAY), false);
    }

    /**
     * A yellow message with no arguments.
     */
    private static void warn(CommandSourceStack source, String key) {
        source.m_288197_(() -> Component.m_237115_(key).m_130940_(ChatFormatting.YELLOW), false);
    }

    /**
     * A translated yes in green or no in red.
     */
    private static Component bool(boolean value) {
        return Component.m_237115_(KEY + (value ? "yes" : "no"))
                .m_130940_(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component n(int value) {
        return Component.m_237113_(Integer.toString(value));
    }

    /**
     * Both null and empty text are shown as "-".
     */
    private static Component text(String value) {
        return Component.m_237113_(value == null || value.isEmpty() ? "-" : value);
    }

    /** A pool weight as typed, without {@code 3.0} where {@code 3} was meant. */
    private static String trimWeight(double weight) {
        // Finite whole values print as integers, so 3.0 becomes "3". Other values use three
        // decimals, so 0.25 becomes "0.250". Infinity equals its own rint and is excluded
        // explicitly. NaN fails the equality and also goes to the formatted branch.
        if (weight == Math.rint(weight) && !Double.isInfinite(weight)) {
            return Long.toString((long) weight);
        }
        return String.format(Locale.ROOT, "%.3f", weight);
    }
}
