// Stand-in for Minecraft's ChatFormatting: the colours the mod's chat replies use.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, DARK_GRAY, GOLD, GREEN, RED, YELLOW
}
