package com.selradex.recruitsskins.client.render;

import com.selradex.recruitsskins.RecruitsSkins;
import com.selradex.recruitsskins.client.skin.ArmModel;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The classic and slim player models used by the custom-skin rendering, baked from the
 * renderer context's model set.
 */
public final class RecruitSkinModels {
    /**
     * Static, so a slim bake failure is logged at most once across all instances. Classic failures
     * are logged on every bake.
     */
    private static boolean slimBakeFailureLogged;

    private final RecruitPlayerModel classic;
    private final RecruitPlayerModel slim;

    public RecruitSkinModels(EntityRendererProvider.Context context) {
        // Either field is null when its bake failed.
        this.classic = bake(context, ModelLayers.f_171162_, false);
        this.slim = bake(context, ModelLayers.f_171166_, true);
    }

    /**
     * The model matching the pack's arm format.
     *
     * <p>A missing slim model falls back to the classic one. If the classic model failed as well,
     * this returns null.
     */
    @Nullable
    public RecruitPlayerModel forArmModel(ArmModel armModel) {
        // Classic format, or a slim format with no slim model, gets the classic model, which
        // itself may be null.
        if (armModel == ArmModel.SLIM && slim != null) {
            return slim;
        }
        return classic;
    }

    @Nullable
    private static RecruitPlayerModel bake(
            EntityRendererProvider.Context context, ModelLayerLocation layer, boolean slim) {
        try {
            return new RecruitPlayerModel(context.m_174023_(layer), slim);
        } catch (RuntimeException e) {
            if (!slim) {
                RecruitsSkins.LOGGER.warn(
                        "[{}] Could not bake the player model from {}; custom skins will be inactive.",
                        RecruitsSkins.MOD_NAME, layer, e);
            } else if (!slimBakeFailureLogged) {
                slimBakeFailureLogged = true;
                RecruitsSkins.LOGGER.warn(
                        "[{}] Could not bake the slim player model; slim skins will use classic arms.",
                        RecruitsSkins.MOD_NAME, e);
            }
            // Returning null instead of rethrowing lets the models object be built even when a
            // layer cannot be baked.
            return null;
        }
    }
}
