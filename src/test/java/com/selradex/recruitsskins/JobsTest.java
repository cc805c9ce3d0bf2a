/*
 * Drives a scripted client through whole player sessions: first start, folder scanning and
 * reloads, skins on units and their layers, rules mode, and config edits during a session. Each
 * test builds its client in a fresh temporary folder and writes skin files and config through it.
 * It then types console and chat lines into a session from start(), or into a one-shot run(). The
 * helpers at the end cut the output into replies to each typed line ("> " prompts) or into a
 * unit's render block, and name the skin a unit wears from its texture-name prefix.
 */
package com.selradex.recruitsskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of issues 2 to 6, done in the stand-in client as a player does them. */
class JobsTest {

    /**
     * Shared command prefix; its trailing space lets a test append a subcommand, and reply() must
     * be given the same full typed text.
     */
    private static final String RS = "/recruitsskins ";
    private static final String CLIENT = "recruitsskins-client.toml";
    private static final String RULES = "recruitsskins-rules.toml";
    /**
     * Line starts as they appear, stripped, inside a unit's render block; line() returns the first
     * line that begins with one of them.
     */
    private static final String TEAM = "layer RecruitHumanTeamColorLayer";
    private static final String BIOME = "layer RecruitHumanBiomeLayer";
    private static final String COMPANION = "layer RecruitHumanCompanionLayer";
    private static final String OUTER = "layer RecruitPlayerSkinOuterLayer";
    /**
     * Model line of a unit drawn with Recruits' own model and texture, which every path that shows
     * no skin must produce.
     */
    private static final String HUMAN = "model recruits:human: drawn recruits:";
    private static final String SLIM = "model minecraft:player_slim (slim arms): drawn ";
    /**
     * Folder of Recruits' own layer textures, used to check that a kept upstream layer still draws
     * its own image.
     */
    private static final String UPSTREAM = "drawn recruits:textures/entity/human/";
    /** The skins the render tests use (see wears). */
    private static final List<String> KEYS = List.of("a.png", "b.png", "c_slim.png", "d.png", "c.png", "big.png",
            "knights/k1.png", "knights/k2.png", "archers/a1.png", "archers/a2.png", "desert/d1.png", "snow/s1.png",
            "m1.png");

    @Test
    void issue2StartAnswersCommands(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        // run() is given all four lines and returns one output string, which reply() later cuts at
        // each prompt.
        String out = client.run(RS + "folder", RS + "status", "/rskins list", RS + "nonsense");
        has(out, "[client] constructed mod recruitsskins");
        // The first start writes the client config with its defaults, checked here as text in the
        // file.
        has(Files.readString(client.config(CLIENT)), "#Master switch", "enabled = true", "selectionSeed = 0",
                "teamOverlayMode = \"TEAM_ONLY\"", "maxFileSizeKiB = 1024", "selectionMode = \"flat\"");
        assertEquals("[chat] Skin folder: " + client.config("recruits_skins").toAbsolutePath() + "\n",
                reply(out, RS + "folder"));
        chat(reply(out, RS + "status"), "Recruits Skins status", "Enabled: yes",
                "Unit types drawn by Recruits' human renderer: 12 of 12");
        // An empty skin folder on first start is reported as no skins, not as an empty page.
        assertEquals("[chat] No skins are loaded.\n", reply(out, "/rskins list"));
        // A raw translation key or the word error in status would mean a message did not resolve.
        assertFalse(out.contains("commands.recruitsskins") || reply(out, RS + "status").contains("error"), out);
        starts(reply(out, RS + "nonsense"), "[chat error] Unknown or incomplete command");
    }

    @Test
    void issue3CatalogScanReloadList(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        // Fifteen names: Knight and knight differ only in case, and slim/folder sits in a
        // subfolder.
        List<String> names = List.of("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "named_slim",
                "slim/folder", "Knight", "knight", "pix");
        // The fourth argument is true only for pix (index 14), the one name with no slim hint that
        // the listing later shows as slim.
        for (int i = 0; i < names.size(); i++) {
            client.skin(names.get(i) + ".png", 64, 64, i == 14, i);
        }
        // Files the cheap header checks reject: 64x32 is the legacy size and 32x32 a wrong size.
        client.skin("legacy.png", 64, 32, false, 16);
        client.skin("small.png", 32, 32, false, 17);
        Path skins = client.config("recruits_skins");
        Files.createFile(skins.resolve("empty.png"));
        Files.writeString(skins.resolve("text.png"), "not a picture");
        // big.png is c1.png padded with zeros to 1025 * 1024 = 1049600 bytes, one KiB over the
        // default 1024 KiB, so it passes the PNG check and fails on size.
        padded(skins.resolve("c1.png"), skins.resolve("big.png"), 1025 * 1024);
        var s = client.start();
        String out = s.type(RS + "list", RS + "list 2", RS + "list 99", RS + "list 0", RS + "status", RS + "folder");
        String warn = "WARN com.selradex.recruitsskins.RecruitsSkins - [Recruits Skins] ";
        // Worked count: 20 files, of which empty, legacy, small, text, big and the second Knight
        // spelling are rejected (6), leaving 14. Three are slim (named_slim, slim/folder, pix), so
        // 11 are classic. Both Knight spellings key to knight.png, and the raw-path tie-break
        // sorts uppercase K first, so Knight.png wins.
        has(out, "Loaded 14 skins (11 classic, 3 slim) from config/recruits_skins; rejected 6; generation 1.",
                warn + "empty.png: file is empty", warn + "legacy.png: legacy 64x32", warn + "small.png: is 32x32",
                warn + "text.png: not a readable PNG", warn + "big.png: 1049600 bytes is larger than the 1024 KiB",
                warn + "knight.png: normalises to \"knight.png\", already claimed by Knight.png");
        // 14 lines are a header, 12 skins and the hint. In key order c1, c10, c2 to c9, knight and
        // named_slim fill page 1, leaving pix and slim/folder for page 2.
        String page1 = reply(out, RS + "list");
        starts(page1, "[chat] Skins, page 1 of 2 (14 in all):\n[chat]   c1.png  [classic]\n");
        has(page1, "[chat]   named_slim.png  [slim]\n[chat] Use");
        assertEquals(14, page1.split("\n").length);
        String page2 = "[chat] Skins, page 2 of 2 (14 in all):\n[chat]   pix.png  [slim]\n"
                + "[chat]   slim/folder.png  [slim]\n[chat] Use /recruitsskins list <page> for another page.\n";
        assertEquals(page2, reply(out, RS + "list 2"));
        // A page past the end shows the last page, while page 0 is an error.
        assertEquals(page2, reply(out, RS + "list 99"));
        starts(reply(out, RS + "list 0"), "[chat error] ");
        String status = reply(out, RS + "status");
        chat(status, "Loaded skins: 14 (11 classic, 3 slim)", "Rejected files: 6", "Catalog generation: 1");
        chat(status, "6 file(s) were rejected:", "  big.png: 1049600 bytes is larger than the 1024 KiB limit");
        chat(status, "  empty.png: file is empty");
        assertEquals("[chat] Skin folder: " + skins.toAbsolutePath() + "\n", reply(out, RS + "folder"));
        assertTrue(Files.isRegularFile(client.config(RULES)));

        // Adding a file and reloading raises the generation by one; rejections stay at 6 because
        // the rejected files are still there.
        client.skin("new1.png", 64, 64, false, 18);
        has(s.type(RS + "reload"), "[chat] Reloading Recruits skins...\n",
                "[chat] Loaded 15 skins (12 classic, 3 slim); rejected 6; generation 2.\n");
        client.skin("new2.png", 64, 64, false, 19);
        // A plain reload line, not the chat command, also rebuilds the catalog, here to generation
        // 3.
        out = s.type("reload", RS + "status");
        has(out, "Loaded 16 skins (13 classic, 3 slim) from config/recruits_skins; rejected 6; generation 3.");
        chat(out, "Loaded skins: 16 (13 classic, 3 slim)", "Rejected files: 6", "Catalog generation: 3");

        // The folder is moved away and a plain file put at its path, so the scan meets a root that
        // is not a readable directory.
        Files.move(skins, dir.resolve("away"));
        Files.writeString(skins, "not a folder");
        out = s.type(RS + "reload", RS + "status", "spawn recruit", "render");
        // A failed scan is not published: generation 3 and its 16 skins stay, and a newly spawned
        // unit is still drawn with a catalog texture.
        has(out, "[chat error] Skin reload was not published; generation 3 stays in use.");
        chat(out, "The last reload could not read the skin folder; the skins loaded before stay in use.");
        chat(out, "Loaded skins: 16 (13 classic, 3 slim)");
        chat(out, "Catalog generation: 3");
        has(model(out, 1), "drawn recruitsskins:dynamic/skins/");
        s.quit();
    }

    @Test
    void issue4UnitsWearTheirSkins(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        // a, b, c_slim and d: b gets the slim flag and c_slim a slim name, so two of the four are
        // slim.
        for (int i = 0; i < 4; i++) {
            client.skin(KEYS.get(i), 64, 64, i == 1, i);
        }
        // Kept as an array so the same units, with the same uuids, can be spawned again in a later
        // session.
        String[] spawn = {spawn(7, "recruit team=red biome=2"), spawn(2, "bowman biome=2"),
                spawn(3, "messenger team=blue biome=2"), spawn(4, "scout biome=2"),
                spawn(5, "captain biome=2")};
        var s = client.start();
        s.type(spawn);
        String r1 = s.type("render");
        // corpse 1 adds a dead body's render block after the living units.
        String r2 = s.type("corpse 1", "render");
        for (int u = 1; u <= 5; u++) {
            String key = wears(r1, u);
            // A unit wearing either slim skin must use the slim player model, any other the
            // classic one, and its outer layer must draw the same skin's texture.
            starts(model(r1, u), key.matches("b.png|c_slim.png")
                    ? SLIM : "model minecraft:player (classic arms): drawn ");
            starts(line(r1, u, OUTER), OUTER + ": drawn " + texture(key));
        }
        // Adding the corpse leaves the living units' blocks unchanged.
        starts(renders(r2), renders(r1));
        assertEquals("a.png", wears(r1, 1));
        starts(model(r1, 5), SLIM);
        // The swapped model draws its own parts, hat included, and the outer layer draws the
        // jacket part.
        has(model(r1, 1), "[head hat body");
        has(line(r1, 1, OUTER), "[jacket ");
        starts(model(r2, "corpse 1"), HUMAN);
        // Under the default TEAM_ONLY a teamed unit keeps the team colour layer and a teamless one
        // skips it; the biome layer is skipped by default; companion units keep their cloth.
        has(line(r1, 1, TEAM), UPSTREAM + "human_team_color_red.png");
        skipped(r1, 2, TEAM);
        skipped(r1, 1, BIOME);
        has(line(r1, 3, COMPANION), UPSTREAM + "companion_cloth.png");
        has(line(r1, 4, COMPANION), UPSTREAM + "companion_cloth.png");

        // Config edits take effect on the next render with no reload command.
        client.set(CLIENT, "teamOverlayMode", "\"OFF\"");
        String r3 = s.type("render");
        skipped(r3, 1, TEAM);
        skipped(r3, 2, TEAM);
        // UPSTREAM draws the team layer for teamless units too, using the base cloth.
        client.set(CLIENT, "teamOverlayMode", "\"UPSTREAM\"");
        client.set(CLIENT, "applyBiomeOverlay", "true");
        client.set(CLIENT, "applyCompanionOverlay", "false");
        client.set(CLIENT, "renderPlayerOuterLayers", "false");
        String r4 = s.type("render");
        has(line(r4, 1, TEAM), UPSTREAM + "human_team_color_red.png");
        has(line(r4, 2, TEAM), UPSTREAM + "human_base_cloth.png");
        has(line(r4, 1, BIOME), UPSTREAM + "biome/");
        skipped(r4, 3, COMPANION);
        // With outer layers off that layer is skipped, but the model keeps its hat part and the
        // unit keeps its skin.
        skipped(r4, 1, OUTER);
        has(model(r4, 1), "[head hat body");
        assertEquals("a.png", wears(r4, 1));

        // Disabled, every unit renders as Recruits would: no catalog texture anywhere, and unit
        // 1's block equals the corpse's block with the name swapped.
        client.set(CLIENT, "enabled", "false");
        String r5 = s.type("render");
        for (int u = 1; u <= 5; u++) {
            starts(model(r5, u), HUMAN);
        }
        assertFalse(r5.contains("recruitsskins:"), r5);
        assertEquals(StandInClient.block(r2, "corpse 1").replace("corpse", "unit"), StandInClient.block(r5, "unit 1"));
        client.set(CLIENT, "enabled", "true");
        // Re-enabled over an empty folder, no unit has a skin to wear, so the render matches the
        // disabled one.
        Path skins = client.config("recruits_skins");
        Files.move(skins, dir.resolve("away"));
        Files.createDirectory(skins);
        s.type("reload");
        assertEquals(renders(r5), renders(s.type("render")));
        s.quit();

        // With the folder restored and a fresh session, the same uuids get the same skins as in
        // r1, so picks do not depend on the session.
        Files.delete(skins);
        Files.move(dir.resolve("away"), skins);
        s = client.start();
        s.type(spawn);
        String r6 = s.type("render");
        // A new seed must move at least one of the five units; all keeping their skins would mean
        // the seed is ignored.
        client.set(CLIENT, "selectionSeed", "12345");
        String r7 = s.type("render");
        int repicked = 0;
        for (int u = 1; u <= 5; u++) {
            assertEquals(wears(r1, u), wears(r6, u));
            repicked += wears(r6, u).equals(wears(r7, u)) ? 0 : 1;
        }
        assertTrue(repicked > 0, r7);
        s.quit();
    }

    @Test
    void issue5RulesMode(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        // Keys 6 to 12: two knights, two archers (archers/a2 gets the slim flag), desert, snow and
        // m1.
        for (int i = 6; i < KEYS.size(); i++) {
            client.skin(KEYS.get(i), 64, 64, i == 9, i);
        }
        var s = client.start();
        // Six recruits: a plain one, a bowman, a teamed one, one of biome variant 0, one with a
        // bow in the off hand, and one standing in snowy plains.
        s.type(spawn(1, "recruit biome=2"), spawn(2, "bowman biome=2"), spawn(3, "recruit biome=2 team=bluefolk"),
                spawn(4, "recruit biome=0"), spawn(5, "recruit biome=2 offhand=minecraft:bow"),
                spawn(6, "recruit biome=2 at=snowy_plains"));
        String flat = s.type("render");
        // With the written template untouched, rules mode renders exactly as flat mode.
        client.set(CLIENT, "selectionMode", "\"rules\"");
        assertEquals(renders(flat), renders(s.type("render")));

        Path rules = client.config(RULES);
        // Enables the template and appends a snow pool, a rule that picks it in snowy plains with
        // the biome layer shown, and seven disabled spare rules. That gives 5 pools and 13 rules,
        // 6 of them enabled.
        String book = Files.readString(rules).replace("enabled = false", "enabled = true")
                + "[pools.snow]\ninclude = [\"snow/**\"]\n[[rules]]\nid = \"in-snow\"\npools = [\"snow\"]\n"
                + "biomeOverlay = \"show\"\nwhen = { currentBiomes = [\"minecraft:snowy_plains\"] }\n";
        for (int i = 1; i <= 7; i++) {
            book += "[[rules]]\nid = \"spare-" + i + "\"\nenabled = false\naction = \"upstream\"\n";
        }
        Files.writeString(rules, book);
        String r = s.type(RS + "reload", "render");
        chat(r, "Rulebook: 5 pool(s), 6 enabled rule(s); 0 error(s), 0 warning(s).");
        // The bowman and the off-hand bow wear archers; the teamed unit wears a knight with its
        // team layer hidden; biome variant 0 wears the desert skin; the unit in snow wears the
        // snow skin with its biome layer drawn.
        starts(wears(r, 2), "archers/");
        starts(wears(r, 3), "knights/");
        skipped(r, 3, TEAM);
        assertEquals("desert/d1.png", wears(r, 4));
        starts(wears(r, 5), "archers/");
        assertEquals("snow/s1.png", wears(r, 6));
        starts(line(r, 6, BIOME), BIOME + ": drawn");
        // look 6 aims at a unit before explain, which lists the unit's inputs, the matched rule
        // with its pool and layer policies, and the rules passed over.
        String explain = s.type("look 6", RS + "explain");
        chat(explain, "Why unit 00000000 looks as it does:", "Selection mode: rules", "Unit type: recruit",
                "Biome variant: plains (texture variant 0)", "Team: -, colour: white",
                "Current biome: minecraft:snowy_plains", "Dimension: minecraft:overworld");
        chat(explain, "Matched rule: in-snow (rule)", "Pool: snow, 1 candidate(s)", "Skin: snow/s1.png [classic]",
                "Team layer: hidden (policy inherit)", "Biome layer: shown (policy show)");
        chat(explain, "5 other rule(s) considered:", "  nobles-upstream  p100  not_matched",
                "  archers  p20  not_matched");
        has(explain, "[chat] Main hand: - [", "weaponless");
        has(s.type("look none", RS + "explain"), "[chat error] Look at a Recruits unit first.");

        // Pool IDs match whatever their case, so Knights and knights print the same page;
        // suggestions list pool IDs in order, filtered by the typed prefix.
        String out = s.type(RS + "rules", RS + "rules list 2", RS + "pools", RS + "pools show knights",
                RS + "pools show Knights", RS + "pools show nosuch", "suggest " + RS + "pools show ",
                "suggest " + RS + "pools show k");
        // Rules are listed in evaluation order, highest priority first, and disabled rules are
        // still listed.
        chat(reply(out, RS + "rules"), "Rules in evaluation order, page 1 of 2 (13 in all):",
                "  nobles-upstream  p100  upstream", "  archers  p20  select archers");
        chat(reply(out, RS + "rules list 2"), "Rules in evaluation order, page 2 of 2 (13 in all):",
                "  spare-7  p0  upstream  (disabled)");
        chat(reply(out, RS + "pools"), "  knights  2 skin(s)");
        String knights = "[chat] Pool knights, page 1 of 1 (2 skins):\n[chat]   knights/k1.png  x1\n"
                + "[chat]   knights/k2.png  x1\n";
        assertEquals(knights, reply(out, RS + "pools show knights"));
        assertEquals(knights, reply(out, RS + "pools show Knights"));
        assertEquals("[chat error] No pool named nosuch.\n", reply(out, RS + "pools show nosuch"));
        assertEquals("[suggest] all archers desert knights snow\n", reply(out, "suggest " + RS + "pools show "));
        assertEquals("[suggest] knights\n", reply(out, "suggest " + RS + "pools show k"));

        // validate only checks the file and applies nothing, which is why the renders below stay
        // equal to r.
        chat(s.type(RS + "rules validate"), "The rulebook is valid: 5 pool(s), 13 rule(s), no problems.");
        // The edited book swaps a rule's pool and replaces a priority line with an unknown key:
        // one warning, no error.
        book = book.replace("[\"archers\"]", "[\"knights\"]");
        Files.writeString(rules, book.replace("priority = 20", "colour = 1"));
        out = s.type(RS + "rules validate", "render");
        chat(out, "The rulebook is valid with 0 error(s) and 1 warning(s):");
        has(out, "colour", "unknown key");
        assertEquals(renders(r), renders(out));
        // A wrong schemaVersion rejects the whole book.
        Files.writeString(rules, book.replace("schemaVersion = 1", "schemaVersion = 2"));
        out = s.type(RS + "rules validate", "render");
        has(reply(out, RS + "rules validate"), "[chat error] The rulebook was rejected; none of it would apply.",
                "schemaVersion");
        assertEquals(renders(r), renders(out));
        // Reloading a rejected book keeps the last working rules, so units look the same.
        out = s.type(RS + "reload", RS + "status", "render");
        chat(out, "The rulebook has errors; the last working rules stay in use.");
        assertEquals(renders(r), renders(out));

        // With a 20-tick delay, unit 1 keeps its skin after taking a bow, while unit 7, spawned
        // already holding one, wears archers at once. After tick 19 unit 1 is unchanged, and one
        // more tick moves it.
        client.set(CLIENT, "contextChangeDelayTicks", "20");
        String before = wears(s.type("render"), 1);
        assertFalse(before.startsWith("archers/"), before);
        out = s.type("edit 1 mainhand=minecraft:bow", spawn(7, "recruit biome=2 mainhand=minecraft:bow"), "render");
        assertEquals(before, wears(out, 1));
        starts(wears(out, 7), "archers/");
        assertEquals(before, wears(s.type("tick 19", "render"), 1));
        starts(wears(s.type("tick", "render"), 1), "archers/");
        s.quit();
    }

    @Test
    void issue6ConfigEditsAndLifecycle(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        for (String key : List.of("a.png", "b.png", "c.png")) {
            // Three skins, each given its first letter's char code as the last argument.
            client.skin(key, 64, 64, false, key.charAt(0));
        }
        // big.png is c.png padded to 17 KiB: accepted under the default limit, rejected once the
        // limit drops to 16 KiB.
        padded(client.config("recruits_skins/c.png"), client.config("recruits_skins/big.png"), 17 * 1024);
        // A custom rulebook: one pool of every PNG and one rule that draws axe-holding units
        // upstream.
        Files.writeString(client.config(RULES), "schemaVersion = 1\n[pools.all]\ninclude = [\"**/*.png\"]\n"
                + "[[rules]]\nid = \"axemen\"\naction = \"upstream\"\nwhen = { weaponCategories = [\"axe\"] }\n");
        var s = client.start();
        s.type(spawn(1, "recruit biome=2"), spawn(2, "recruit biome=2 mainhand=minecraft:iron_axe"),
                spawn(3, "bowman biome=2"), spawn(4, "scout biome=2"));
        String out = s.type("render", RS + "status");
        chat(out, "Loaded skins: 4 (4 classic, 0 slim)", "Rejected files: 0", "Catalog generation: 1");
        // Flat mode does not use the axe rule, so unit 2 still wears a catalog skin.
        has(model(out, 2), "recruitsskins:dynamic/skins/");

        // Edits that change loading reload the catalog by themselves, each raising the generation.
        // 17 KiB is over the new 16 KiB limit, so big.png is rejected at generation 2; forcing
        // slim arms gives 3 slim at generation 3.
        client.set(CLIENT, "maxFileSizeKiB", "16");
        out = s.type(RS + "status");
        chat(out, "Loaded skins: 3 (3 classic, 0 slim)", "Rejected files: 1", "Catalog generation: 2");
        client.set(CLIENT, "armModelDetection", "\"slim\"");
        out = s.type(RS + "status", "render");
        chat(out, "Loaded skins: 3 (0 classic, 3 slim)", "Rejected files: 1", "Catalog generation: 3");
        starts(model(out, 1), SLIM);
        // The seed changes picks but not the catalog, so the generation stays 3.
        client.set(CLIENT, "selectionSeed", "777");
        String seeded = s.type("render", RS + "status");
        chat(seeded, "Catalog generation: 3", "Selection seed: 777");
        int repicked = 0;
        for (int u = 1; u <= 4; u++) {
            repicked += wears(out, u).equals(wears(seeded, u)) ? 0 : 1;
        }
        assertTrue(repicked > 0, seeded);
        // Rules mode applies the axe rule to unit 2 without a reload.
        client.set(CLIENT, "selectionMode", "\"rules\"");
        out = s.type("render", RS + "status");
        chat(out, "Catalog generation: 3");
        starts(model(out, 2), HUMAN);
        skipped(out, 1, BIOME);
        client.set(CLIENT, "applyBiomeOverlay", "true");
        starts(line(s.type("render"), 1, BIOME), BIOME + ": drawn");

        // Out-of-range or unknown values fall back to defaults, which status shows and the file
        // gets written back with.
        client.set(CLIENT, "contextChangeDelayTicks", "99999");
        client.set(CLIENT, "teamOverlayMode", "\"PURPLE\"");
        out = s.type(RS + "status");
        has(out, "[chat] Team overlay mode: TEAM_ONLY\n", "[chat] Context change delay: 0 tick(s)\n");
        has(Files.readString(client.config(CLIENT)), "contextChangeDelayTicks = 0", "teamOverlayMode = \"TEAM_ONLY\"");

        // Back at a 20-tick delay, taking an axe keeps the skin for now. After tags, unit 1 draws
        // upstream, and it is still upstream after a stick replaces the axe and unit 3 dies.
        client.set(CLIENT, "contextChangeDelayTicks", "20");
        String skin = wears(s.type("render"), 1);
        assertEquals(skin, wears(s.type("edit 1 mainhand=minecraft:iron_axe", "render"), 1));
        starts(model(s.type("tags", "render"), 1), HUMAN);
        out = s.type("edit 1 mainhand=minecraft:stick", "corpse 3", "render");
        starts(model(out, 1), HUMAN);
        starts(model(out, "corpse 1"), HUMAN);
        // After logout, unit 1 wears its earlier skin again and unit 3 the skin the seeded render
        // gave it, while the corpse stays upstream.
        out = s.type("logout", "corpse 3", "render");
        assertEquals(skin, wears(out, 1));
        assertEquals(wears(seeded, 3), wears(out, 3));
        starts(model(out, "corpse 1"), HUMAN);

        // Turning on Recruits' villager look mid-session only asks for a restart; a new run then
        // reports that no unit type is drawn by the human renderer.
        client.set("recruits-client.toml", "RecruitsLookLikeVillagers", "true");
        has(s.type(RS + "status"), "[chat] RecruitsLookLikeVillagers is now on in Recruits' config; restart the game");
        s.quit();
        chat(client.run(RS + "status"), "Unit types drawn by Recruits' human renderer: 0 of 12",
                "Recruits draws its units as villagers (RecruitsLookLikeVillagers), so no skin can show.");
    }

    private static void has(String out, String... pieces) {
        // Each piece must occur somewhere in the output; a failure shows the missing piece and the
        // whole output.
        Arrays.stream(pieces).forEach(piece -> assertTrue(out.contains(piece), () -> piece + "\nnot in:\n" + out));
    }

    /** Asserts the output holds these chat lines, one after the other. */
    private static void chat(String out, String... lines) {
        // Joining on newline plus prefix makes the lines consecutive: chat(out, "A", "B") looks
        // for "[chat] A\n[chat] B\n".
        has(out, "[chat] " + String.join("\n[chat] ", lines) + "\n");
    }

    private static void starts(String text, String start) {
        assertTrue(text.startsWith(start), () -> start + "\ndoes not start:\n" + text);
    }

    private static void skipped(String out, int unit, String layer) {
        assertEquals(layer + ": skipped", line(out, unit, layer));
    }

    /** The console line that spawns a unit with a fixed uuid ending in n. */
    private static String spawn(int n, String typeAndOptions) {
        // %012d zero-pads to the 12 digits of a uuid's last group: n = 7 gives
        // 00000000-0000-0000-0000-000000000007.
        return String.format("spawn %s uuid=00000000-0000-0000-0000-%012d", typeAndOptions, n);
    }

    /** The start of a skin's texture name: dynamic/skins/ and the first 8 bytes of its key's SHA-256. */
    private static String texture(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // HexFormat writes lower-case hex, so bytes 0 to 7 give 16 characters, then the slash that
        // ends the prefix.
        return "recruitsskins:dynamic/skins/" + HexFormat.of().formatHex(digest, 0, 8) + "/";
    }

    /** Which skin unit n's model is drawn with. */
    private static String wears(String out, int n) throws Exception {
        // Keys are tried in KEYS order and the first whose prefix occurs in the model line wins; a
        // unit drawn upstream matches none and fails.
        for (String key : KEYS) {
            if (model(out, n).contains(texture(key))) {
                return key;
            }
        }
        throw new AssertionError("unit " + n + " wears none of the skins:\n" + out);
    }

    private static String model(String out, Object unit) {
        return line(out, unit, "model ");
    }

    /** The trimmed line that starts with start in the render block of unit N (a number) or of "corpse N". */
    private static String line(String out, Object unit, String start) {
        // An Integer names a living unit; anything else is taken as a full block name such as
        // corpse 1.
        String name = unit instanceof Integer ? "unit " + unit : (String) unit;
        return StandInClient.block(out, name).lines().map(String::strip).filter(l -> l.startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + start + " for " + name + " in:\n" + out));
    }

    /** What the client printed after the typed line, up to the next typed line. */
    private static String reply(String out, String typed) {
        int start = out.indexOf("> " + typed + "\n");
        assertTrue(start >= 0, () -> "no " + typed + " in:\n" + out);
        // Skips the two-character prompt, the typed text and its newline: for "/rskins list" (12
        // characters) start moves 15 past the prompt.
        start += typed.length() + 3;
        // Searching from the typed line's own newline catches a prompt right after it, giving an
        // empty reply; otherwise the reply runs up to and including the newline before the next
        // prompt, or to the end.
        int end = out.indexOf("\n> ", start - 1);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    /** The render blocks of an output, from the first one on, without the typed lines. */
    private static String renders(String out) {
        // Prompt lines are dropped so renders reached by different typed lines compare equal.
        return out.substring(out.indexOf("[render]")).replaceAll("(?m)^> .*\n", "");
    }

    /** A copy of a skin with zero bytes after its end, so it still decodes but is larger. */
    private static void padded(Path skin, Path copy, int size) throws Exception {
        // Arrays.copyOf fills the added bytes with zeros; a size smaller than the file would cut
        // it short instead.
        Files.write(copy, Arrays.copyOf(Files.readAllBytes(skin), size));
    }
}
