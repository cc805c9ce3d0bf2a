package com.selradex.recruitsskins.client.skin;

import java.util.Optional;

/**
 * Decides whether a skin is a slim (3px arm) or classic (4px arm) model.
 *
 * <p>The decision is pure: it reads a stable key and answers via an
 * {@link AlphaSampler}, so it owns no image and can be tested with a function.
 * A marker in the key wins; otherwise the detection mode decides.
 *
 * <p>Pixel detection keys on texel regions that only the classic arm layout
 * uses. A skin with them all transparent is treated as slim.
 */
public final class ArmModelDetector {

    private ArmModelDetector() {
    }

    /**
     * Read an arm model marker from the key: a "slim"/"classic" suffix on the base
     * name after "_", "-" or ".", else a "slim"/"classic" directory segment.
     */
    public static Optional<ArmModel> fromMarker(String stableKey) {
        if (stableKey == null || stableKey.isEmpty()) {
            return Optional.empty();
        }

        // Only '/' separates segments. The part after the last '/' is the file name, and a key
        // with no slash is all file name.
        int lastSlash = stableKey.lastIndexOf('/');
        String fileName = lastSlash < 0 ? stableKey : stableKey.substring(lastSlash + 1);
        // Only the last extension is stripped: "a_slim.png" gives "a_slim", and "a.slim.png" gives
        // "a.slim", which the "." separator still matches.
        int dot = fileName.lastIndexOf('.');
        String baseName = dot < 0 ? fileName : fileName.substring(0, dot);

        // A suffix on the base name outranks any directory marker, so "slim/x_classic.png" is
        // classic.
        Optional<ArmModel> suffixed = suffixMarker(baseName);
        if (suffixed.isPresent()) {
            return suffixed;
        }

        String directories = lastSlash < 0 ? "" : stableKey.substring(0, lastSlash);
        if (!directories.isEmpty()) {
            // Directories are checked from the root outward, and the first exact, case-sensitive
            // "slim" or "classic" segment wins; "Slim" or "slimmer" does not count.
            for (String segment : directories.split("/")) {
                if (segment.equals("slim")) {
                    return Optional.of(ArmModel.SLIM);
                }
                if (segment.equals("classic")) {
                    return Optional.of(ArmModel.CLASSIC);
                }
            }
        }

        return Optional.empty();
    }

    private static Optional<ArmModel> suffixMarker(String baseName) {
        String[] separators = {"_", "-", "."};
        for (String separator : separators) {
            // The separator is required, so a base name of "slim" or "myslim" carries no marker.
            if (baseName.endsWith(separator + "slim")) {
                return Optional.of(ArmModel.SLIM);
            }
            if (baseName.endsWith(separator + "classic")) {
                return Optional.of(ArmModel.CLASSIC);
            }
        }
        return Optional.empty();
    }

    /**
     * Detect the arm model from pixel alpha. Returning {@link ArmModel#CLASSIC}
     * means a classic-only region held a visible pixel.
     */
    public static ArmModel detectFromPixels(AlphaSampler alpha) {
        // Returns on the first visible texel; only a sweep that finds every region fully
        // transparent yields SLIM.
        for (int[] region : CLASSIC_ONLY_REGIONS) {
            for (int y = region[1]; y <= region[3]; y++) {
                for (int x = region[0]; x <= region[2]; x++) {
                    if (alpha.alphaAt(x, y) != 0) {
                        return ArmModel.CLASSIC;
                    }
                }
            }
        }
        return ArmModel.SLIM;
    }

    /**
     * Resolve the arm model applied to a Recruit. A filename marker always wins;
     * otherwise the mode decides, with {@code AUTO} probing the pixels.
     */
    public static ArmModel resolve(String stableKey, ArmModelDetection mode, AlphaSampler alpha) {
        Optional<ArmModel> marker = fromMarker(stableKey);
        if (marker.isPresent()) {
            return marker.get();
        }
        // The sampler is consulted only in AUTO mode and only when no marker was found. A null
        // mode throws from the switch.
        return switch (mode) {
            case CLASSIC -> ArmModel.CLASSIC;
            case SLIM -> ArmModel.SLIM;
            case AUTO -> detectFromPixels(alpha);
        };
    }

    /**
     * Inclusive {minX, minY, maxX, maxY} texel regions used only by the classic
     * arm layout; any visible pixel in them marks a skin as classic.
     */
    private static final int[][] CLASSIC_ONLY_REGIONS = {
            {54, 20, 55, 31},
            {50, 16, 51, 19},
            {46, 52, 47, 63},
            {42, 48, 43, 51}
    };

    /** Reads the alpha of the skin texture at a texel coordinate. */
    @FunctionalInterface
    public interface AlphaSampler {
        int alphaAt(int x, int y);
    }
}
