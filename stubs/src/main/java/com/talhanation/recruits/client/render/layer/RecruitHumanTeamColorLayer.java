// Stand-in for Recruits' RecruitHumanTeamColorLayer: draws the team colour on a teamed unit and
// the generic base cloth on everyone else.
package com.talhanation.recruits.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;

public class RecruitHumanTeamColorLayer extends RecruitHumanLayer {
    public RecruitHumanTeamColorLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                       float limbSwing, float limbSwingAmount, float partialTick, float bob,
                       float netHeadYaw, float headPitch) {
        String texture = recruit.m_5647_() != null
                ? "textures/entity/human/human_team_color_" + recruit.m_5647_().m_5758_() + ".png"
                : "textures/entity/human/human_base_cloth.png";
        draw(poseStack, buffer, light, recruit, texture);
    }
}
