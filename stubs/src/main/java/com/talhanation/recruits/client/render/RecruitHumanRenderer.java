// Stand-in for Recruits' human renderer: Recruits' humanoid model with its own texture per
// variant, and its team-colour, biome and companion layers.
package com.talhanation.recruits.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.client.render.layer.RecruitHumanBiomeLayer;
import com.talhanation.recruits.client.render.layer.RecruitHumanCompanionLayer;
import com.talhanation.recruits.client.render.layer.RecruitHumanTeamColorLayer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class RecruitHumanRenderer extends LivingEntityRenderer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    public static final ModelLayerLocation HUMAN = new ModelLayerLocation(new ResourceLocation("recruits", "human"), "main");

    public RecruitHumanRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(HUMAN)), 0.5F);
        addLayer(new RecruitHumanTeamColorLayer(this));
        addLayer(new RecruitHumanBiomeLayer(this));
        addLayer(new RecruitHumanCompanionLayer(this));
    }

    @Override
    public void m_7392_(AbstractRecruitEntity recruit, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int light) {
        super.m_7392_(recruit, yaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(AbstractRecruitEntity recruit) {
        return new ResourceLocation("recruits", "textures/entity/human/human_" + recruit.getVariant() + ".png");
    }
}
