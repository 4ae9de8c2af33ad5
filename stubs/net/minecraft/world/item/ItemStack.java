// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    public boolean isEmpty() {
        // Minecraft also counts air or a zero count as empty.
        return item == null;
    }

    public Item getItem() {
        return item;
    }
}
