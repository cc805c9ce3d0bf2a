// Stand-in for Recruits' corpse renderer: it draws a corpse through a dummy unit made from the
// corpse's appearance, made once per appearance and reused.
package com.talhanation.recruits.client.render.corpse;

import com.talhanation.recruits.compat.corpse.RecruitCorpseAppearance;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.scores.Team;

public final class RecruitCorpseClientRenderer {
    private static final Map<RecruitCorpseAppearance.Data, AbstractRecruitEntity> DUMMIES = new HashMap<>();

    private RecruitCorpseClientRenderer() {
    }

    public static AbstractRecruitEntity getOrCreateDummyRecruit(ClientLevel level, RecruitCorpseAppearance.Data data) {
        AbstractRecruitEntity dummy = DUMMIES.get(data);
        if (dummy == null || dummy.m_9236_() != level) {
            dummy = (AbstractRecruitEntity) BuiltInRegistries.f_256780_.m_6612_(data.type()).orElseThrow().m_20615_(level);
            dummy.m_20084_(data.uuid());
            dummy.setTeam(data.team() == null ? null : new Team(data.team()));
            dummy.setColor(data.color());
            dummy.setBiome(data.biome());
            dummy.setVariant(data.variant());
            DUMMIES.put(data, dummy);
        }
        return dummy;
    }
}
