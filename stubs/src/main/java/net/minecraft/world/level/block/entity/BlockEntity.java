// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept with one block in a level; saved as NBT with its type id and position. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        // The state argument is dropped and no level is kept, whereas Minecraft's block entity
        // stores its block state.
        this.f_58858_ = pos.m_7949_();
    }

    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }

    /** getBlockPos */
    public BlockPos m_58899_() { return f_58858_; }

    /** isRemoved */
    public boolean m_58901_() { return removed; }

    /** setRemoved */
    public void m_7651_() { this.removed = true; }

    /** clearRemoved */
    public void clearRemoved() { this.removed = false; }

    /** setChanged: marks the data as needing a save (everything is saved here). */
    public void m_6596_() {}

    /** load: reads the data saveAdditional wrote. */
    public void m_142466_(CompoundTag tag) {
    }

    /** saveAdditional: writes this entity's own data. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** saveWithoutMetadata */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithId */
    public CompoundTag m_187481_() {
        CompoundTag tag = m_187482_();
        ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id == null) throw new IllegalStateException(getClass() + " has no registered type");
        tag.m_128359_("id", id.toString());
        return tag;
    }

    /** saveWithFullMetadata: with the type id and x, y, z. */
    public CompoundTag m_187480_() {
        CompoundTag tag = m_187481_();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    /** getUpdateTag: what a client gets when the chunk is sent. */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket: null sends nothing on a block update. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** Forge: a client receives the update tag. */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }
}
