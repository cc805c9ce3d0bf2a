// Stand-in for Minecraft's AxeItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * No log stripping, unlike Minecraft.
 */
public class AxeItem extends Item {
    public AxeItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
