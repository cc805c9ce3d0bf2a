package com.selradex.recruitsskins.client.skin;

import java.util.Locale;
import java.util.Optional;

/** How a skin's arm model is decided when its file name does not say. */
public enum ArmModelDetection {
    /** Honour a "_slim"/"_classic" suffix or folder, else inspect the pixels. */
    AUTO,
    CLASSIC,
    SLIM;

    /** Case-insensitive parse; an unrecognised value yields empty so callers keep their default. */
    public static Optional<ArmModelDetection> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Surrounding whitespace and case are ignored, so " Slim " parses as SLIM. The ROOT locale
        // keeps lowercasing independent of the user's locale.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "auto" -> Optional.of(AUTO);
            case "classic" -> Optional.of(CLASSIC);
            case "slim" -> Optional.of(SLIM);
            default -> Optional.empty();
        };
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
