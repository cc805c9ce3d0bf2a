/*
 * Intercepts RecruitHumanTeamColorLayer.render at its head and cancels it when ClientSkinService
 * reports that this Recruit's team-colour layer should be suppressed. The layer then draws neither
 * the team colour nor the base cloth for that call.
 */
package com.selradex.recruitsskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.talhanation.recruits.client.render.layer.RecruitHumanTeamColorLayer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops {@code RecruitHumanTeamColorLayer} covering a custom skin. */
@Mixin(RecruitHumanTeamColorLayer.class)
public abstract class RecruitHumanTeamColorLayerMixin {

    /**
     * remap is false because the target method belongs to Recruits and has no game mapping. The
     * descriptor must match render's exact parameter list, six floats included, for the injection
     * to find its target.
     */
    @Inject(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/talhanation/recruits/entities/AbstractRecruitEntity;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void recruitsskins$controlTeamOverlay(PoseStack poseStack, MultiBufferSource buffer, int light,
                                                  AbstractRecruitEntity recruit, float limbSwing,
                                                  float limbSwingAmount, float partialTick, float bob,
                                                  float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The service is consulted afresh for the Recruit being drawn on every render call.
        if (ClientSkinService.get().shouldSuppressTeamLayer(recruit)) {
            // Cancelling at HEAD suppresses the layer's whole body, so it draws neither the team
            // colour nor the generic cloth.
            ci.cancel();
        }
    }
}
