// Stand-in for Minecraft's Items: air and a few weapons and tools, registered with their tags.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolActions;

public final class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(List.of(), Set.of()));
    /**
     * Only sword sweep; Forge's swords also report SWORD_DIG.
     */
    public static final Item IRON_SWORD = register("iron_sword",
            new SwordItem(tags("swords", "tools"), Set.of(ToolActions.SWORD_SWEEP)));
    /**
     * Only axe digging; Forge's axes also strip, scrape and remove wax.
     */
    public static final Item IRON_AXE = register("iron_axe",
            new AxeItem(tags("axes", "tools"), Set.of(ToolActions.AXE_DIG)));
    public static final Item BOW = register("bow", new BowItem(tags(), Set.of()));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(tags(), Set.of()));
    public static final Item TRIDENT = register("trident", new TridentItem(tags(), Set.of()));
    public static final Item SHIELD = register("shield", new ShieldItem(tags(), Set.of(ToolActions.SHIELD_BLOCK)));
    public static final Item STICK = register("stick", new Item(tags(), Set.of()));
    public static final Item TORCH = register("torch", new Item(tags(), Set.of()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", path), item);
    }

    private static List<TagKey<Item>> tags(String... paths) {
        return Arrays.stream(paths).map(path -> new TagKey<Item>(new ResourceLocation("minecraft", path))).toList();
    }
}
