// Stand-in for the renderer Recruits uses when RecruitsLookLikeVillagers is on: a villager look,
// not the human renderer.
package com.talhanation.recruits.client.render;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class RecruitVillagerRenderer extends LivingEntityRenderer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    public RecruitVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(
                new ModelLayerLocation(new ResourceLocation("recruits", "villager"), "main"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractRecruitEntity recruit) {
        return new ResourceLocation("minecraft", "textures/entity/villager/villager.png");
    }
}
