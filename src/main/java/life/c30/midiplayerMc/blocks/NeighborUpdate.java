/*
 * Intermediate Block subclass whose only override forwards neighborChanged to Block unchanged, so
 * ExtendedNoteBlock's super call ends in the default handling.
 */
package life.c30.midiplayerMc.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jetbrains.annotations.Nullable;

public class NeighborUpdate extends Block {
    public NeighborUpdate(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Passes every argument through without reading or changing any of them. Subclasses can
     * override this and call super to get Block's default behavior.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block sourceBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, sourceBlock, orientation, movedByPiston);
    }
}
