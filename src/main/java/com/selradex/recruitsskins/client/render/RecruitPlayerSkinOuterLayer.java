/*
 * Adds a render pass that draws a recruit's resolved custom skin texture over only the outer
 * jacket, sleeve and pants parts of the parent model. Each frame it returns early unless the
 * recruit check passes, ClientSkinService enables outer layers, the service resolves a
 * SkinDescriptor, and the parent model is a RecruitPlayerModel. When all of these hold, it gets a
 * buffer bound to that skin's texture and hands it to the model's outer-only render.
 */
package com.selradex.recruitsskins.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.recruitsskins.client.ClientSkinService;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the outer jacket/sleeve/pants layers of a resolved custom skin, when enabled and the
 * parent model is a {@link RecruitPlayerModel}.
 */
public final class RecruitPlayerSkinOuterLayer
        extends RenderLayer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {

    public RecruitPlayerSkinOuterLayer(
            RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light,
                        AbstractRecruitEntity recruit, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Each early return skips the pass for this frame only, because the method stores nothing
        // between calls.
        if (recruit.m_20145_()) {
            return;
        }
        ClientSkinService service = ClientSkinService.get();
        if (!service.renderPlayerOuterLayers()) {
            return;
        }
        // A null descriptor means no custom skin applies, so nothing extra is drawn over the
        // parent's output.
        SkinDescriptor skin = service.resolve(recruit);
        if (skin == null) {
            return;
        }

        // Only RecruitPlayerModel offers renderOuterOnly, so any other parent model leaves the
        // pass out.
        if (!(m_117386_() instanceof RecruitPlayerModel model)) {
            return;
        }
        // The consumer is bound to the skin's own texture, so the outer parts are drawn from it
        // and not from the parent's texture.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(skin.texture()));
        model.renderOuterOnly(poseStack, consumer, light,
                LivingEntityRenderer.m_115338_(recruit, 0F));
    }
}
