/*
 * Pairs a skipped file's relative path with a fixed reason and a free-text detail. Callers either
 * build one directly with custom detail, as texture registration does with the exception text, or
 * use of to copy the reason's stock description.
 */
package com.selradex.recruitsskins.client.skin;

/**
 * One skipped file. Skins with problems are excluded and reported; they are
 * never replaced with an invented fallback.
 */
public record ScanDiagnostic(String relativePath, Reason reason, String detail) {

    /**
     * Each constant's description is only the default detail; a detail passed directly replaces
     * it.
     */
    public enum Reason {
        INVALID_PATH("path cannot be used as a skin key"),
        DUPLICATE_KEY("another file already claims this normalised key"),
        EMPTY_FILE("file is empty"),
        TOO_LARGE("file is larger than the configured limit"),
        NOT_A_PNG("not a readable PNG"),
        LEGACY_DIMENSIONS("legacy 64x32 skins are not supported"),
        WRONG_DIMENSIONS("skins must be exactly 64x64"),
        DECODE_FAILED("image could not be decoded"),
        COUNT_LIMIT("skin count limit reached"),
        TEXTURE_FAILED("texture could not be registered"),
        IO_ERROR("file could not be read");

        private final String description;

        Reason(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    public static ScanDiagnostic of(String relativePath, Reason reason) {
        return new ScanDiagnostic(relativePath, reason, reason.description());
    }

    /**
     * For example, of("a/b.png", EMPTY_FILE).message() gives "a/b.png: file is empty".
     */
    public String message() {
        return relativePath + ": " + detail;
    }
}
