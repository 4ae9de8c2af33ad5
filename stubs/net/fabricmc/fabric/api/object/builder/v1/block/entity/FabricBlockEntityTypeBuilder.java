// Stand-in for Fabric API's block entity type builder.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        // Ignores factory and blocks; Fabric API's builder passes both into the type.
        return new FabricBlockEntityTypeBuilder<>();
    }

    public BlockEntityType<T> build() {
        return new BlockEntityType<>();
    }

    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
