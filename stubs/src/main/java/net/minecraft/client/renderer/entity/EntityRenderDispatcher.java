// Stand-in for Minecraft's EntityRenderDispatcher: on resource reload it makes a renderer for
// each entity type from the registered providers; render hands an entity to its renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** What EntityRenderersEvent.RegisterRenderers collects: providers by entity type. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    /** onResourceManagerReload: new renderers from the providers. */
    public void m_6213_() {
        Map<EntityType<?>, EntityRenderer<?>> made = new HashMap<>();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        PROVIDERS.forEach((type, provider) -> made.put(type, provider.m_174009_(context)));
        renderers = made;
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render */
    public <E extends Entity> void m_114384_(E entity, PoseStack poseStack, MultiBufferSource buffer, int light) {
        m_114382_(entity).m_7392_(entity, 0F, 0F, poseStack, buffer, light);
    }
}
