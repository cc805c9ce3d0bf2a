/*
 * Cancels RecruitHumanBiomeLayer.render at its first instruction whenever ClientSkinService
 * reports that this Recruit's biome clothing should be suppressed. The layer then draws nothing
 * for that call, and otherwise runs unchanged.
 */
package com.selradex.recruitsskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.talhanation.recruits.client.render.layer.RecruitHumanBiomeLayer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops {@code RecruitHumanBiomeLayer} covering a custom skin. */
@Mixin(RecruitHumanBiomeLayer.class)
public abstract class RecruitHumanBiomeLayerMixin {

    /**
     * remap is false because the target is a Recruits method, not a Minecraft one, so no game
     * mapping applies. The descriptor must match render's exact parameter list, including all six
     * floats, for the injection to find its target.
     */
    @Inject(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/talhanation/recruits/entities/AbstractRecruitEntity;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void recruitsskins$controlBiomeOverlay(PoseStack poseStack, MultiBufferSource buffer, int light,
                                                   AbstractRecruitEntity recruit, float limbSwing,
                                                   float limbSwingAmount, float partialTick, float bob,
                                                   float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The decision is requested on every render call for the Recruit being drawn.
        if (ClientSkinService.get().shouldSuppressBiomeLayer(recruit)) {
            // Cancelling at HEAD skips the whole original body, so no part of the biome texture is
            // drawn.
            ci.cancel();
        }
    }
}
