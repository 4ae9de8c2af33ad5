// Stand-in for Jade's block accessor.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor {
    BlockState getBlockState();

    BlockEntity getBlockEntity();

    CompoundTag getServerData();
}
