/*
 * Reports each dummy recruit entity that the corpse renderer returns to the client skin service,
 * leaving the returned value unchanged.
 */
package com.selradex.recruitsskins.mixin.corpse;

import com.selradex.recruitsskins.client.ClientSkinService;
import com.talhanation.recruits.client.render.corpse.RecruitCorpseClientRenderer;
import com.talhanation.recruits.compat.corpse.RecruitCorpseAppearance;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin merges these members into the target renderer class at load time, so this class is never
 * constructed itself.
 */
@Mixin(RecruitCorpseClientRenderer.class)
public abstract class RecruitCorpseClientRendererMixin {

    /**
     * Runs after the target computes its result, so the returned dummy is seen whichever path
     * produced it; it is static to match the target method.
     */
    @Inject(method = "getOrCreateDummyRecruit", at = @At("RETURN"), remap = false)
    private static void recruitsskins$noteCorpseDummy(ClientLevel level, RecruitCorpseAppearance.Data data,
                                                      CallbackInfoReturnable<AbstractRecruitEntity> cir) {
        // Only observes the return value and never replaces it.
        ClientSkinService.get().noteCorpseDummy(cir.getReturnValue());
    }
}
