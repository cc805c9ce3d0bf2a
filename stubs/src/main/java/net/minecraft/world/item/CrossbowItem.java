// Stand-in for Minecraft's CrossbowItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * Cannot charge or fire, unlike Minecraft.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
