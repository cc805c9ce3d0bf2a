// Stand-in for Minecraft's SwordItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * No attack damage, unlike Minecraft.
 */
public class SwordItem extends Item {
    public SwordItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
