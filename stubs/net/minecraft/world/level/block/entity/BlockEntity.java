// Stand-in for Minecraft's BlockEntity: saved and loaded through value output and input.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
    }

    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /**
     * Does nothing here; Minecraft marks the chunk for saving.
     */
    public void setChanged() {
    }
}
