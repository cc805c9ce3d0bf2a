package com.selradex.recruitsskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.recruitsskins.RecruitsSkins;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

/**
 * A decoded skin before its texture reaches the texture manager — the value handed
 * from the background decode to the render-thread registration.
 *
 * <p>It owns a native image exactly once. {@link #takeImage()} hands it over;
 * if it is never taken, {@link #closeIfUnclaimed()} releases it.
 *
 * <p>Everything here except the image is immutable.
 */
public final class PreparedSkin implements StableSkinSelector.Candidate {

    private final String stableKey;
    private final long selectionHash64;
    private final String contentSha256;
    private final ArmModel armModel;
    private final ResourceLocation texture;
    private NativeImage image;

    /**
     * The key and digest must be non-null, because the hash and the texture name are derived from
     * them here.
     */
    public PreparedSkin(String stableKey, String contentSha256, ArmModel armModel, NativeImage image) {
        this.stableKey = stableKey;
        // Computed once here, so selection reads a stored value instead of rehashing the key.
        this.selectionHash64 = StableSkinSelector.selectionHash64(stableKey);
        this.contentSha256 = contentSha256;
        this.armModel = armModel;
        this.image = image;
        this.texture = textureLocationFor(stableKey, contentSha256);
    }

    /**
     * The texture name, derived from a digest of the key and the first sixteen
     * characters of the content digest, so changed bytes get a new name.
     */
    public static ResourceLocation textureLocationFor(String stableKey, String contentSha256) {
        String keyHash = StableSkinSelector.shortDigest(stableKey.getBytes(StandardCharsets.UTF_8), 8);
        // Math.min lets a digest shorter than sixteen characters pass whole instead of throwing.
        String contentHash = contentSha256.substring(0, Math.min(16, contentSha256.length()));
        // The path is dynamic/skins/<key digest>/<content prefix>. Every version of one key shares
        // a folder, and new bytes get a new leaf.
        return new ResourceLocation(RecruitsSkins.MOD_ID, "dynamic/skins/" + keyHash + "/" + contentHash);
    }

    /** Take ownership of the image. Returns it once; afterwards it is gone. */
    public NativeImage takeImage() {
        // Clearing the field makes closeIfUnclaimed skip a taken image. A second call returns
        // null.
        NativeImage taken = image;
        image = null;
        return taken;
    }

    // Closes the image if it was never taken.
    @SuppressWarnings("resource")
    public void closeIfUnclaimed() {
        if (image != null) {
            image.close();
            // Clearing the field makes a repeated call do nothing.
            image = null;
        }
    }

    /** The descriptor to publish once the texture is registered. */
    public SkinDescriptor toDescriptor() {
        return new SkinDescriptor(stableKey, selectionHash64, contentSha256, armModel, texture);
    }

    @Override
    public String stableKey() {
        return stableKey;
    }

    @Override
    public long selectionHash64() {
        return selectionHash64;
    }

    public String contentSha256() {
        return contentSha256;
    }

    public ArmModel armModel() {
        return armModel;
    }

    public ResourceLocation texture() {
        return texture;
    }
}
