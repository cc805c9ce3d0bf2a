// Stand-in for Recruits' RecruitHumanCompanionLayer: draws the companion cloth over the parent
// model, on companion unit types only.
package com.talhanation.recruits.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.core.registries.BuiltInRegistries;

public class RecruitHumanCompanionLayer extends RecruitHumanLayer {
    private static final Set<String> COMPANIONS = Set.of("messenger", "scout", "patrol_leader", "captain");

    public RecruitHumanCompanionLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                       float limbSwing, float limbSwingAmount, float partialTick, float bob,
                       float netHeadYaw, float headPitch) {
        if (!COMPANIONS.contains(BuiltInRegistries.f_256780_.m_7981_(recruit.m_6095_()).m_135815_())) {
            return;
        }
        draw(poseStack, buffer, light, recruit, "textures/entity/human/companion_cloth.png");
    }
}
