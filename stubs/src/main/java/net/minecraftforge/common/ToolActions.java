// Stand-in for Forge's ToolActions: the actions the mod's weapon classifier asks about.
package net.minecraftforge.common;

public final class ToolActions {
    public static final ToolAction SHIELD_BLOCK = new ToolAction("shield_block");
    public static final ToolAction SWORD_SWEEP = new ToolAction("sword_sweep");
    public static final ToolAction AXE_DIG = new ToolAction("axe_dig");

    private ToolActions() {
    }
}
