/*
 * Mixin accessor and invoker for LivingEntityRenderer. They let other code read or swap the
 * renderer's model and append layers through its protected addLayer.
 */
package com.selradex.recruitsskins.mixin.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the renderer's model field and its {@code addLayer} method. */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {

    @Accessor("model")
    EntityModel<?> recruitsskins$getModel();

    @Accessor("model")
    void recruitsskins$setModel(EntityModel<?> model);

    /**
     * Passes the layer to the renderer's own addLayer and returns that method's boolean result.
     */
    @Invoker("addLayer")
    boolean recruitsskins$addLayer(RenderLayer<?, ?> layer);
}
