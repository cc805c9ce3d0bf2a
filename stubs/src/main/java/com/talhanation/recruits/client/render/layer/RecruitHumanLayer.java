// Stand-in for the shape Recruits' human cloth layers share: the RenderLayer method calls the
// layer's own six-float render, which draws the parent model again with a cloth texture.
package com.talhanation.recruits.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public abstract class RecruitHumanLayer extends RenderLayer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    protected RecruitHumanLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                        float limbSwing, float limbSwingAmount, float partialTick, float bob,
                        float netHeadYaw, float headPitch) {
        render(poseStack, buffer, light, recruit, limbSwing, limbSwingAmount, partialTick, bob, netHeadYaw, headPitch);
    }

    public abstract void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                                float limbSwing, float limbSwingAmount, float partialTick, float bob,
                                float netHeadYaw, float headPitch);

    protected void draw(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit, String texture) {
        m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(new ResourceLocation("recruits", texture))),
                light, LivingEntityRenderer.m_115338_(recruit, 0F), 1F, 1F, 1F, 1F);
    }
}
