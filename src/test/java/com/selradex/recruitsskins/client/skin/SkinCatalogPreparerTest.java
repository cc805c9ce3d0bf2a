/*
 * Tests that SkinCatalogPreparer.prepare turns a skins folder into a catalog of accepted skins and
 * a summary listing each rejected file with its reason. Accepted skins are keyed by lower-cased,
 * composed relative path and carry a detected arm model. Each test writes PNGs and other bytes
 * under a JUnit temporary folder through write, runs prepare with chosen recursion, depth and
 * count limits, and turns the result into comparable strings with keys and rejections. The second
 * test covers a non-recursive scan, a root that does not exist yet, and a root that is a plain
 * file.
 */
package com.selradex.recruitsskins.client.skin;

import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.client.rules.PreparedRuleBook;
import com.selradex.recruitsskins.client.rules.SkinRule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinCatalogPreparerTest {

    @TempDir
    Path dir;

    /**
     * Encodes a width by height image filled with one ARGB colour as PNG bytes; in these tests
     * argb 0 (fully transparent) comes out SLIM and opaque colours come out CLASSIC.
     */
    static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Paths resolve under dir/skins, the root that prepare scans, and parent folders are created
     * first so names like sub/x.png can be written.
     */
    private void write(String relative, byte[] bytes) throws IOException {
        Path file = dir.resolve("skins").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    /**
     * Uses request id 5, a size limit of 16 (big.png, at 16*1024+1 bytes, is rejected as
     * TOO_LARGE) and automatic arm detection.
     */
    private PreparedCatalog prepare(boolean recursive, int depth, int count) {
        return SkinCatalogPreparer.prepare(dir.resolve("skins"), dir.resolve("rules.toml"),
                ScanSettings.of(recursive, depth, count, 16, ArmModelDetection.AUTO), 5L);
    }

    /**
     * Each skin as stableKey:armModel in catalog order, so one list assertion checks order, keys
     * and arm models together.
     */
    private static List<String> keys(PreparedCatalog catalog) {
        return catalog.skins().stream().map(s -> s.stableKey() + ":" + s.armModel()).toList();
    }

    /**
     * A set, so only which file got which reason is checked, not the order of the diagnostics.
     */
    private static Set<String> rejections(PreparedCatalog catalog) {
        return catalog.summary().diagnostics().stream().map(d -> d.relativePath() + "=" + d.reason())
                .collect(Collectors.toSet());
    }

    @Test
    void eachBadFileIsRejectedWithItsReasonAndOnlyGoodSkinsCount() throws IOException {
        byte[] opaque = png(64, 64, 0xFF336699);
        write("Good.png", opaque);
        write("sub/Alex_Slim.PNG", opaque);
        // DUP.png and dup.png share the key dup.png; the opaque DUP.png is kept as CLASSIC and
        // dup.png is rejected as DUPLICATE_KEY.
        write("DUP.png", opaque);
        write("dup.png", png(64, 64, 0));
        write("z.png", opaque);
        write("e\u0301.png", png(64, 64, 0));
        // Three levels down: with a depth limit of 2 it is left out with no diagnostic at all, and
        // with 3 it is listed.
        write("deep/er/x.png", opaque);
        // Not a .png, so it is neither accepted nor counted among the rejections.
        write("notes.txt", new byte[]{1});
        write("empty.png", new byte[0]);
        write("legacy.png", png(64, 32, 0xFF000000));
        write("small.png", png(32, 32, 0xFF000000));
        write("text.png", "hello, not an image".getBytes());
        // The first 40 bytes of a real PNG give DECODE_FAILED, while plain text gives NOT_A_PNG.
        write("broken.png", Arrays.copyOf(opaque, 40));
        write("bad\\name.png", opaque);
        byte[] big = Arrays.copyOf(opaque, 16 * 1024 + 1);
        write("big.png", big);

        PreparedCatalog catalog = prepare(true, 2, 3);
        assertEquals(List.of("dup.png:CLASSIC", "good.png:CLASSIC", "sub/alex_slim.png:SLIM"), keys(catalog));
        assertEquals(Set.of("bad\\name.png=INVALID_PATH", "big.png=TOO_LARGE", "broken.png=DECODE_FAILED",
                "dup.png=DUPLICATE_KEY", "empty.png=EMPTY_FILE", "legacy.png=LEGACY_DIMENSIONS",
                "small.png=WRONG_DIMENSIONS", "text.png=NOT_A_PNG", "z.png=COUNT_LIMIT", "e\u0301.png=COUNT_LIMIT"),
                rejections(catalog));
        ScanSummary summary = catalog.summary();
        assertTrue(summary.rootReadable());
        // 3 accepted = 2 classic + 1 slim; the 10 rejected match the ten diagnostics, with
        // notes.txt and the too-deep file excluded.
        assertEquals(List.of(3, 2, 1, 10), List.of(summary.accepted(), summary.classic(), summary.slim(), summary.rejected()));
        assertEquals(5L, catalog.requestId());
        catalog.closeAll();

        // With depth 3 and count 100 no limit is hit, so the deep file and both count-limited
        // files join the list in key order.
        PreparedCatalog unlimited = prepare(true, 3, 100);
        assertEquals(List.of("deep/er/x.png:CLASSIC", "dup.png:CLASSIC", "good.png:CLASSIC",
                "sub/alex_slim.png:SLIM", "z.png:CLASSIC", "\u00e9.png:SLIM"), keys(unlimited));
        unlimited.closeAll();
    }

    @Test
    void rootProblemsAndTheFirstLaunch() throws IOException {
        write("top.png", png(64, 64, 0));
        write("sub/nested.png", png(64, 64, 0));
        // Non-recursive: only files directly in the root are scanned, so sub/nested.png is left
        // out.
        PreparedCatalog flat = prepare(false, 8, 10);
        assertEquals(List.of("top.png:SLIM"), keys(flat));
        flat.closeAll();

        // A missing root is created, reported readable with no rejections, and a rules file is
        // written whose rules are all inactive and whose fallback pool is all.
        Path missing = dir.resolve("new/skins");
        PreparedCatalog first = SkinCatalogPreparer.prepare(missing, dir.resolve("new/rules.toml"),
                ScanSettings.of(true, 8, 10, 16, ArmModelDetection.AUTO), 1L);
        assertTrue(Files.isDirectory(missing));
        assertTrue(first.summary().rootReadable());
        assertEquals(0, first.summary().rejected());
        PreparedRuleBook template = first.ruleBook();
        assertTrue(Files.exists(dir.resolve("new/rules.toml")));
        assertTrue(template.valid());
        assertEquals(0, template.errorCount());
        assertTrue(template.rules().stream().noneMatch(SkinRule::isActive));
        assertEquals("all", template.defaults().fallbackPool());

        // A regular file given as the root is unreadable, yields no skins, and its first
        // diagnostic is IO_ERROR.
        Path notDir = dir.resolve("file");
        Files.writeString(notDir, "x");
        PreparedCatalog failed = SkinCatalogPreparer.prepare(notDir, dir.resolve("rules.toml"),
                ScanSettings.of(true, 8, 10, 16, ArmModelDetection.AUTO), 2L);
        assertFalse(failed.summary().rootReadable());
        assertTrue(failed.skins().isEmpty());
        assertEquals(ScanDiagnostic.Reason.IO_ERROR, failed.summary().diagnostics().get(0).reason());
    }
}
