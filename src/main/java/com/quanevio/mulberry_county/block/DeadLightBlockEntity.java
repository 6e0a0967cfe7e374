/*
 * Stores the block state that a DeadLightBlock hides, and starts as air until setOriginal is
 * called. The state is written to the saved tag under "original" and read back on load through the
 * block registry. It also goes to clients, both in the chunk update tag and in a block-entity data
 * packet, so that shape lookups on the client see the same hidden block as the server.
 */
package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the block a {@link DeadLightBlock} stands in for. The state is saved
 * and synced to clients so the stand-in can use its shapes.
 */
public class DeadLightBlockEntity extends BlockEntity {

    /**
     * Air until it is set, so reading it before setOriginal gives air rather than null.
     */
    private BlockState original = Blocks.f_50016_.m_49966_();

    public DeadLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEAD_LIGHT.get(), pos, state);
    }

    public BlockState original() { return original; }

    public void setOriginal(BlockState original) {
        this.original = original;
        // Marks the entity as changed so the new state is saved with the chunk.
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("original", NbtUtils.m_129202_(original));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        original = NbtUtils.m_247651_(
                BuiltInRegistries.f_256975_.m_255303_(),
                tag.m_128469_("original"));
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
