// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel's 27 slots. */
public class BarrelBlockEntity extends BaseContainerBlockEntity {
    /**
     * There is no loot table or opener count, unlike Minecraft's barrel.
     */
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state, 27);
    }
}
