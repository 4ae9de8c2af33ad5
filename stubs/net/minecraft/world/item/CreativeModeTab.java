// Stand-in for Minecraft's CreativeModeTab.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;

    private CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public interface Output {
        void accept(ItemLike item);
    }

    public static class Builder {
        private Component displayName;

        public Builder icon(Supplier<ItemStack> icon) {
            // The icon is ignored; Minecraft's tab keeps it to draw the tab.
            return this;
        }

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName);
        }
    }
}
