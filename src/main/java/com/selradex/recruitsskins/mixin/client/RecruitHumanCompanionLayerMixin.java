/*
 * Injects at the start of RecruitHumanCompanionLayer.render and cancels the call when
 * ClientSkinService reports that this Recruit's companion cloth should be suppressed. When it is
 * not suppressed, the original layer draws as usual.
 */
package com.selradex.recruitsskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.talhanation.recruits.client.render.layer.RecruitHumanCompanionLayer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops {@code RecruitHumanCompanionLayer} covering a custom skin. */
@Mixin(RecruitHumanCompanionLayer.class)
public abstract class RecruitHumanCompanionLayerMixin {

    /**
     * remap is false because this Recruits method name is outside the game's mappings. The
     * descriptor must stay identical to render's full signature, including the six trailing
     * floats, for the injection to find its target.
     */
    @Inject(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/talhanation/recruits/entities/AbstractRecruitEntity;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void recruitsskins$controlCompanionOverlay(PoseStack poseStack, MultiBufferSource buffer, int light,
                                                       AbstractRecruitEntity recruit, float limbSwing,
                                                       float limbSwingAmount, float partialTick, float bob,
                                                       float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Checked for each Recruit on every render call, with nothing cached in this mixin.
        if (ClientSkinService.get().shouldSuppressCompanionLayer(recruit)) {
            // Cancelling at HEAD skips the original body entirely, so none of the companion cloth
            // reaches the buffer.
            ci.cancel();
        }
    }
}
