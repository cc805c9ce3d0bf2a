package com.selradex.recruitsskins.client.skin;

import net.minecraft.resources.ResourceLocation;

/**
 * A published skin: its key, the hash selection reads, its content digest, its arm model and the
 * registered texture. Immutable, so any thread may hold it.
 *
 * @param stableKey       the lower-cased, '/'-separated path under the skin folder, {@code .png} kept
 * @param selectionHash64 {@link StableSkinSelector#selectionHash64} of the key
 * @param contentSha256   hex SHA-256 of the file's bytes
 * @param armModel        classic or slim arms
 * @param texture         where the texture manager holds the decoded image
 */
public record SkinDescriptor(
        String stableKey,
        long selectionHash64,
        String contentSha256,
        ArmModel armModel,
        ResourceLocation texture
) implements StableSkinSelector.Candidate {
}
