// Stand-in for Recruits' RecruitHumanBiomeLayer: draws the regional clothing of the unit's biome
// variant. The RenderLayer method calls Recruits' own six-float render.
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

public class RecruitHumanBiomeLayer extends RenderLayer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    public RecruitHumanBiomeLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                        float limbSwing, float limbSwingAmount, float partialTick, float bob,
                        float netHeadYaw, float headPitch) {
        render(poseStack, buffer, light, recruit, limbSwing, limbSwingAmount, partialTick, bob, netHeadYaw, headPitch);
    }

    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                       float limbSwing, float limbSwingAmount, float partialTick, float bob,
                       float netHeadYaw, float headPitch) {
        String texture = "textures/entity/human/biome/biome_" + recruit.getBiome() + ".png";
        m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(new ResourceLocation("recruits", texture))),
                light, LivingEntityRenderer.m_115338_(recruit, 0F), 1F, 1F, 1F, 1F);
    }
}
