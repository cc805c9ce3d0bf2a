// Stand-in for Minecraft's scoreboard Team: its name.
package net.minecraft.world.scores;

public class Team {
    private final String name;

    public Team(String name) {
        this.name = name;
    }

    /** getName */
    public String m_5758_() {
        return name;
    }
}
