package com.selradex.recruitsskins.client.skin;

/**
 * The loading settings one scan runs with, taken from the config once so a scan never sees a
 * half-changed config.
 *
 * @param recursive         whether subfolders are scanned
 * @param maxScanDepth      how deep to walk; 1 is the skin folder itself
 * @param maxSkinCount      how many skins may be accepted
 * @param maxFileSizeKiB    the largest file considered, in KiB
 * @param armModelDetection how an unmarked skin's arm model is decided
 */
public record ScanSettings(
        boolean recursive,
        int maxScanDepth,
        int maxSkinCount,
        int maxFileSizeKiB,
        ArmModelDetection armModelDetection
) {

    public static ScanSettings of(boolean recursive, int maxScanDepth, int maxSkinCount,
                                  int maxFileSizeKiB, ArmModelDetection armModelDetection) {
        return new ScanSettings(recursive, maxScanDepth, maxSkinCount, maxFileSizeKiB, armModelDetection);
    }

    /** The walk depth in {@code Files.walkFileTree} terms: 1 visits only the folder's own files. */
    public int walkDepth() {
        // A non-recursive scan reads the folder itself whatever maxScanDepth says.
        return recursive ? Math.max(1, maxScanDepth) : 1;
    }

    /** The size limit in bytes; the long product cannot overflow. */
    public long maxFileBytes() {
        return maxFileSizeKiB * 1024L;
    }
}
