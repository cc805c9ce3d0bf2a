/*
 * Mixin accessor that exposes EntityRenderDispatcher's private renderers field, a map from each
 * entity type to its renderer.
 */
package com.selradex.recruitsskins.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the dispatcher's renderer table. */
@Mixin(EntityRenderDispatcher.class)
public interface EntityRenderDispatcherAccessor {

    /**
     * The generated getter returns the field's own map object, not a copy.
     */
    @Accessor("renderers")
    Map<EntityType<?>, EntityRenderer<?>> recruitsskins$getRenderers();
}
