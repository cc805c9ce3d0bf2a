// Stand-in for Minecraft's ProjectileWeaponItem.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/**
 * Concrete here; Minecraft's is abstract.
 */
public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(List<TagKey<Item>> tags, Set<ToolAction> actions) {
        super(tags, actions);
    }
}
