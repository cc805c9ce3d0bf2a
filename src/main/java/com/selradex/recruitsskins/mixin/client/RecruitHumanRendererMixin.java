package com.selradex.recruitsskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.selradex.recruitsskins.client.render.RecruitPlayerSkinOuterLayer;
import com.selradex.recruitsskins.client.render.RecruitSkinModels;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Puts the chosen skin on {@code RecruitHumanRenderer}: model swap, texture and outer layer. */
@Mixin(RecruitHumanRenderer.class)
public abstract class RecruitHumanRendererMixin {

    /** The classic and slim player models, baked once per renderer from its context. */
    @Unique
    private RecruitSkinModels recruitsskins$models;

    /**
     * remap = false because the target is a Recruits constructor. The outer layer goes after
     * Recruits' own layers, so it draws over their cloth as a player skin's outer layer would.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    @SuppressWarnings("unchecked")
    private void recruitsskins$addSkinLayer(EntityRendererProvider.Context context, CallbackInfo ci) {
        recruitsskins$models = new RecruitSkinModels(context);
        ((LivingEntityRendererAccessor) this).recruitsskins$addLayer(new RecruitPlayerSkinOuterLayer(
                (RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>>) (Object) this));
    }

    /**
     * Binds the recruit and swaps in the player model matching its skin's arms before anything
     * draws. The SRG name is the runtime name, so remap is off.
     */
    @Inject(method = "m_7392_(Lcom/talhanation/recruits/entities/AbstractRecruitEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false)
    private void recruitsskins$beginRender(AbstractRecruitEntity recruit, float yaw, float partialTick,
                                           PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        ClientSkinService.get().beginRender((LivingEntityRendererAccessor) this, recruit, recruitsskins$models);
    }

    /** Puts Recruits' own model back, so the next unit starts from the upstream look. */
    @Inject(method = "m_7392_(Lcom/talhanation/recruits/entities/AbstractRecruitEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), remap = false)
    private void recruitsskins$endRender(AbstractRecruitEntity recruit, float yaw, float partialTick,
                                         PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        ClientSkinService.get().endRender((LivingEntityRendererAccessor) this);
    }

    /** The base model draws with the skin's texture; a recruit without a skin keeps Recruits' own. */
    @Inject(method = "m_5478_(Lcom/talhanation/recruits/entities/AbstractRecruitEntity;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void recruitsskins$skinTexture(AbstractRecruitEntity recruit, CallbackInfoReturnable<ResourceLocation> cir) {
        SkinDescriptor skin = ClientSkinService.get().resolve(recruit);
        if (skin != null) {
            cir.setReturnValue(skin.texture());
        }
    }
}
