/*
 * Drives the shared SkinCatalogManager through four reloads against a temporary game directory,
 * each one a prepare() followed by apply(). After each reload it checks whether the result was
 * published, the catalog generation, the rule book's source and pools, and which skin textures are
 * registered. Generations are compared with the value read at the start, because the manager is a
 * singleton whose state outlives one test.
 */
package com.selradex.recruitsskins.client.skin;

import static com.selradex.recruitsskins.client.skin.SkinCatalogPreparerTest.png;
import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.client.rules.BoundRuleBook.Source;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinCatalogManagerTest {

    private static final SkinCatalogManager MANAGER = SkinCatalogManager.get();

    private static List<ResourceLocation> textures() {
        return MANAGER.catalog().skins().stream().map(SkinDescriptor::texture).toList();
    }

    private static void rules(String toml) throws IOException {
        Files.writeString(SkinCatalogManager.ruleBookPath(), toml);
    }

    @Test
    void publishesOnlyTheLatestReadableScanAndKeepsTheLastWorkingRules(@TempDir Path dir) throws IOException {
        // Kept to check which textures the manager has registered.
        TextureManager textureManager = new Minecraft().m_91097_();
        FMLPaths.setGameDir(dir);
        Path skins = SkinCatalogManager.skinRoot();
        Files.createDirectories(skins);
        Files.write(skins.resolve("a.png"), png(64, 64, 0xFF102030));
        Files.write(skins.resolve("b_slim.png"), png(64, 64, 0xFF405060));
        long start = MANAGER.catalog().generation();

        // Schema 2 is unsupported, yet the scan still publishes with degraded rules: an all pool
        // holding both skins and one error.
        rules("schemaVersion = 2\n");
        SkinCatalogManager.ReloadResult degraded = MANAGER.apply(MANAGER.prepare());
        assertTrue(degraded.published());
        assertEquals(start + 1, degraded.generation());
        assertEquals(Source.DEGRADED, MANAGER.ruleBook().source());
        assertEquals(2, MANAGER.ruleBook().pool("all").size());
        assertEquals(1, degraded.rules().errors());
        List<ResourceLocation> first = textures();
        assertEquals(2, first.size());
        first.forEach(texture -> assertTrue(textureManager.isRegistered(texture)));

        rules("schemaVersion = 1\n[pools.slim]\ninclude = ['*_slim.png']\n");
        // Applying a scan after a newer one has been prepared is refused. The generation and rules
        // stay as they were, and takeImage yields nothing for the older scan's skins.
        PreparedCatalog older = MANAGER.prepare();
        PreparedCatalog newer = MANAGER.prepare();
        SkinCatalogManager.ReloadResult superseded = MANAGER.apply(older);
        assertFalse(superseded.published());
        assertEquals(start + 1, MANAGER.catalog().generation());
        assertEquals(Source.DEGRADED, MANAGER.ruleBook().source());
        older.skins().forEach(skin -> assertNull(skin.takeImage()));
        assertTrue(MANAGER.apply(newer).published());
        assertEquals(start + 2, MANAGER.catalog().generation());
        assertEquals(Source.FILE, MANAGER.ruleBook().source());
        assertEquals(List.of("b_slim.png"), MANAGER.ruleBook().pool("slim").stream().map(s -> s.stableKey()).toList());

        // Broken TOML keeps the last good rules, bound to the new scan, so pool slim still exists
        // but is empty once b_slim.png is gone.
        rules("schemaVersion = 1\n[[[ not toml\n");
        Files.delete(skins.resolve("b_slim.png"));
        Files.write(skins.resolve("a.png"), png(64, 64, 0xFF999999));
        SkinCatalogManager.ReloadResult kept = MANAGER.apply(MANAGER.prepare());
        assertTrue(kept.published());
        assertEquals(Source.LAST_KNOWN_GOOD, MANAGER.ruleBook().source());
        assertTrue(MANAGER.ruleBook().pool("slim").isEmpty());
        assertNotNull(MANAGER.ruleBook().definition().pool("slim"));
        assertTrue(MANAGER.ruleBook().diagnostics().stream().anyMatch(d -> d.isError() && d.location().equals("rulebook")));
        // Rewriting a.png and deleting b_slim.png replaces both of the first textures with one new
        // one.
        first.forEach(texture -> assertFalse(textureManager.isRegistered(texture)));
        List<ResourceLocation> second = textures();
        assertEquals(1, second.size());
        assertTrue(textureManager.isRegistered(second.get(0)));

        Files.delete(skins.resolve("a.png"));
        Files.delete(skins);
        // With a file where the folder was, the scan fails. Nothing is published, but the
        // generation still advances and the previous texture stays registered.
        Files.writeString(skins, "not a folder");
        SkinCatalogManager.ReloadResult failed = MANAGER.apply(MANAGER.prepare());
        assertFalse(failed.published());
        assertEquals(start + 3, failed.generation());
        assertFalse(MANAGER.lastSummary().rootReadable());
        assertEquals(second, textures());
        assertTrue(textureManager.isRegistered(second.get(0)));
    }
}
