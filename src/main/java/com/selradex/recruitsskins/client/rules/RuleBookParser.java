/*
 * Turns a rule book that has already been decoded into maps, lists and scalars into a
 * PreparedRuleBook, or into a rejected one that carries only diagnostics. parse checks the schema
 * version, then reads defaults first so the session knows its strictness, then pools, then skin
 * overrides, weapon overrides and rules, which are checked against the pool IDs already built.
 * Each section parser walks its entries and converts fields through shared converters; a converter
 * that fails records an error and returns null, and the section then skips that entry and goes on
 * to the next. One Session gathers the diagnostics and remembers whether any error occurred, and
 * in strict mode that decides rejection.
 */
package com.selradex.recruitsskins.client.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Converts a decoded rule-book {@code Map} into a {@link PreparedRuleBook}.
 *
 * <p>Every repeated element has a maximum count and every string a maximum
 * length, so a small file cannot be made to allocate a large amount while it is
 * being parsed.
 *
 * <h2>Error policy</h2>
 * Unknown keys anywhere in the schema are {@linkplain RuleDiagnostic#error errors}
 * when {@code defaults.strictValidation} is true and warnings otherwise. Malformed
 * values are always errors. With {@code strictValidation = true} a file carrying
 * any error is rejected outright.
 */
public final class RuleBookParser {

    /**
     * Every member is static, so the private constructor only keeps the class from being
     * instantiated.
     */
    private RuleBookParser() {
    }

    /**
     * The book is rejected at once when the root is missing or the schema version is absent or
     * different. Otherwise every section is parsed even after errors, so one pass reports as many
     * problems as it can, and rejection is decided only at the end. sourceDigest is passed
     * unchanged into whichever result is returned.
     */
    public static PreparedRuleBook parse(Map<String, Object> root, String sourceDigest) {
        // A fresh Session for each call: its strict flag starts false and is set once defaults are
        // read, and its error flag gathers errors from all sections.
        Session session = new Session();

        // A null root is how an unreadable file arrives here. There is nothing further to check,
        // so the book is rejected whatever the strictness.
        if (root == null) {
            session.error("rulebook", "file could not be read");
            return PreparedRuleBook.rejected(sourceDigest, session.diagnostics());
        }

        // Values.integer accepts an Integer or a Long that fits in an int, so 1 and 1L both pass.
        // A value such as 1.0, "1" or 3000000000L reads as null and gets the "missing or not a
        // whole number" message.
        Integer schema = Values.integer(root.get("schemaVersion"));
        if (schema == null) {
            session.error("schemaVersion", "missing or not a whole number; expected " + RuleBookLimits.SCHEMA_VERSION);
            return PreparedRuleBook.rejected(sourceDigest, session.diagnostics());
        }
        // Any other version is rejected even in lenient mode, because the rest of the file is read
        // only under this version's layout.
        if (schema != RuleBookLimits.SCHEMA_VERSION) {
            session.error("schemaVersion", "unsupported schema version " + schema
                    + "; this build understands " + RuleBookLimits.SCHEMA_VERSION);
            return PreparedRuleBook.rejected(sourceDigest, session.diagnostics());
        }

        // A defaults or pools section that is not a table is an error, not an absent section.
        for (String section : List.of("defaults", "pools")) {
            // Values.map returns null both for an absent key and for a value that is not a table,
            // so the first test tells the two apart. Either way the section parsers below then get
            // null and fall back to their empty or default result.
            if (root.get(section) != null && Values.map(root.get(section)) == null) {
                session.error(section, "expected a table");
            }
        }
        // Strictness is read from the defaults table, parsed first, because it
        // decides whether any later unknown key is an error or a warning.
        RuleBookDefaults defaults = parseDefaults(Values.map(root.get("defaults")), session);
        // Only this assignment changes the flag, so from here on every unknownKey call in pools,
        // overrides, rules and the top-level check sees the same strictness.
        session.strict = defaults.strictValidation();

        // Pools are built before overrides and rules because both check each pool name they use
        // against this map's key set.
        Map<String, PoolDefinition> pools = parsePools(Values.map(root.get("pools")), session);
        // The built-in "all" pool is added only when the file did not declare it, so a file's own
        // "all" is kept. After this step the map always holds "all", and the fallback-pool check
        // below relies on that.
        if (!pools.containsKey(RuleBookDefaults.ALL_POOL)) {
            // orElseThrow means a failure to compile this fixed pattern would surface as an
            // exception rather than as a diagnostic.
            pools.put(RuleBookDefaults.ALL_POOL, new PoolDefinition(RuleBookDefaults.ALL_POOL,
                    List.of(GlobPattern.compile("**/*.png").orElseThrow()), List.of()));
            session.warn("pools.all", "not declared; using the built-in pool of every loaded skin");
        }

        // skinOverrides, weaponOverrides and rules all go through mapList. A single table is
        // treated as a one-entry list, and a value that is neither a table nor a list becomes one
        // null entry that is reported as "expected a table".
        List<SkinOverride> skinOverrides = parseSkinOverrides(
                Values.mapList(root.get("skinOverrides")), pools.keySet(), session);
        List<WeaponOverride> weaponOverrides = parseWeaponOverrides(
                Values.mapList(root.get("weaponOverrides")), session);
        List<SkinRule> rules = parseRules(
                Values.mapList(root.get("rules")), pools.keySet(), defaults, session);

        // Top-level keys are checked after strictness is known, so in strict mode a misspelt
        // section name such as "rule" rejects the file instead of quietly dropping that section.
        for (String key : root.keySet()) {
            if (!TOP_LEVEL_KEYS.contains(key)) {
                session.unknownKey("", key);
            }
        }

        // Starts as the parsed defaults and is replaced only when the fallback pool does not
        // exist.
        RuleBookDefaults effectiveDefaults = defaults;
        // parseDefaults could only check the fallback pool's syntax. Whether it exists can be
        // checked only now that every pool, including the built-in "all", is known.
        if (!pools.containsKey(defaults.fallbackPool())) {
            session.error("defaults.fallbackPool", "unknown pool \"" + defaults.fallbackPool()
                    + "\"; using \"all\"");
            // The replacement keeps the other three settings and swaps in "all", which is certain
            // to exist by now, so a lenient book still has a fallback it can use.
            effectiveDefaults = new RuleBookDefaults(RuleBookDefaults.ALL_POOL,
                    defaults.noMatch(), defaults.emptyRule(), defaults.strictValidation());
        }

        // In strict mode any error rejects the whole file.
        if (session.strict && session.hasErrors()) {
            return PreparedRuleBook.rejected(sourceDigest, session.diagnostics());
        }
        // In lenient mode errors do not block the book: the section parsers have already dropped
        // the malformed entries, and the errors travel with the warnings in the diagnostics list.
        return PreparedRuleBook.of(schema, sourceDigest, effectiveDefaults,
                pools, skinOverrides, weaponOverrides, rules, session.diagnostics());
    }

    // -----------------------------------------------------------------------
    // Sections
    // -----------------------------------------------------------------------

    private static final Set<String> TOP_LEVEL_KEYS = Set.of(
            "schemaVersion", "defaults", "pools", "skinOverrides", "weaponOverrides", "rules");

    /**
     * Keys accepted inside the defaults table; any other key goes to unknownKey.
     */
    private static final Set<String> DEFAULTS_KEYS = Set.of(
            "fallbackPool", "noMatch", "emptyRule", "strictValidation");

    /**
     * Starts from RuleBookDefaults.DEFAULT and replaces one field at a time, so a malformed field
     * is reported and keeps its default while the valid fields still apply. For example,
     * strictValidation = "yes" gives an error and the default strictness, but a valid noMatch in
     * the same table is still used.
     */
    private static RuleBookDefaults parseDefaults(Map<String, Object> table, Session session) {
        if (table == null) {
            // No usable table here means every default applies. A value that is not a table has
            // already been reported by parse.
            return RuleBookDefaults.DEFAULT;
        }
        RuleBookDefaults base = RuleBookDefaults.DEFAULT;

        String fallbackPool = base.fallbackPool();
        Object rawFallback = table.get("fallbackPool");
        if (rawFallback != null) {
            // The normalized ID is what gets stored, so the later containsKey against pool keys,
            // which parsePools also normalizes, compares like with like.
            Optional<String> id = RuleIds.normalize(Values.string(rawFallback));
            if (id.isEmpty()) {
                session.error("defaults.fallbackPool", "not a valid pool ID; " + RuleIds.syntaxDescription());
            } else {
                fallbackPool = id.get();
            }
        }

        // noMatch uses parseTerminal and lists only fallback or upstream, while emptyRule uses
        // parse and also allows continue. Through enumValue, a bad value is reported but the base
        // default is kept. Rule fields differ: they use strictEnum and drop the whole rule.
        EmptyBehavior noMatch = enumValue(table.get("noMatch"), base.noMatch(), EmptyBehavior::parseTerminal,
                "defaults.noMatch", "fallback or upstream", session);
        EmptyBehavior emptyRule = enumValue(table.get("emptyRule"), base.emptyRule(), EmptyBehavior::parse,
                "defaults.emptyRule", "continue, fallback or upstream", session);

        // Only a real Boolean counts. The text "true" or the number 1 is an error, and the default
        // strictness stays.
        boolean strict = base.strictValidation();
        Object rawStrict = table.get("strictValidation");
        if (rawStrict != null) {
            Boolean value = Values.bool(rawStrict);
            if (value == null) {
                session.error("defaults.strictValidation", "expected true or false");
            } else {
                strict = value;
            }
        }

        for (String key : table.keySet()) {
            if (!DEFAULTS_KEYS.contains(key)) {
                session.unknownKey("defaults", key);
            }
        }

        return new RuleBookDefaults(fallbackPool, noMatch, emptyRule, strict);
    }

    /**
     * Keys accepted inside each pool body.
     */
    private static final Set<String> POOL_KEYS = Set.of("include", "exclude");

    /**
     * The map is returned mutable because parse may still add the built-in "all" pool to it.
     */
    private static Map<String, PoolDefinition> parsePools(Map<String, Object> table, Session session) {
        // A LinkedHashMap, so pool order is the file's order.
        Map<String, PoolDefinition> pools = new LinkedHashMap<>();
        if (table == null) {
            return pools;
        }
        // The count is checked on the raw table before any entry is read. An oversized section
        // therefore gives one error and no pools at all, rather than a partly read set.
        if (table.size() > RuleBookLimits.MAX_POOLS) {
            session.error("pools", table.size() + " pools exceeds the limit of " + RuleBookLimits.MAX_POOLS);
            return pools;
        }

        for (Map.Entry<String, Object> entry : table.entrySet()) {
            String location = "pools." + entry.getKey();
            // The raw key, not the normalized one, goes into the location, so messages point at
            // the spelling used in the file.
            Optional<String> id = RuleIds.normalize(entry.getKey());
            if (id.isEmpty()) {
                session.error(location, "not a valid pool ID; " + RuleIds.syntaxDescription());
                continue;
            }
            // Table keys are already unique, so a duplicate can only come from two different keys
            // that normalize to the same ID. The first in file order is kept and the later one is
            // reported.
            if (pools.containsKey(id.get())) {
                session.error(location, "duplicate pool ID \"" + id.get() + "\"");
                continue;
            }

            Map<String, Object> body = Values.map(entry.getValue());
            if (body == null) {
                session.error(location, "expected a table of include/exclude patterns");
                continue;
            }

            // Both lists are converted before either is checked, so a bad include and a bad
            // exclude are both reported. An absent include or exclude reads as an empty list
            // through strings.
            List<GlobPattern> include = globs(body.get("include"), location + ".include", session);
            List<GlobPattern> exclude = globs(body.get("exclude"), location + ".exclude", session);
            // A pool with a malformed pattern list is dropped entirely, so any later reference to
            // it fails as an unknown pool.
            if (include == null || exclude == null) {
                continue;
            }
            // Unknown keys are only looked for in pools that got this far.
            for (String key : body.keySet()) {
                if (!POOL_KEYS.contains(key)) {
                    session.unknownKey(location, key);
                }
            }

            PoolDefinition pool = new PoolDefinition(id.get(), include, exclude);
            if (pool.isPathEmpty()) {
                // Not an error: a pool fed only by skinOverrides is legitimate.
                session.warn(location, "no include patterns; this pool is empty unless skinOverrides add to it");
            }
            // Stored under the normalized ID, which is the form every later pool reference is
            // normalized to before lookup.
            pools.put(id.get(), pool);
        }
        return pools;
    }

    private static final Set<String> SKIN_OVERRIDE_KEYS = Set.of(
            "patterns", "addToPools", "removeFromPools", "weight", "poolWeights", "exclude");

    /**
     * Each entry's fields are checked in a fixed order, and the first failing field ends the entry
     * with continue. poolWeights is the exception: it reports all of its bad entries before the
     * override is skipped. The loop index i goes into SkinOverride, so each override keeps its
     * position in the file even when earlier entries were skipped.
     */
    private static List<SkinOverride> parseSkinOverrides(List<Map<String, Object>> entries,
                                                         Set<String> knownPools, Session session) {
        List<SkinOverride> overrides = new ArrayList<>();
        if (entries == null) {
            return overrides;
        }
        // Checked on the raw count, before any entry is read, in the same way as pools.
        if (entries.size() > RuleBookLimits.MAX_SKIN_OVERRIDES) {
            session.error("skinOverrides", entries.size() + " entries exceeds the limit of "
                    + RuleBookLimits.MAX_SKIN_OVERRIDES);
            return overrides;
        }

        for (int i = 0; i < entries.size(); i++) {
            String location = "skinOverrides[" + i + "]";
            Map<String, Object> body = entries.get(i);
            if (body == null) {
                session.error(location, "expected a table");
                continue;
            }

            List<GlobPattern> patterns = globs(body.get("patterns"), location + ".patterns", session);
            if (patterns == null) {
                continue;
            }
            // An absent patterns key gives an empty list from strings, so this one check catches
            // both a missing key and an explicit empty list.
            if (patterns.isEmpty()) {
                session.error(location + ".patterns", "at least one pattern is required");
                continue;
            }

            // Names are resolved against knownPools, which by now includes "all". An absent key
            // gives an empty set, and both sets are built before either is checked.
            Set<String> add = poolReferences(body.get("addToPools"), location + ".addToPools", knownPools, session);
            Set<String> remove = poolReferences(body.get("removeFromPools"), location + ".removeFromPools", knownPools, session);
            if (add == null || remove == null) {
                continue;
            }

            // Stays null when the key is absent, so an omitted weight and an explicit number reach
            // SkinOverride as different values.
            Double weight = null;
            if (body.get("weight") != null) {
                weight = weight(body.get("weight"), location + ".weight", session);
                if (weight == null) {
                    continue;
                }
            }

            Map<String, Double> poolWeights = new LinkedHashMap<>();
            Map<String, Object> rawPoolWeights = Values.map(body.get("poolWeights"));
            // Using a flag instead of an immediate continue lets every bad pool name and weight in
            // the table be reported in one pass before the override is dropped.
            boolean poolWeightsValid = true;
            if (body.get("poolWeights") != null && rawPoolWeights == null) {
                session.error(location + ".poolWeights", "expected a table of pool = weight");
                poolWeightsValid = false;
            } else if (rawPoolWeights != null) {
                for (Map.Entry<String, Object> weightEntry : rawPoolWeights.entrySet()) {
                    String weightLocation = location + ".poolWeights." + weightEntry.getKey();
                    Optional<String> poolId = RuleIds.normalize(weightEntry.getKey());
                    // The same test as poolReferences: an ID that does not normalize and one
                    // naming an undeclared pool get the same "unknown pool" message.
                    if (poolId.isEmpty() || !knownPools.contains(poolId.get())) {
                        session.error(weightLocation, "unknown pool \"" + weightEntry.getKey() + "\"");
                        poolWeightsValid = false;
                        continue;
                    }
                    Double value = weight(weightEntry.getValue(), weightLocation, session);
                    if (value == null) {
                        poolWeightsValid = false;
                        continue;
                    }
                    // Keyed by the normalized ID. If two raw keys normalize to the same ID, the
                    // later value replaces the earlier one.
                    poolWeights.put(poolId.get(), value);
                }
            }
            if (!poolWeightsValid) {
                continue;
            }

            // Defaults to false when absent. Only a real Boolean is accepted.
            boolean exclude = false;
            if (body.get("exclude") != null) {
                Boolean value = Values.bool(body.get("exclude"));
                if (value == null) {
                    session.error(location + ".exclude", "expected true or false");
                    continue;
                }
                exclude = value;
            }

            for (String key : body.keySet()) {
                if (!SKIN_OVERRIDE_KEYS.contains(key)) {
                    session.unknownKey(location, key);
                }
            }

            // patterns, add, remove and poolWeights have all been checked at this point; weight
            // may still be null.
            overrides.add(new SkinOverride(i, patterns, add, remove, weight, poolWeights, exclude));
        }
        return overrides;
    }

    private static final Set<String> WEAPON_OVERRIDE_KEYS = Set.of(
            "id", "priority", "items", "addCategories", "removeCategories");

    /**
     * IDs must be unique across this section. priority defaults to 0, and the index i is stored
     * next to it.
     */
    private static List<WeaponOverride> parseWeaponOverrides(List<Map<String, Object>> entries, Session session) {
        List<WeaponOverride> overrides = new ArrayList<>();
        if (entries == null) {
            return overrides;
        }
        if (entries.size() > RuleBookLimits.MAX_WEAPON_OVERRIDES) {
            session.error("weaponOverrides", entries.size() + " entries exceeds the limit of "
                    + RuleBookLimits.MAX_WEAPON_OVERRIDES);
            return overrides;
        }

        // Holds the normalized IDs that passed the ID check. An ID is claimed even if its entry
        // later fails on items or categories, so a later entry using the same ID is still reported
        // as a duplicate.
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            String location = "weaponOverrides[" + i + "]";
            Map<String, Object> body = entries.get(i);
            if (body == null) {
                session.error(location, "expected a table");
                continue;
            }

            Optional<String> id = RuleIds.normalize(Values.string(body.get("id")));
            if (id.isEmpty()) {
                session.error(location + ".id", "missing or invalid; " + RuleIds.syntaxDescription());
                continue;
            }
            // Set.add returns false when the ID is already present, which detects the duplicate
            // and records the ID in one call.
            if (!seen.add(id.get())) {
                session.error(location + ".id", "duplicate weapon override ID \"" + id.get() + "\"");
                continue;
            }

            List<IdSelector> items = selectors(body.get("items"), location + ".items", session);
            if (items == null) {
                continue;
            }
            // As with skin-override patterns, this catches both an absent items key and an empty
            // list.
            if (items.isEmpty()) {
                session.error(location + ".items", "at least one item selector is required");
                continue;
            }

            // Normalized category IDs in file order, without repeats. An absent key gives an empty
            // set.
            Set<String> add = categories(body.get("addCategories"), location + ".addCategories", session);
            Set<String> remove = categories(body.get("removeCategories"), location + ".removeCategories", session);
            if (add == null || remove == null) {
                continue;
            }

            // A Long that does not fit in an int reads as null here and is reported as "expected a
            // whole number".
            int priority = 0;
            if (body.get("priority") != null) {
                Integer value = Values.integer(body.get("priority"));
                if (value == null) {
                    session.error(location + ".priority", "expected a whole number");
                    continue;
                }
                priority = value;
            }

            for (String key : body.keySet()) {
                if (!WEAPON_OVERRIDE_KEYS.contains(key)) {
                    session.unknownKey(location, key);
                }
            }

            // By this point the ID is unique, items is non-empty and both category sets are valid.
            overrides.add(new WeaponOverride(id.get(), priority, i, items, add, remove));
        }
        return overrides;
    }

    /**
     * Keys accepted directly on a rule; the condition keys live under "when".
     */
    private static final Set<String> RULE_KEYS = Set.of(
            "id", "priority", "enabled", "action", "pools", "poolMode", "onEmpty",
            "selectionSalt", "teamOverlay", "biomeOverlay", "companionOverlay", "when");

    /**
     * Both spellings of each aliased field are listed (factions/teams, notFactions/notTeams,
     * hasFaction/hasTeam) because either one is valid. singleSpelling rejects a table that gives
     * both.
     */
    private static final Set<String> WHEN_KEYS = Set.of(
            "unitTypes", "notUnitTypes", "biomeVariants", "notBiomeVariants",
            "variants", "notVariants", "factions", "notFactions", "teams", "notTeams",
            "hasFaction", "hasTeam",
            "unitColors", "notUnitColors", "currentBiomes", "notCurrentBiomes",
            "dimensions", "notDimensions", "mainHand", "notMainHand", "offHand", "notOffHand",
            "weaponCategories", "notWeaponCategories", "weaponHand", "hasShield");

    /**
     * defaults is passed so that a rule without onEmpty takes the book's emptyRule setting.
     */
    private static List<SkinRule> parseRules(List<Map<String, Object>> entries, Set<String> knownPools,
                                             RuleBookDefaults defaults, Session session) {
        List<SkinRule> rules = new ArrayList<>();
        if (entries == null) {
            return rules;
        }
        // The limit is applied to the raw entry count before any rule is read, so an oversized
        // section keeps no rules at all.
        if (entries.size() > RuleBookLimits.MAX_RULES) {
            session.error("rules", entries.size() + " rules exceeds the limit of " + RuleBookLimits.MAX_RULES);
            return rules;
        }

        // The same duplicate policy as weapon overrides: the first rule with an ID claims it, even
        // if that rule is dropped later.
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            String location = "rules[" + i + "]";
            Map<String, Object> body = entries.get(i);
            if (body == null) {
                session.error(location, "expected a table");
                continue;
            }

            Optional<String> id = RuleIds.normalize(Values.string(body.get("id")));
            if (id.isEmpty()) {
                session.error(location + ".id", "missing or invalid; " + RuleIds.syntaxDescription());
                continue;
            }
            // From here on, locations use the rule's ID instead of its index, for example
            // rules.guards.pools rather than rules[3].pools.
            String named = "rules." + id.get();
            if (!seen.add(id.get())) {
                session.error(named, "duplicate rule ID \"" + id.get() + "\"");
                continue;
            }

            int priority = 0;
            if (body.get("priority") != null) {
                Integer value = Values.integer(body.get("priority"));
                if (value == null) {
                    session.error(named + ".priority", "expected a whole number");
                    continue;
                }
                priority = value;
            }

            // A disabled rule is still fully validated, and it is kept in the list with enabled
            // set to false.
            boolean enabled = true;
            if (body.get("enabled") != null) {
                Boolean value = Values.bool(body.get("enabled"));
                if (value == null) {
                    session.error(named + ".enabled", "expected true or false");
                    continue;
                }
                enabled = value;
            }

            // All six enum fields are parsed before any of them is checked, so every bad one is
            // reported in one pass. teamOverlay uses LayerPolicy::parse, whose message adds
            // team_only, while biomeOverlay and companionOverlay use parsePlain.
            SkinRule.Action action = strictEnum(body.get("action"), SkinRule.Action.SELECT, SkinRule.Action::parse,
                    named + ".action", "select or upstream", session);
            SkinRule.PoolMode poolMode = strictEnum(body.get("poolMode"), SkinRule.PoolMode.UNION, SkinRule.PoolMode::parse,
                    named + ".poolMode", "union, intersection or first_non_empty", session);
            EmptyBehavior onEmpty = strictEnum(body.get("onEmpty"), defaults.emptyRule(), EmptyBehavior::parse,
                    named + ".onEmpty", "continue, fallback or upstream", session);
            LayerPolicy teamOverlay = strictEnum(body.get("teamOverlay"), LayerPolicy.INHERIT, LayerPolicy::parse,
                    named + ".teamOverlay", "inherit, show, hide or team_only", session);
            LayerPolicy biomeOverlay = strictEnum(body.get("biomeOverlay"), LayerPolicy.INHERIT, LayerPolicy::parsePlain,
                    named + ".biomeOverlay", "inherit, show or hide", session);
            LayerPolicy companionOverlay = strictEnum(body.get("companionOverlay"), LayerPolicy.INHERIT, LayerPolicy::parsePlain,
                    named + ".companionOverlay", "inherit, show or hide", session);
            // strictEnum returns null only after reporting an error, so a null here means the rule
            // has already been reported and is now dropped.
            if (action == null || poolMode == null || onEmpty == null
                    || teamOverlay == null || biomeOverlay == null || companionOverlay == null) {
                continue;
            }
            LayerPolicies overlays = new LayerPolicies(teamOverlay, biomeOverlay, companionOverlay);

            // An absent pools key gives an empty list, which is allowed only for a rule whose
            // action is not SELECT.
            List<String> pools = rulePools(body.get("pools"), named + ".pools", knownPools, session);
            if (pools == null) {
                continue;
            }
            if (action == SkinRule.Action.SELECT && pools.isEmpty()) {
                session.error(named + ".pools", "a select rule must name at least one pool");
                continue;
            }

            // The empty string stands for no salt when the key is absent.
            String salt = "";
            if (body.get("selectionSalt") != null) {
                String raw = Values.string(body.get("selectionSalt"));
                // The length limit is checked on the raw text before trimming, so surrounding
                // spaces count toward the limit.
                if (raw == null || raw.length() > RuleBookLimits.MAX_SALT_LENGTH) {
                    session.error(named + ".selectionSalt", "expected text of at most "
                            + RuleBookLimits.MAX_SALT_LENGTH + " characters");
                    continue;
                }
                // Only the trimmed text is stored; for example "  a  " is stored as "a".
                salt = raw.trim();
            }

            // A missing when key gives null, and parseCondition turns that into ALWAYS. A when
            // that is present but not a table is an error, never a match-all rule.
            Map<String, Object> whenTable = Values.map(body.get("when"));
            if (body.get("when") != null && whenTable == null) {
                session.error(named + ".when", "expected a table of conditions");
                continue;
            }
            // parseCondition reports its own errors and returns null on any failure, so nothing
            // more needs to be reported here.
            RuleCondition condition = parseCondition(whenTable, named + ".when", session);
            if (condition == null) {
                continue;
            }
            if (condition.isEmpty() && action == SkinRule.Action.SELECT) {
                // An empty `when` is legal but matches every Recruit, so say so.
                session.warn(named + ".when", "no conditions, so this rule matches every Recruit; check for a misspelt key");
            }

            // Unknown rule keys are checked only after every field parsed, so a rule dropped
            // earlier does not also get unknown-key messages.
            for (String key : body.keySet()) {
                if (!RULE_KEYS.contains(key)) {
                    session.unknownKey(named, key);
                }
            }

            // i is the rule's position in the file, stored next to its priority.
            rules.add(new SkinRule(id.get(), priority, i, enabled, action, pools,
                    poolMode, onEmpty, salt, overlays, condition));
        }
        return rules;
    }

    // -----------------------------------------------------------------------
    // when
    // -----------------------------------------------------------------------

    private static RuleCondition parseCondition(Map<String, Object> table, String location, Session session) {
        // Null here means the rule had no when key. parseRules has already turned a value that is
        // not a table into an error, so only absence reaches this branch.
        if (table == null) {
            return RuleCondition.ALWAYS;
        }

        // Two spellings of one field would make a book's meaning depend on which
        // key is read, so the clash is refused outright.
        if (!singleSpelling(table, "factions", "teams", location, session)
                || !singleSpelling(table, "notFactions", "notTeams", location, session)
                || !singleSpelling(table, "hasFaction", "hasTeam", location, session)) {
            // The || chain stops at the first clash, so at most one clash is reported per table,
            // and no field is converted when there is a clash.
            return null;
        }

        // Every converter runs before any result is checked, so all malformed fields in one when
        // table are reported together. Absent keys read as empty collections.
        Set<String> unitTypes = unitTypes(table.get("unitTypes"), location + ".unitTypes", session);
        Set<String> notUnitTypes = unitTypes(table.get("notUnitTypes"), location + ".notUnitTypes", session);
        Set<String> biomeVariants = biomeVariants(table.get("biomeVariants"), location + ".biomeVariants", session);
        Set<String> notBiomeVariants = biomeVariants(table.get("notBiomeVariants"), location + ".notBiomeVariants", session);
        Set<Integer> variants = variantIndices(table.get("variants"), location + ".variants", session);
        Set<Integer> notVariants = variantIndices(table.get("notVariants"), location + ".notVariants", session);

        // singleSpelling has ruled out both spellings being set, so either returns whichever one
        // is present. Diagnostics use the primary name, such as factions, even when the file said
        // teams.
        Object factions = either(table, "factions", "teams");
        Object notFactions = either(table, "notFactions", "notTeams");
        List<GlobPattern> factionPatterns = factionPatterns(factions, location + ".factions", session);
        List<GlobPattern> notFactionPatterns = factionPatterns(notFactions, location + ".notFactions", session);

        Set<String> colors = unitColors(table.get("unitColors"), location + ".unitColors", session);
        Set<String> notColors = unitColors(table.get("notUnitColors"), location + ".notUnitColors", session);
        List<IdSelector> biomes = selectors(table.get("currentBiomes"), location + ".currentBiomes", session);
        List<IdSelector> notBiomes = selectors(table.get("notCurrentBiomes"), location + ".notCurrentBiomes", session);
        List<IdSelector> dimensions = selectors(table.get("dimensions"), location + ".dimensions", session);
        List<IdSelector> notDimensions = selectors(table.get("notDimensions"), location + ".notDimensions", session);
        List<IdSelector> mainHand = selectors(table.get("mainHand"), location + ".mainHand", session);
        List<IdSelector> notMainHand = selectors(table.get("notMainHand"), location + ".notMainHand", session);
        List<IdSelector> offHand = selectors(table.get("offHand"), location + ".offHand", session);
        List<IdSelector> notOffHand = selectors(table.get("notOffHand"), location + ".notOffHand", session);
        Set<String> categories = categories(table.get("weaponCategories"), location + ".weaponCategories", session);
        Set<String> notCategories = categories(table.get("notWeaponCategories"), location + ".notWeaponCategories", session);

        // Any null means a converter has already reported its field, so the whole condition, and
        // with it the rule, is dropped.
        if (unitTypes == null || notUnitTypes == null || biomeVariants == null || notBiomeVariants == null
                || variants == null || notVariants == null || factionPatterns == null || notFactionPatterns == null
                || colors == null || notColors == null
                || biomes == null || notBiomes == null
                || dimensions == null || notDimensions == null
                || mainHand == null || notMainHand == null || offHand == null || notOffHand == null
                || categories == null || notCategories == null) {
            return null;
        }

        // MAIN is the default when weaponHand is absent. A bad value drops the condition.
        RuleCondition.WeaponHand weaponHand = strictEnum(table.get("weaponHand"), RuleCondition.WeaponHand.MAIN,
                RuleCondition.WeaponHand::parse, location + ".weaponHand", "main, off, either or both", session);
        if (weaponHand == null) {
            return null;
        }

        // Null is passed on when the key is absent, so hasFaction has three states: null, true or
        // false. The alias hasTeam is read when hasFaction is missing.
        Boolean hasFaction = null;
        Object rawHasFaction = either(table, "hasFaction", "hasTeam");
        if (rawHasFaction != null) {
            hasFaction = Values.bool(rawHasFaction);
            if (hasFaction == null) {
                session.error(location + ".hasFaction", "expected true or false");
                return null;
            }
        }
        // Three states as with hasFaction: absent is null, and only a real Boolean is accepted.
        Boolean hasShield = null;
        if (table.get("hasShield") != null) {
            hasShield = Values.bool(table.get("hasShield"));
            if (hasShield == null) {
                session.error(location + ".hasShield", "expected true or false");
                return null;
            }
        }

        // Reached only when every field parsed.
        for (String key : table.keySet()) {
            if (!WHEN_KEYS.contains(key)) {
                session.unknownKey(location, key);
            }
        }

        return RuleCondition.builder()
                .unitTypes(unitTypes, notUnitTypes)
                .biomeVariants(biomeVariants, notBiomeVariants)
                .variants(variants, notVariants)
                .factions(factionPatterns, notFactionPatterns).hasFaction(hasFaction)
                .unitColors(colors, notColors)
                .currentBiomes(biomes, notBiomes)
                .dimensions(dimensions, notDimensions)
                .mainHand(mainHand, notMainHand)
                .offHand(offHand, notOffHand)
                .weaponCategories(categories, notCategories)
                .weaponHand(weaponHand)
                .hasShield(hasShield)
                .build();
    }

    /** Reads a field under its primary name, or under its alias when the primary is absent. */
    private static Object either(Map<String, Object> table, String primary, String alias) {
        // Tests for null rather than containsKey, so a key that is present with a null value
        // counts as absent and the alias is read.
        Object value = table.get(primary);
        return value != null ? value : table.get(alias);
    }

    private static boolean singleSpelling(Map<String, Object> table, String primary, String alias,
                                          String location, Session session) {
        // Both keys must be non-null to clash. For example, factions = ["a"] together with teams =
        // ["b"] fails, while either one alone passes.
        if (table.get(primary) != null && table.get(alias) != null) {
            session.error(location + "." + primary, "also given as \"" + alias
                    + "\"; they are two names for one field, so give only one of them");
            return false;
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Converters. All strict: a bad element fails the containing field.
    // -----------------------------------------------------------------------

    private static List<GlobPattern> globs(Object raw, String location, Session session) {
        // A single bad pattern fails the whole list, and the offending text is quoted in the
        // error. The count and length limits have already been applied by strings.
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        List<GlobPattern> compiled = new ArrayList<>(values.size());
        for (String value : values) {
            Optional<GlobPattern> pattern = GlobPattern.compile(value);
            if (pattern.isEmpty()) {
                session.error(location, "\"" + value + "\" is not a safe path pattern; use *, ?, ** and / "
                        + "only, with no absolute path, drive letter or .. segment");
                return null;
            }
            compiled.add(pattern.get());
        }
        return compiled;
    }

    /**
     * As with globs, one bad entry makes the whole field null.
     */
    private static List<IdSelector> selectors(Object raw, String location, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        List<IdSelector> compiled = new ArrayList<>(values.size());
        for (String value : values) {
            Optional<IdSelector> selector = IdSelector.compile(value);
            if (selector.isEmpty()) {
                session.error(location, "\"" + value + "\" is not a valid ID, #tag or wildcard");
                return null;
            }
            compiled.add(selector.get());
        }
        return compiled;
    }

    private static Set<String> categories(Object raw, String location, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        // A LinkedHashSet keeps file order and drops repeats after normalization.
        Set<String> compiled = new LinkedHashSet<>();
        for (String value : values) {
            Optional<String> id = RuleIds.normalize(value);
            if (id.isEmpty()) {
                session.error(location, "\"" + value + "\" is not a valid category ID; "
                        + RuleIds.syntaxDescription());
                return null;
            }
            compiled.add(id.get());
        }
        return compiled;
    }

    /**
     * Normalizes each unit type; an unprefixed type that is not one of Recruits'
     * own is kept but warned about, since only an add-on could supply it.
     */
    private static Set<String> unitTypes(Object raw, String location, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        Set<String> compiled = new LinkedHashSet<>();
        for (String value : values) {
            String type = RecruitVariants.normalizeUnitType(value);
            // A null or empty result from normalizeUnitType fails the whole list rather than
            // skipping that entry.
            if (type == null || type.isEmpty()) {
                session.error(location, "an empty unit type is never matched");
                return null;
            }
            // A type with a namespace is not checked; only unprefixed spellings
            // are compared against Recruits' own unit types.
            if (type.indexOf(':') < 0 && !RecruitVariants.KNOWN_UNIT_TYPES.contains(type)) {
                session.warn(location, "\"" + value + "\" is not one of Recruits' own unit types, "
                        + "so it matches nothing unless an add-on registers it");
            }
            // The normalized form is stored, so spellings that normalize alike become one set
            // entry.
            compiled.add(type);
        }
        return compiled;
    }

    private static Set<String> biomeVariants(Object raw, String location, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        Set<String> compiled = new LinkedHashSet<>();
        for (String value : values) {
            // Trimmed and lower-cased with Locale.ROOT, so the result does not depend on the
            // system locale; a value given as " Foo " is looked up and stored as "foo".
            String variant = value.trim().toLowerCase(Locale.ROOT);
            // Unlike unit types, a value outside the fixed list is an error, and the message lists
            // every accepted value.
            if (!RecruitVariants.BIOME_VARIANTS.contains(variant)) {
                session.error(location, "\"" + value + "\" is not one of Recruits' biome variants: "
                        + String.join(", ", RecruitVariants.BIOME_VARIANTS));
                return null;
            }
            compiled.add(variant);
        }
        return compiled;
    }

    /**
     * scalars lets a whole number through as its text, and unitColorIndex decides whether that
     * text names a colour.
     */
    private static Set<String> unitColors(Object raw, String location, Session session) {
        List<String> values = scalars(raw, location, session);
        if (values == null) {
            return null;
        }
        Set<String> compiled = new LinkedHashSet<>();
        for (String value : values) {
            int index = RecruitVariants.unitColorIndex(value);
            if (index < 0) {
                session.error(location, "\"" + value + "\" is not one of Recruits' unit colours: "
                        + String.join(", ", RecruitVariants.UNIT_COLORS));
                return null;
            }
            // Stores the name from UNIT_COLORS rather than the input, so two spellings that
            // resolve to the same index become one set entry.
            compiled.add(RecruitVariants.UNIT_COLORS.get(index));
        }
        return compiled;
    }

    /**
     * A variant number is an integer from 0 to 19, given either as a whole number
     * or as a range such as {@code "3-7"}, which is expanded into every number it covers.
     */
    private static Set<Integer> variantIndices(Object raw, String location, Session session) {
        List<String> values = scalars(raw, location, session);
        if (values == null) {
            return null;
        }
        Set<Integer> compiled = new LinkedHashSet<>();
        for (String value : values) {
            String text = value.trim();
            // The dash search starts at index 1, so a leading minus sign is not taken as a range
            // separator. "-3" parses as -3 and then fails the range check, while "3-7" splits into
            // 3 and 7.
            int dash = text.indexOf('-', 1);
            int from, to;
            // A non-numeric side such as "3-x", or a Long too large for int that scalars turned
            // into text, throws NumberFormatException and fails the whole list.
            try {
                if (dash < 0) {
                    from = Integer.parseInt(text);
                    to = from;
                } else {
                    from = Integer.parseInt(text.substring(0, dash).trim());
                    to = Integer.parseInt(text.substring(dash + 1).trim());
                }
            } catch (NumberFormatException e) {
                session.error(location, "\"" + value + "\" is not a variant number or range such as 3 or \"3-7\"");
                return null;
            }
            // Also catches reversed ranges: "7-3" has from 7 greater than to 3 and is rejected
            // rather than read as empty.
            if (from < 0 || to > RecruitVariants.MAX_VARIANT || from > to) {
                session.error(location, "\"" + value + "\" is outside Recruits' variant range 0-"
                        + RecruitVariants.MAX_VARIANT);
                return null;
            }
            // The expansion is bounded by MAX_VARIANT. Overlapping entries merge in the set, so
            // "1-4" and "3-5" give 1, 2, 3, 4, 5.
            for (int variant = from; variant <= to; variant++) {
                compiled.add(variant);
            }
        }
        return compiled;
    }

    /**
     * Compiled with the same GlobPattern compiler as pool globs, but the error message is worded
     * for faction names.
     */
    private static List<GlobPattern> factionPatterns(Object raw, String location, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        List<GlobPattern> compiled = new ArrayList<>(values.size());
        for (String value : values) {
            Optional<GlobPattern> pattern = GlobPattern.compile(value);
            if (pattern.isEmpty()) {
                session.error(location, "\"" + value + "\" is not a usable faction name; * and ? are "
                        + "allowed, but / : and \\ are not");
                return null;
            }
            compiled.add(pattern.get());
        }
        return compiled;
    }

    /** Like {@link #strings}, but also accepts whole numbers, converted to text. */
    private static List<String> scalars(Object raw, String location, Session session) {
        // Absent means an empty list, as in strings.
        if (raw == null) {
            return List.of();
        }
        List<Object> values = Values.list(raw);
        if (values == null) {
            session.error(location, "expected a list");
            return null;
        }
        // The same count limit as strings, applied before any element is looked at.
        if (values.size() > RuleBookLimits.MAX_SELECTORS_PER_ENTRY) {
            session.error(location, values.size() + " entries exceeds the limit of "
                    + RuleBookLimits.MAX_SELECTORS_PER_ENTRY);
            return null;
        }
        List<String> texts = new ArrayList<>(values.size());
        for (Object value : values) {
            // Strings get the length limit; Integer and Long values are turned into text without
            // that check. Booleans, decimals such as 3.0 and tables are rejected. No trimming
            // happens here; the callers trim.
            if (value instanceof String text) {
                if (text.length() > RuleBookLimits.MAX_SELECTOR_LENGTH) {
                    session.error(location, "an entry exceeds " + RuleBookLimits.MAX_SELECTOR_LENGTH + " characters");
                    return null;
                }
                texts.add(text);
            } else if (value instanceof Integer || value instanceof Long) {
                texts.add(value.toString());
            } else {
                session.error(location, "expected text or whole numbers");
                return null;
            }
        }
        return texts;
    }

    /**
     * Returns a set, so repeated names collapse in file order. An ID that fails to normalize and
     * an undeclared pool give the same message.
     */
    private static Set<String> poolReferences(Object raw, String location, Set<String> knownPools, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        Set<String> compiled = new LinkedHashSet<>();
        for (String value : values) {
            Optional<String> id = RuleIds.normalize(value);
            if (id.isEmpty() || !knownPools.contains(id.get())) {
                session.error(location, "unknown pool \"" + value + "\"");
                return null;
            }
            compiled.add(id.get());
        }
        return compiled;
    }

    /**
     * Returns a list without repeats, in the order each pool was first named.
     */
    private static List<String> rulePools(Object raw, String location, Set<String> knownPools, Session session) {
        List<String> values = strings(raw, location, session);
        if (values == null) {
            return null;
        }
        // The limit is applied to the raw count before repeats are removed, so ["a", "a"] counts
        // as two.
        if (values.size() > RuleBookLimits.MAX_POOLS_PER_RULE) {
            session.error(location, values.size() + " pools exceeds the per-rule limit of "
                    + RuleBookLimits.MAX_POOLS_PER_RULE);
            return null;
        }
        List<String> compiled = new ArrayList<>(values.size());
        for (String value : values) {
            Optional<String> id = RuleIds.normalize(value);
            if (id.isEmpty() || !knownPools.contains(id.get())) {
                session.error(location, "unknown pool \"" + value + "\"");
                return null;
            }
            // List.contains is a linear scan, which stays cheap because the list is capped by
            // MAX_POOLS_PER_RULE.
            if (!compiled.contains(id.get())) {
                compiled.add(id.get());
            }
        }
        return compiled;
    }

    /**
     * Absent means an empty list, not an error. A value that is not a list, any element that is
     * not a string, too many elements or one over-long element fails the whole field with null.
     * globs, selectors, categories, unitTypes, biomeVariants, factionPatterns, poolReferences and
     * rulePools all build on this, so these limits apply to each of them.
     */
    private static List<String> strings(Object raw, String location, Session session) {
        if (raw == null) {
            return List.of();
        }
        List<Object> values = Values.list(raw);
        if (values == null) {
            session.error(location, "expected a list of strings");
            return null;
        }
        if (values.size() > RuleBookLimits.MAX_SELECTORS_PER_ENTRY) {
            session.error(location, values.size() + " entries exceeds the limit of "
                    + RuleBookLimits.MAX_SELECTORS_PER_ENTRY);
            return null;
        }
        List<String> strings = new ArrayList<>(values.size());
        for (Object value : values) {
            String text = Values.string(value);
            if (text == null) {
                session.error(location, "expected a list of strings");
                return null;
            }
            if (text.length() > RuleBookLimits.MAX_SELECTOR_LENGTH) {
                session.error(location, "an entry is longer than the " + RuleBookLimits.MAX_SELECTOR_LENGTH
                        + " character limit");
                return null;
            }
            strings.add(text);
        }
        return strings;
    }

    /**
     * Integers and Longs are widened, so weight = 2 reads as 2.0.
     */
    private static Double weight(Object raw, String location, Session session) {
        Double value = Values.number(raw);
        // NaN and infinity are rejected first because NaN compares false against both bounds and
        // would otherwise pass the range check.
        if (value == null || value.isNaN() || value.isInfinite()) {
            session.error(location, "expected a finite number between " + RuleBookLimits.MIN_WEIGHT
                    + " and " + RuleBookLimits.MAX_WEIGHT);
            return null;
        }
        if (value < RuleBookLimits.MIN_WEIGHT || value > RuleBookLimits.MAX_WEIGHT) {
            session.error(location, value + " is outside the supported range " + RuleBookLimits.MIN_WEIGHT
                    + " to " + RuleBookLimits.MAX_WEIGHT);
            return null;
        }
        return value;
    }

    /** Absent or invalid reads as the fallback; an invalid value is still reported. */
    private static <T> T enumValue(Object raw, T fallback, EnumParser<T> parser,
                                   String location, String expected, Session session) {
        // Because strictEnum returns null only after reporting an error, this wrapper keeps the
        // report but hands back the fallback.
        T parsed = strictEnum(raw, fallback, parser, location, expected, session);
        return parsed == null ? fallback : parsed;
    }

    /** Returns null on failure, so the caller knows to skip the enclosing rule. */
    private static <T> T strictEnum(Object raw, T fallback, EnumParser<T> parser,
                                    String location, String expected, Session session) {
        // An absent value returns the fallback with no diagnostic.
        if (raw == null) {
            return fallback;
        }
        String text = Values.string(raw);
        // A value that is present but not a string, such as true or 3, is treated the same as an
        // unknown word.
        Optional<T> parsed = text == null ? Optional.empty() : parser.parse(text);
        if (parsed.isEmpty()) {
            session.error(location, "expected one of: " + expected);
            return null;
        }
        return parsed.get();
    }

    /**
     * Lets the existing static parse methods, such as EmptyBehavior::parse, be passed by method
     * reference.
     */
    @FunctionalInterface
    private interface EnumParser<T> {
        Optional<T> parse(String text);
    }

    // -----------------------------------------------------------------------
    // Diagnostics policy
    // -----------------------------------------------------------------------

    /** Collects diagnostics, applying strictness to unknown keys and capping volume. */
    private static final class Session {

        /**
         * Holds diagnostics in the order they were reported, up to RuleBookLimits.MAX_DIAGNOSTICS.
         */
        private final List<RuleDiagnostic> diagnostics = new ArrayList<>();
        /**
         * False until parse sets it from the defaults; only unknownKey reads it.
         */
        private boolean strict;
        /**
         * Set by every error call, even when the cap drops the diagnostic itself, so strict
         * rejection still sees errors past the limit.
         */
        private boolean errored;
        /**
         * Counts diagnostics dropped by the cap; diagnostics() reports this count.
         */
        private int suppressed;

        void error(String location, String message) {
            errored = true;
            add(RuleDiagnostic.error(location, message));
        }

        void warn(String location, String message) {
            add(RuleDiagnostic.warning(location, message));
        }

        /** An unknown key is an error under strict validation and a warning otherwise. */
        void unknownKey(String parent, String key) {
            // Top-level keys pass an empty parent, which gives "rules" rather than ".rules".
            String location = parent.isEmpty() ? key : parent + "." + key;
            if (strict) {
                error(location, "unknown key");
            } else {
                warn(location, "unknown key; ignored");
            }
        }

        boolean hasErrors() {
            return errored;
        }

        /**
         * Without overflow, an unmodifiable copy of the list is returned.
         */
        List<RuleDiagnostic> diagnostics() {
            if (suppressed <= 0) {
                return List.copyOf(diagnostics);
            }
            // With overflow, one summary warning is appended, so the result holds MAX_DIAGNOSTICS
            // + 1 entries; for example, three dropped diagnostics give "3 further problem(s) not
            // listed".
            List<RuleDiagnostic> capped = new ArrayList<>(diagnostics);
            capped.add(RuleDiagnostic.warning("rulebook", suppressed + " further problem(s) not listed"));
            return capped;
        }

        /**
         * Warnings and errors share one cap, in the order they were reported.
         */
        private void add(RuleDiagnostic diagnostic) {
            if (diagnostics.size() >= RuleBookLimits.MAX_DIAGNOSTICS) {
                suppressed++;
                return;
            }
            diagnostics.add(diagnostic);
        }
    }

    // -----------------------------------------------------------------------
    // Value conversion, strict
    // -----------------------------------------------------------------------

    /** Accessors that return {@code null} instead of throwing on a wrong type. */
    private static final class Values {

        /**
         * Only an actual String is returned; numbers and booleans are not turned into text.
         */
        static String string(Object value) {
            return value instanceof String text ? text : null;
        }

        /**
         * Only an actual Boolean is accepted; strings such as "true" return null.
         */
        static Boolean bool(Object value) {
            return value instanceof Boolean flag ? flag : null;
        }

        /** Both Integer and Long are accepted; a Long must fit in an int. */
        static Integer integer(Object value) {
            if (value instanceof Integer number) {
                return number;
            }
            if (value instanceof Long longNumber) {
                // For example, 3000000000L is outside the int range and returns null, which
                // callers report as "expected a whole number".
                return longNumber >= Integer.MIN_VALUE && longNumber <= Integer.MAX_VALUE
                        ? longNumber.intValue() : null;
            }
            return null;
        }

        /**
         * Double, Float, Integer and Long are widened to double; any other type, such as
         * BigDecimal, reads as null.
         */
        static Double number(Object value) {
            if (value instanceof Double doubleNumber) {
                return doubleNumber;
            }
            if (value instanceof Float floatNumber) {
                return floatNumber.doubleValue();
            }
            if (value instanceof Integer intNumber) {
                return intNumber.doubleValue();
            }
            if (value instanceof Long longNumber) {
                return longNumber.doubleValue();
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object value) {
            // The cast is unchecked; each element is still read one by one through the other
            // accessors.
            return value instanceof List<?> list ? (List<Object>) list : null;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> map(Object value) {
            // The cast is unchecked, so keys are used as they come.
            return value instanceof Map<?, ?> map ? (Map<String, Object>) map : null;
        }

        /** Reads a list of tables; a single table is read as a one-element list. */
        static List<Map<String, Object>> mapList(Object value) {
            // Null means the section is absent, and the section parsers treat that as having no
            // entries.
            if (value == null) {
                return null;
            }
            // A single table is accepted as shorthand for a one-entry list.
            Map<String, Object> single = map(value);
            if (single != null) {
                return List.of(single);
            }
            List<Object> list = list(value);
            if (list == null) {
                // Neither a table nor a list: read as one entry that is not a table, so the
                // section reports "expected a table" instead of being taken as absent.
                return Collections.singletonList(null);
            }
            // Each element that is not a table becomes a null entry, which the section parser
            // reports as "expected a table" at its index.
            List<Map<String, Object>> tables = new ArrayList<>(list.size());
            for (Object element : list) {
                tables.add(map(element));
            }
            return tables;
        }
    }
}
