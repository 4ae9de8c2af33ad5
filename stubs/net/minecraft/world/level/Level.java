// Stand-in for Minecraft's Level: block states, block entities and redstone sources kept by position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import standin.Game;

public class Level {
    private static final Block AIR = new Block(BlockBehaviour.Properties.of());

    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> signals = new HashSet<>();

    /**
     * Always false here, so any level acts as the server side.
     */
    public boolean isClientSide() {
        return false;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Flags are ignored and true is always returned, even for an unchanged state; Minecraft's
     * setBlock returns false when nothing changes and uses the flags to pick neighbour and client
     * updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        states.put(pos, state);
        Game.print("[world] block " + pos + " " + state);
        if (!old.is(state.getBlock())) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(pos, entityBlock.newBlockEntity(pos, state));
            }
        }
        state.onPlace(this, pos, old, false);
        return true;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return neighbours(pos).stream().anyMatch(signals::contains);
    }

    public void setSignal(BlockPos pos, boolean on) {
        if (on ? signals.add(pos) : signals.remove(pos)) {
            for (BlockPos n : neighbours(pos)) {
                getBlockState(n).handleNeighborChanged(this, n, AIR, false);
            }
        }
    }

    private static List<BlockPos> neighbours(BlockPos pos) {
        return List.of(pos.offset(1, 0, 0), pos.offset(-1, 0, 0), pos.offset(0, 1, 0),
                pos.offset(0, -1, 0), pos.offset(0, 0, 1), pos.offset(0, 0, -1));
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Game.print(String.format(Locale.ROOT, "[world] sound %s at %s volume %.2f pitch %.2f",
                sound.location(), pos, volume, pitch));
    }
}
