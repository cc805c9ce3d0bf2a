// Stand-in for Recruits' RecruitHumanBiomeLayer: draws the regional clothing of the unit's biome
// variant.
package com.talhanation.recruits.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;

public class RecruitHumanBiomeLayer extends RecruitHumanLayer {
    public RecruitHumanBiomeLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractRecruitEntity recruit,
                       float limbSwing, float limbSwingAmount, float partialTick, float bob,
                       float netHeadYaw, float headPitch) {
        draw(poseStack, buffer, light, recruit, "textures/entity/human/biome/biome_" + recruit.getBiome() + ".png");
    }
}
