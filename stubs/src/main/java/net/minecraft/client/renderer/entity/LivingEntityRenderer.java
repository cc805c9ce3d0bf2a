// Stand-in for Minecraft's LivingEntityRenderer: draws its current model with the entity's
// texture, then each layer in order. A RenderLog buffer is told which pass is drawing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    protected final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    /** getOverlayCoords */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        // Always 0 here, whereas Minecraft packs the white flash and hurt tint into this value.
        return 0;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (buffer instanceof RenderLog log) {
            log.pass("model " + model.describe());
        }
        // Unlike Minecraft, no pose transforms or setupAnim run before this draw.
        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(m_5478_(entity))), light,
                m_115338_(entity, 0F), 1F, 1F, 1F, 1F);
        for (RenderLayer<T, M> layer : layers) {
            if (buffer instanceof RenderLog log) {
                log.pass("layer " + layer.getClass().getSimpleName());
            }
            layer.m_6494_(poseStack, buffer, light, entity, 0F, 0F, partialTick, entity.f_19797_, 0F, 0F);
        }
        if (buffer instanceof RenderLog log) {
            log.pass(null);
        }
    }

    /** The stand-in client's recording buffer: each pass's draws are listed under its name. */
    public interface RenderLog extends MultiBufferSource {
        void pass(String name);
    }
}
