// Stand-in for Minecraft's Item: its item tags and, as Forge adds, the tool actions it performs.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

public class Item {
    private final List<TagKey<Item>> tags;
    private final Set<ToolAction> actions;

    public Item(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        this.tags = tags;
        this.actions = actions;
    }

    public List<TagKey<Item>> tags() {
        return tags;
    }

    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return actions.contains(action);
    }
}
