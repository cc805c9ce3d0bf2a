// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getTags */
    public Stream<TagKey<Item>> m_204131_() {
        return m_41720_().tags().stream();
    }

    /** Forge's IForgeItemStack.canPerformAction */
    public boolean canPerformAction(ToolAction action) {
        // Forge asks getItem() even for an empty stack, which gives air's false; this stub returns
        // false before asking.
        return !m_41619_() && item.canPerformAction(this, action);
    }
}
