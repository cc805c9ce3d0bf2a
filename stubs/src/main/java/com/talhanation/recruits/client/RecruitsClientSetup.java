// Stand-in for Recruits' own start-up: its 12 human unit types registered under "recruits", its
// client config, and its renderers (villager renderers when RecruitsLookLikeVillagers is on,
// read once, as the renderers are registered).
package com.talhanation.recruits.client;

import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import com.talhanation.recruits.client.render.RecruitVillagerRenderer;
import com.talhanation.recruits.config.RecruitsClientConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class RecruitsClientSetup {
    public static final List<String> UNIT_TYPES = List.of(
            "recruit", "recruit_shieldman", "bowman", "crossbowman", "nomad",
            "horseman", "messenger", "scout", "patrol_leader", "captain",
            "siege_engineer", "villager_noble");

    private RecruitsClientSetup() {
    }

    public static void registerEntityTypes() {
        for (String type : UNIT_TYPES) {
            BuiltInRegistries.f_256780_.register(new ResourceLocation("recruits", type),
                    new EntityType<AbstractRecruitEntity>(AbstractRecruitEntity::new));
        }
    }

    public static void registerConfig() {
        ConfigTracker.INSTANCE.add(new ModConfig(ModConfig.Type.CLIENT, RecruitsClientConfig.CLIENT, "recruits"), event -> { });
    }

    public static void registerRenderers() {
        boolean villagers = RecruitsClientConfig.RecruitsLookLikeVillagers.get();
        EntityRendererProvider<AbstractRecruitEntity> provider = villagers ? RecruitVillagerRenderer::new : RecruitHumanRenderer::new;
        for (String type : UNIT_TYPES) {
            EntityRenderDispatcher.PROVIDERS.put(
                    BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation("recruits", type)).orElseThrow(), provider);
        }
    }
}
