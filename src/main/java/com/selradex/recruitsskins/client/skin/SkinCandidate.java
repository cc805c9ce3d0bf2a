package com.selradex.recruitsskins.client.skin;

import java.nio.file.Path;

/** A deduplicated, size-checked file that may be a skin. */
public record SkinCandidate(String stableKey, Path path, long sizeBytes, PngHeader header) {
}
