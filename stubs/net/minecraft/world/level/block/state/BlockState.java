// Stand-in for Minecraft's BlockState: a block with property values; calls the block's hooks for the level.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        // An absent property gives null here, whereas Minecraft throws IllegalArgumentException.
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        // Always builds a new state without checking the property or value; Minecraft reuses
        // cached states and throws on an unknown property or value.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block sourceBlock, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, sourceBlock, null, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        StringJoiner props = new StringJoiner(",", "[", "]");
        values.forEach((p, v) -> props.add(p.getName() + "=" + v));
        return BuiltInRegistries.BLOCK.getKey(block) + (values.isEmpty() ? "" : props.toString());
    }
}
