// Stand-in for Minecraft's BowItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * Shoots no arrows, unlike Minecraft.
 */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
