// Stand-in for Minecraft's Player: the item in the main hand and system chat messages.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import standin.Game;

public class Player {
    private ItemStack mainHand = ItemStack.EMPTY;

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setItemInHand(ItemStack stack) {
        this.mainHand = stack;
    }

    public void sendSystemMessage(Component message) {
        Game.chat(message);
    }
}
