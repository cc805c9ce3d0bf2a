package com.selradex.recruitsskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.recruitsskins.client.rules.PreparedRuleBook;
import com.selradex.recruitsskins.client.rules.RuleBookFile;
import com.selradex.recruitsskins.client.rules.RuleBookParser;
import com.selradex.recruitsskins.client.rules.RuleDiagnostic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * The file phase of a reload: scan the skin folder, check and decode each skin, and read the
 * rulebook. Touches no render state, so it runs on any thread; the result goes to
 * {@link SkinCatalogManager#apply} on the render thread.
 *
 * <p>Every rejected file gets one {@link ScanDiagnostic}. Files are visited in stable-key order,
 * so the same folder gives the same catalog, the same rejections and the same count cut-off on
 * every machine.
 */
public final class SkinCatalogPreparer {

    private static final String EXTENSION = ".png";

    private SkinCatalogPreparer() {
    }

    /** A {@code .png} file found by the walk, before any of its bytes are read. */
    private record Found(String relativePath, String stableKey, Path path) {
    }

    /** Scan, decode and read the rulebook. Never throws for a bad file; it reports it instead. */
    public static PreparedCatalog prepare(Path skinRoot, Path ruleBookPath, ScanSettings settings, long requestId) {
        PreparedRuleBook ruleBook = prepareRuleBook(ruleBookPath);
        String rootName = String.valueOf(skinRoot.getFileName());

        // A missing folder is created, so a first launch shows the player where skins go.
        if (!Files.exists(skinRoot)) {
            try {
                Files.createDirectories(skinRoot);
            } catch (IOException e) {
                return PreparedCatalog.failedScan(requestId, ScanSummary.unreadableRoot(new ScanDiagnostic(
                        rootName, ScanDiagnostic.Reason.IO_ERROR, "skin folder could not be created: " + e)), ruleBook);
            }
        }
        if (!Files.isDirectory(skinRoot) || !Files.isReadable(skinRoot)) {
            return PreparedCatalog.failedScan(requestId, ScanSummary.unreadableRoot(new ScanDiagnostic(
                    rootName, ScanDiagnostic.Reason.IO_ERROR, "skin folder is not a readable directory")), ruleBook);
        }

        List<ScanDiagnostic> diagnostics = new ArrayList<>();
        List<Found> found = new ArrayList<>();
        try {
            walk(skinRoot, settings.walkDepth(), found, diagnostics);
        } catch (IOException e) {
            return PreparedCatalog.failedScan(requestId, ScanSummary.unreadableRoot(new ScanDiagnostic(
                    rootName, ScanDiagnostic.Reason.IO_ERROR, "skin folder could not be listed: " + e)), ruleBook);
        }

        // Key order, then the raw path, so which of two clashing files wins never depends on the
        // order the file system lists them in.
        found.sort(Comparator.comparing(Found::stableKey).thenComparing(Found::relativePath));

        List<PreparedSkin> skins = new ArrayList<>();
        int classic = 0;
        int slim = 0;
        Found previous = null;
        for (Found file : found) {
            if (previous != null && previous.stableKey().equals(file.stableKey())) {
                diagnostics.add(new ScanDiagnostic(file.relativePath(), ScanDiagnostic.Reason.DUPLICATE_KEY,
                        "normalises to \"" + file.stableKey() + "\", already claimed by " + previous.relativePath()));
                continue;
            }
            previous = file;

            SkinCandidate candidate = check(file, settings, diagnostics);
            if (candidate == null) {
                continue;
            }
            // Only accepted skins use up the limit, so a broken file never pushes a good one out.
            if (skins.size() >= settings.maxSkinCount()) {
                diagnostics.add(new ScanDiagnostic(file.relativePath(), ScanDiagnostic.Reason.COUNT_LIMIT,
                        "skin count limit of " + settings.maxSkinCount() + " reached"));
                continue;
            }
            PreparedSkin skin = decode(candidate, file.relativePath(), settings, diagnostics);
            if (skin == null) {
                continue;
            }
            skins.add(skin);
            if (skin.armModel() == ArmModel.SLIM) {
                slim++;
            } else {
                classic++;
            }
        }

        ScanSummary summary = new ScanSummary(true, skins.size(), classic, slim, diagnostics.size(), diagnostics);
        return new PreparedCatalog(requestId, skins, summary, ruleBook);
    }

    /**
     * Read the rulebook, writing the template first when no file exists. Reading problems come
     * before the parser's own diagnostics.
     */
    public static PreparedRuleBook prepareRuleBook(Path ruleBookPath) {
        List<RuleDiagnostic> diagnostics = new ArrayList<>();
        try {
            RuleBookFile.ensureExists(ruleBookPath);
        } catch (IOException e) {
            // Not fatal on its own: the read below reports the missing file.
            diagnostics.add(RuleDiagnostic.warning("rulebook", "the template could not be written: " + e));
        }
        RuleBookFile.Read read = RuleBookFile.read(ruleBookPath);
        diagnostics.addAll(read.diagnostics());
        PreparedRuleBook parsed = RuleBookParser.parse(read.document(), read.digest());
        if (diagnostics.isEmpty()) {
            return parsed;
        }
        diagnostics.addAll(parsed.diagnostics());
        return parsed.withDiagnostics(diagnostics);
    }

    // -----------------------------------------------------------------------
    // Walk
    // -----------------------------------------------------------------------

    private static void walk(Path root, int depth, List<Found> found, List<ScanDiagnostic> diagnostics)
            throws IOException {
        // Links are not followed, so a link loop cannot make the walk run forever.
        Files.walkFileTree(root, EnumSet.noneOf(FileVisitOption.class), depth, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // A folder at the depth limit arrives here too, and is not a skin.
                if (attrs.isDirectory()) {
                    return FileVisitResult.CONTINUE;
                }
                String fileName = String.valueOf(file.getFileName());
                if (!fileName.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
                    return FileVisitResult.CONTINUE;
                }
                String relativePath = relativePath(root, file);
                String key = stableKey(relativePath);
                if (key == null) {
                    diagnostics.add(ScanDiagnostic.of(relativePath, ScanDiagnostic.Reason.INVALID_PATH));
                } else {
                    found.add(new Found(relativePath, key, file));
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
                // The root failing means nothing can be listed; a subfolder failing costs only
                // that subfolder.
                if (file.equals(root)) {
                    throw e;
                }
                diagnostics.add(new ScanDiagnostic(relativePath(root, file), ScanDiagnostic.Reason.IO_ERROR,
                        "could not be read: " + e));
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** The path below the root with '/' between segments, as typed on any platform. */
    private static String relativePath(Path root, Path file) {
        Path relative = root.relativize(file);
        StringBuilder joined = new StringBuilder();
        for (Path segment : relative) {
            if (!joined.isEmpty()) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return joined.toString();
    }

    /**
     * The stable key of a relative path: Unicode NFC, lower-cased, {@code .png} kept; or null when
     * a segment could never be matched by a pool pattern (empty, {@code .}, {@code ..}, or holding
     * {@code :}, {@code \} or NUL).
     */
    static String stableKey(String relativePath) {
        // NFC first, so a name stored decomposed (as macOS may) gives the same key everywhere.
        // Patterns are lower-cased when compiled, so the key must be too.
        String key = Normalizer.normalize(relativePath, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
        for (String segment : key.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return null;
            }
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (c == ':' || c == '\\' || c == '\0') {
                    return null;
                }
            }
        }
        return key;
    }

    // -----------------------------------------------------------------------
    // Checks and decoding
    // -----------------------------------------------------------------------

    /**
     * The cheap checks: size and the PNG header. Returns null after recording why the file was
     * rejected.
     */
    private static SkinCandidate check(Found file, ScanSettings settings, List<ScanDiagnostic> diagnostics) {
        String relativePath = file.relativePath();
        try {
            long size = Files.size(file.path());
            if (size == 0) {
                diagnostics.add(ScanDiagnostic.of(relativePath, ScanDiagnostic.Reason.EMPTY_FILE));
                return null;
            }
            if (size > settings.maxFileBytes()) {
                diagnostics.add(new ScanDiagnostic(relativePath, ScanDiagnostic.Reason.TOO_LARGE,
                        size + " bytes is larger than the " + settings.maxFileSizeKiB() + " KiB limit"));
                return null;
            }
            byte[] head;
            // Only the signature and IHDR are read here; the pixels wait until the count is known.
            try (InputStream in = Files.newInputStream(file.path())) {
                head = in.readNBytes(PngHeader.MINIMUM_BYTES);
            }
            PngHeader header = PngHeader.read(head).orElse(null);
            if (header == null) {
                diagnostics.add(ScanDiagnostic.of(relativePath, ScanDiagnostic.Reason.NOT_A_PNG));
                return null;
            }
            if (header.isLegacy64x32()) {
                diagnostics.add(ScanDiagnostic.of(relativePath, ScanDiagnostic.Reason.LEGACY_DIMENSIONS));
                return null;
            }
            if (!header.is64x64()) {
                diagnostics.add(new ScanDiagnostic(relativePath, ScanDiagnostic.Reason.WRONG_DIMENSIONS,
                        "is " + header.dimensions() + "; skins must be exactly 64x64"));
                return null;
            }
            return new SkinCandidate(file.stableKey(), file.path(), size, header);
        } catch (IOException e) {
            diagnostics.add(new ScanDiagnostic(relativePath, ScanDiagnostic.Reason.IO_ERROR,
                    "could not be read: " + e));
            return null;
        }
    }

    /**
     * Read, digest, decode and classify one candidate. Returns null after recording why it
     * failed; an image is never left open on failure.
     */
    private static PreparedSkin decode(SkinCandidate candidate, String relativePath, ScanSettings settings,
                                       List<ScanDiagnostic> diagnostics) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(candidate.path());
        } catch (IOException e) {
            diagnostics.add(new ScanDiagnostic(relativePath, ScanDiagnostic.Reason.IO_ERROR,
                    "could not be read: " + e));
            return null;
        }
        // The whole digest, so a changed file always gets a new texture name.
        String contentSha256 = StableSkinSelector.shortDigest(bytes, 32);

        NativeImage image = null;
        try {
            image = NativeImage.m_85058_(new ByteArrayInputStream(bytes));
            NativeImage decoded = image;
            // The top byte of the game's ABGR pixel is alpha.
            ArmModel armModel = ArmModelDetector.resolve(candidate.stableKey(), settings.armModelDetection(),
                    (x, y) -> decoded.m_84985_(x, y) >>> 24);
            PreparedSkin skin = new PreparedSkin(candidate.stableKey(), contentSha256, armModel, image);
            // The prepared skin owns the image from here on.
            image = null;
            return skin;
        } catch (IOException | RuntimeException e) {
            diagnostics.add(new ScanDiagnostic(relativePath, ScanDiagnostic.Reason.DECODE_FAILED,
                    "image could not be decoded: " + e));
            return null;
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }
}
