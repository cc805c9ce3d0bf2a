// Stand-in for Minecraft's EntityRendererProvider and its Context: the context bakes model layers
// into part trees (every layer has the humanoid parts; player layers also the outer parts).
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private static final List<String> HUMANOID = List.of(
                "head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg");
        private static final List<String> PLAYER_OUTER = List.of(
                "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants");

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            Map<String, ModelPart> children = new LinkedHashMap<>();
            HUMANOID.forEach(name -> children.put(name, new ModelPart(name, Map.of())));
            if (layer.model().m_135827_().equals("minecraft") && layer.model().m_135815_().startsWith("player")) {
                PLAYER_OUTER.forEach(name -> children.put(name, new ModelPart(name, Map.of())));
            }
            return new ModelPart(layer.model().toString(), children);
        }
    }
}
