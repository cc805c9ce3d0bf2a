// Stand-in for Recruits' RecruitHumanCompanionLayer: draws the companion cloth over the parent
// model, on companion unit types only. The RenderLayer method calls Recruits' own six-float render.
package com.talhanation.recruits.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class RecruitHumanCompanionLayer extends RenderLayer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    private static final Set<String> COMPANIONS = Set.of("messenger", "scout", "patrol_leader", "captain");

    public RecruitHumanCompanionLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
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
        if (!COMPANIONS.contains(BuiltInRegistries.f_256780_.m_7981_(recruit.m_6095_()).m_135815_())) {
            return;
        }
        String texture = "textures/entity/human/companion_cloth.png";
        m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(new ResourceLocation("recruits", texture))),
                light, LivingEntityRenderer.m_115338_(recruit, 0F), 1F, 1F, 1F, 1F);
    }
}
