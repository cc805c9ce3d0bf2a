/*
 * Builds this mod's client-only Forge config spec once, in the static initializer, as six
 * sections: general, models, recruitsLayers, loading, selection and cache. On each config event
 * for that spec, onModConfig reads every value into one immutable Settings snapshot, publishes it
 * through the volatile current field and then hands it to the single change listener.
 * Settings.requiresRescan and requiresCacheClear compare an old and a new snapshot so the listener
 * can tell which derived state a change affects. Until the first matching event, current() returns
 * DEFAULTS.
 */
package com.selradex.recruitsskins.config;

import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Client-only settings. */
public final class RecruitsSkinsClientConfig {

    /** Default values; also the fallback for an unparseable team overlay mode. */
    public static final Settings DEFAULTS = new Settings(
            true,           // enabled
            0L,             // selectionSeed
            true,           // renderPlayerOuterLayers
            "auto",         // armModelDetection
            TeamOverlayMode.TEAM_ONLY,
            false,          // applyBiomeOverlay
            true,           // applyCompanionOverlay
            true,           // recursive
            8,              // maxScanDepth
            512,            // maxSkinCount
            1024,           // maxFileSizeKiB
            true,           // showReloadSummary
            8192,           // maxRecruitAssignments
            "flat",         // selectionMode
            0               // contextChangeDelayTicks
    );

    /** An immutable snapshot of the parsed settings. */
    public record Settings(
            boolean enabled,
            long selectionSeed,
            boolean renderPlayerOuterLayers,
            String armModelDetection,
            TeamOverlayMode teamOverlayMode,
            boolean applyBiomeOverlay,
            boolean applyCompanionOverlay,
            boolean recursive,
            int maxScanDepth,
            int maxSkinCount,
            int maxFileSizeKiB,
            boolean showReloadSummary,
            int maxRecruitAssignments,
            String selectionMode,
            int contextChangeDelayTicks) {

        /** True when a change here invalidates the on-disk discovery result. */
        public boolean requiresRescan(Settings other) {
            // Only discovery inputs count here: recursion, depth, skin count, file size and
            // arm-model detection. For example, changing selectionSeed alone returns false here
            // and true from requiresCacheClear. Changing enabled, renderPlayerOuterLayers, the
            // overlay settings or showReloadSummary makes both checks false.
            return recursive != other.recursive
                    || maxScanDepth != other.maxScanDepth
                    || maxSkinCount != other.maxSkinCount
                    || maxFileSizeKiB != other.maxFileSizeKiB
                    || !armModelDetection.equals(other.armModelDetection);
        }

        /** True when a change here invalidates the resolved selection cache. */
        public boolean requiresCacheClear(Settings other) {
            // Only selection inputs count here. For example, raising maxSkinCount from 512 to 1024
            // returns false here, even though requiresRescan returns true for the same pair.
            return selectionSeed != other.selectionSeed
                    || maxRecruitAssignments != other.maxRecruitAssignments
                    || !selectionMode.equals(other.selectionMode)
                    || contextChangeDelayTicks != other.contextChangeDelayTicks;
        }
    }

    /**
     * onModConfig compares event specs against this instance by identity to pick out its own
     * events.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into the built spec. These handles are read only inside onModConfig, when the event
     * reports the spec's values.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.LongValue SELECTION_SEED;
    private static final ForgeConfigSpec.BooleanValue RENDER_PLAYER_OUTER_LAYERS;
    private static final ForgeConfigSpec.ConfigValue<String> ARM_MODEL_DETECTION;
    /**
     * Stored as a string that defineInList limits to the enum names. It becomes a TeamOverlayMode
     * only when a snapshot is built.
     */
    private static final ForgeConfigSpec.ConfigValue<String> TEAM_OVERLAY_MODE;
    private static final ForgeConfigSpec.BooleanValue APPLY_BIOME_OVERLAY;
    private static final ForgeConfigSpec.BooleanValue APPLY_COMPANION_OVERLAY;
    private static final ForgeConfigSpec.BooleanValue RECURSIVE;
    private static final ForgeConfigSpec.IntValue MAX_SCAN_DEPTH;
    private static final ForgeConfigSpec.IntValue MAX_SKIN_COUNT;
    private static final ForgeConfigSpec.IntValue MAX_FILE_SIZE_KIB;
    private static final ForgeConfigSpec.BooleanValue SHOW_RELOAD_SUMMARY;
    private static final ForgeConfigSpec.IntValue MAX_RECRUIT_ASSIGNMENTS;
    private static final ForgeConfigSpec.ConfigValue<String> SELECTION_MODE;
    private static final ForgeConfigSpec.IntValue CONTEXT_CHANGE_DELAY_TICKS;

    /**
     * Replaced whole and never mutated, so a render-thread reader always sees one consistent set
     * of values. Starts as DEFAULTS.
     */
    private static volatile Settings current = DEFAULTS;
    /**
     * Starts as a no-op, so onModConfig can call it without a null check. Only one listener
     * exists, and each set replaces the previous one.
     */
    private static volatile Consumer<Settings> changeListener = settings -> {};

    static {
        // Each push opens a TOML section and must be matched by a pop before the next section.
        // Without the pop, later keys would nest, for example as general.models.armModelDetection.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // A comment placed before push attaches to the section, not to a key.
        b.comment(
                "Recruits Skins -- client-only settings.",
                "Skins live in config/recruits_skins. Nothing here is sent to a server.")
                .push("general");
        ENABLED = b.comment(
                "Master switch. When false, Recruits render exactly as Recruits draws them.")
                .define("enabled", DEFAULTS.enabled());
        // The range is the full long range, so every seed is accepted.
        SELECTION_SEED = b.comment(
                "Shuffles which Recruit gets which skin. Change it to reroll every Recruit.",
                "Modpacks that want every player to see identical Recruits must ship the same seed.")
                .defineInRange("selectionSeed", DEFAULTS.selectionSeed(), Long.MIN_VALUE, Long.MAX_VALUE);
        RENDER_PLAYER_OUTER_LAYERS = b.comment(
                "Draw the skin's jacket, sleeve and trouser overlay layers.",
                "On by default: a player skin is incomplete without them. Those layers sit slightly",
                "outside the body, so opaque pixels there can cover Recruits' team or companion",
                "cloth. Turn this off if an unobstructed upstream uniform matters more than skin",
                "fidelity. The hat layer is part of the base model and is unaffected.")
                .define("renderPlayerOuterLayers", DEFAULTS.renderPlayerOuterLayers());
        b.pop();

        b.push("models");
        // Only the three listed strings are accepted. requiresRescan compares them with equals, so
        // any change of mode triggers a rescan.
        ARM_MODEL_DETECTION = b.comment(
                "How to tell classic (4px arms) from slim (3px arms) when the filename says nothing.",
                "A _slim / _classic filename suffix, or a slim/ or classic/ subfolder, always wins.",
                "auto    - inspect the texels only a classic arm uses; transparent means slim",
                "classic - unmarked skins are classic",
                "slim    - unmarked skins are slim")
                .defineInList("armModelDetection", DEFAULTS.armModelDetection(), List.of("auto", "classic", "slim"));
        b.pop();

        b.comment("What to do with Recruits' own clothing layers while a custom skin is showing.",
                "None of these settings change anything for a Recruit that has no custom skin.")
                .push("recruitsLayers");
        // The allowed list has to match the TeamOverlayMode constant names. When the snapshot is
        // built, parse trims the value and ignores case, and an unparseable value falls back to
        // TEAM_ONLY.
        TEAM_OVERLAY_MODE = b.comment(
                "Recruits' team-colour layer paints the team colour on a teamed unit and its",
                "generic human_base_cloth.png on everyone else.",
                "OFF       - draw neither",
                "TEAM_ONLY - keep the team colour, drop the generic base cloth (default)",
                "UPSTREAM  - keep both, exactly as Recruits draws them")
                .defineInList("teamOverlayMode", DEFAULTS.teamOverlayMode().name(),
                        List.of("OFF", "TEAM_ONLY", "UPSTREAM"));
        APPLY_BIOME_OVERLAY = b.comment(
                "Draw Recruits' regional biome clothing on top of a custom skin.",
                "Off by default: it is a full-body texture and would cover the skin you chose.")
                .define("applyBiomeOverlay", DEFAULTS.applyBiomeOverlay());
        APPLY_COMPANION_OVERLAY = b.comment(
                "Draw Recruits' companion cloth on messengers, scouts, captains and the like.",
                "On by default: it communicates a role the player relies on reading.")
                .define("applyCompanionOverlay", DEFAULTS.applyCompanionOverlay());
        b.pop();

        b.push("loading");
        RECURSIVE = b.comment("Scan subfolders of config/recruits_skins.")
                .define("recursive", DEFAULTS.recursive());
        // Limited to 1 through 16.
        MAX_SCAN_DEPTH = b.comment("How deep to walk. 1 is the skin folder itself.")
                .defineInRange("maxScanDepth", DEFAULTS.maxScanDepth(), 1, 16);
        // Limited to 1 through 4096 skins.
        MAX_SKIN_COUNT = b.comment("Ceiling on loaded skins. Files past the limit are skipped in stable-key order and reported.")
                .defineInRange("maxSkinCount", DEFAULTS.maxSkinCount(), 1, 4096);
        // The value is in KiB. The default of 1024 is 1 MiB, and the ceiling of 16384 is 16 MiB.
        MAX_FILE_SIZE_KIB = b.comment("Largest PNG to consider. A real 64x64 skin is a few KiB.")
                .defineInRange("maxFileSizeKiB", DEFAULTS.maxFileSizeKiB(), 16, 16384);
        SHOW_RELOAD_SUMMARY = b.comment("Log one summary line per reload.")
                .define("showReloadSummary", DEFAULTS.showReloadSummary());
        b.pop();

        b.comment("How a Recruit's skin is chosen.").push("selection");
        SELECTION_MODE = b.comment(
                "flat  - every loaded skin is eligible for every Recruit (default)",
                "rules - use config/recruitsskins-rules.toml to sort skins into pools and",
                "        choose between them by unit type, region, faction or weapon.",
                "        The rules file is created on first launch with everything switched",
                "        off, so turning this on without editing it changes nothing.")
                .defineInList("selectionMode", DEFAULTS.selectionMode(), List.of("flat", "rules"));
        // At 20 ticks per second, the ceiling of 6000 ticks is 300 seconds.
        CONTEXT_CHANGE_DELAY_TICKS = b.comment(
                "Rules mode only. How long a Recruit must stay in its new situation before",
                "its skin is allowed to change, in ticks (20 = one second).",
                "0 is immediate. Raise it if units walking a biome border or swapping weapons",
                "mid-fight flicker between two looks. A Recruit seen for the first time is",
                "always immediate, whatever this says.")
                .defineInRange("contextChangeDelayTicks", DEFAULTS.contextChangeDelayTicks(), 0, 6000);
        b.pop();

        b.push("cache");
        // Limited to 256 through 65536 entries.
        MAX_RECRUIT_ASSIGNMENTS = b.comment(
                "How many Recruit-to-skin assignments to remember before evicting the least recently seen.",
                "Purely a lookup cache: selection is deterministic, so an evicted Recruit gets the same skin back.")
                .defineInRange("maxRecruitAssignments", DEFAULTS.maxRecruitAssignments(), 256, 65536);
        b.pop();

        // Runs after the last pop, so every section is closed before the spec is frozen.
        SPEC = b.build();
    }

    private RecruitsSkinsClientConfig() {}

    /**
     * Returns the latest published snapshot, or DEFAULTS if no matching event has arrived yet.
     */
    public static Settings current() {
        return current;
    }

    /** Sets the listener told about each new settings snapshot; null installs a no-op. */
    public static void setChangeListener(Consumer<Settings> listener) {
        // A null listener is replaced with a no-op, which keeps onModConfig free of null checks.
        changeListener = listener == null ? settings -> {} : listener;
    }

    public static void onModConfig(ModConfigEvent event) {
        // Events for any other spec are ignored, so they neither replace the snapshot nor reach
        // the listener.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Arguments are positional in the record's component order. Many neighbours share a type
        // (boolean or int), so swapping two of them would still compile but feed a wrong setting.
        current = new Settings(
                ENABLED.get(),
                SELECTION_SEED.get(),
                RENDER_PLAYER_OUTER_LAYERS.get(),
                ARM_MODEL_DETECTION.get(),
                TeamOverlayMode.parse(TEAM_OVERLAY_MODE.get()).orElse(DEFAULTS.teamOverlayMode()),
                APPLY_BIOME_OVERLAY.get(),
                APPLY_COMPANION_OVERLAY.get(),
                RECURSIVE.get(),
                MAX_SCAN_DEPTH.get(),
                MAX_SKIN_COUNT.get(),
                MAX_FILE_SIZE_KIB.get(),
                SHOW_RELOAD_SUMMARY.get(),
                MAX_RECRUIT_ASSIGNMENTS.get(),
                SELECTION_MODE.get(),
                CONTEXT_CHANGE_DELAY_TICKS.get());
        // Runs after publication, so a listener that calls current() gets the same snapshot it was
        // handed. The listener runs on whichever thread delivers the config event.
        changeListener.accept(current);
    }
}
