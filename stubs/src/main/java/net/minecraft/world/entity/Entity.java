// Stand-in for Minecraft's Entity: type, UUID, level, position, team and invisibility.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    /** tickCount */
    public int f_19797_;
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    /**
     * Starts at y 64; a new Minecraft entity starts at the origin.
     */
    private BlockPos position = new BlockPos(0, 64, 0);
    private Team team;
    private boolean invisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return position;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getTeam */
    public Team m_5647_() {
        // Returns the stored team; Minecraft looks the team up on the level's scoreboard.
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }
}
