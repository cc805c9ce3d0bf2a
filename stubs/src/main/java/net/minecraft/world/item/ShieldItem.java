// Stand-in for Minecraft's ShieldItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * No blocking use, unlike Minecraft.
 */
public class ShieldItem extends Item {
    public ShieldItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
