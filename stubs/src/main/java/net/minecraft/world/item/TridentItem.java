// Stand-in for Minecraft's TridentItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * Cannot be thrown, unlike Minecraft.
 */
public class TridentItem extends Item {
    public TridentItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
