package com.quanevio.mulberry_county.entity;

import com.quanevio.mulberry_county.story.StoryGroups;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * An apparition placed in the world as an entity, showing one of the
 * {@link Apparition} drawings with an {@link ApparitionAnim} motion.
 *
 * <p>It has no gravity or physics, is invulnerable and cannot be hit or
 * pushed. Clients interpolate its position; on the server it removes itself
 * once no story owns it. A targeted apparition is only sent to the players
 * allowed to see it.
 */
public abstract class ApparitionEntity extends Entity {

    private static final EntityDataAccessor<Byte> DATA_APPARITION =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> DATA_ANIM =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135027_);
    /** The game tick the current animation began. */
    private static final EntityDataAccessor<Integer> DATA_ANIM_START =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135028_);
    /** The anchor block; the zero position by default. */
    private static final EntityDataAccessor<BlockPos> DATA_ANCHOR =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135038_);
    /** The facing as a {@link Direction} 3D data value; -1 for none. */
    private static final EntityDataAccessor<Byte> DATA_FACING =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135027_);
    /** The side, -1 or +1. */
    private static final EntityDataAccessor<Byte> DATA_SIDE =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135027_);
    /** The targeted player, if any. */
    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET =
            SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Client-side interpolation target; a lerpSteps of 0 means no move is pending.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;

    protected ApparitionEntity(EntityType<? extends ApparitionEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    @Override
    protected void m_8097_() {
        // Enum ordinals are stored as bytes; byId maps anything out of range back to NONE or
        // STILL.
        this.f_19804_.m_135372_(DATA_APPARITION, (byte) Apparition.NONE.ordinal());
        this.f_19804_.m_135372_(DATA_ANIM, (byte) ApparitionAnim.STILL.ordinal());
        this.f_19804_.m_135372_(DATA_ANIM_START, 0);
        this.f_19804_.m_135372_(DATA_ANCHOR, BlockPos.f_121853_);
        this.f_19804_.m_135372_(DATA_FACING, (byte) -1);
        this.f_19804_.m_135372_(DATA_SIDE, (byte) 1);
        this.f_19804_.m_135372_(DATA_TARGET, Optional.empty());
    }

    public Apparition getApparition() {
        return Apparition.byId(this.f_19804_.m_135370_(DATA_APPARITION));
    }

    public void setApparition(Apparition apparition) {
        this.f_19804_.m_135381_(DATA_APPARITION, (byte) apparition.ordinal());
    }

    public ApparitionAnim getAnim() {
        return ApparitionAnim.byId(this.f_19804_.m_135370_(DATA_ANIM));
    }

    public void setAnim(ApparitionAnim anim) {
        this.f_19804_.m_135381_(DATA_ANIM, (byte) anim.ordinal());
        // Starting any animation, even the current one again, restarts the clock; the long game
        // time is cut to int.
        this.f_19804_.m_135381_(DATA_ANIM_START, (int) this.m_9236_().m_46467_());
    }

    /** Ticks into the current animation, sub-tick smooth on the client. */
    public float animElapsed(float partialTick) {
        int now = (int) this.m_9236_().m_46467_();
        // Example: start 1000, level time 1012, partialTick 0.5 gives 12.5 ticks.
        return (now - this.f_19804_.m_135370_(DATA_ANIM_START)) + partialTick;
    }

    public BlockPos getAnchor() {
        return this.f_19804_.m_135370_(DATA_ANCHOR);
    }

    public void setAnchor(BlockPos anchor) {
        this.f_19804_.m_135381_(DATA_ANCHOR, anchor.m_7949_());
    }

    /** The facing, or null when none is set. */
    @Nullable
    public Direction getFacing() {
        byte index = this.f_19804_.m_135370_(DATA_FACING);
        // Any negative byte means no facing.
        return index < 0 ? null : Direction.m_122376_(index);
    }

    public void setFacing(@Nullable Direction facing) {
        this.f_19804_.m_135381_(DATA_FACING, facing == null ? (byte) -1 : (byte) facing.m_122411_());
    }

    /** -1 or +1. */
    public int getSide() {
        // Only a negative value reads as -1, so setSide(0) is stored and read as +1.
        return this.f_19804_.m_135370_(DATA_SIDE) < 0 ? -1 : 1;
    }

    public void setSide(int side) {
        this.f_19804_.m_135381_(DATA_SIDE, (byte) (side < 0 ? -1 : 1));
    }

    @Nullable
    public UUID getTarget() {
        return this.f_19804_.m_135370_(DATA_TARGET).orElse(null);
    }

    public void setTarget(@Nullable UUID player) {
        this.f_19804_.m_135381_(DATA_TARGET, Optional.ofNullable(player));
    }

    /**
     * Whether {@code viewer} may see this apparition. Untargeted ones are
     * visible to everyone. A targeted one is visible to its target, to
     * members of the target's story group, and to anyone else only while the
     * target is offline. On the client any non-null viewer sees it.
     */
    public boolean isVisibleTo(@Nullable Player viewer) {
        UUID target = getTarget();
        if (target == null) {
            return true;
        }
        // A targeted apparition is hidden from a null viewer.
        if (viewer == null) {
            return false;
        }
        // The target itself sees it on either side, before any group lookup.
        if (target.equals(viewer.m_20148_()) || this.m_9236_().f_46443_) {
            return true;
        }
        if (viewer instanceof ServerPlayer sp && sp.m_20194_() != null) {
            if (StoryGroups.member(sp, target) != null) {
                return true;
            }
            // Outside the group: visible only while the target is offline.
            return !StoryGroups.isOnline(sp.m_20194_(), target);
        }
        // A viewer that is not a ServerPlayer, or whose m_20194_() is null, is refused on the
        // server.
        return false;
    }

    /**
     * The visual as seen from {@code eye}, computed from the current position
     * without client interpolation.
     */
    public ApparitionGeometry.Visual visualFor(Vec3 eye) {
        // animElapsed(0f) uses whole ticks, matching the uninterpolated position.
        return ApparitionGeometry.visual(this, m_20185_(), m_20186_(), m_20189_(),
                eye.f_82479_, eye.f_82481_, animElapsed(0f));
    }

    @Override
    public void m_8119_() {
        // Removal happens only on the server; the client just interpolates.
        if (this.m_9236_().f_46443_) {
            tickLerp();
        } else if (!StoryEntities.isOwned(this)) {
            // No story owns this apparition any more.
            this.m_146870_();
        }
    }

    private void tickLerp() {
        if (this.lerpSteps > 0) {
            // Each tick covers 1/steps of the remaining gap and lands exactly on the target: from
            // 0 toward 3 over 3 steps gives 1, 2, 3.
            double x = m_20185_() + (this.lerpX - m_20185_()) / this.lerpSteps;
            double y = m_20186_() + (this.lerpY - m_20186_()) / this.lerpSteps;
            double z = m_20189_() + (this.lerpZ - m_20189_()) / this.lerpSteps;
            this.lerpSteps--;
            this.m_6034_(x, y, z);
        }
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        // At least one step, so tickLerp never divides by zero; a teleport arrives on the next
        // tick. The rotation arguments are ignored.
        this.lerpSteps = teleport ? 1 : Math.max(1, steps);
    }

    @Override
    public boolean m_6459_(ServerPlayer player) {
        // Sending follows isVisibleTo, so group members and, while the target is offline, other
        // players also receive it.
        return isVisibleTo(player);
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82400_(6.0);
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6051_() { return false; }
    @Override public boolean m_6090_() { return true; }
    /**
     * Both tag methods are empty, so none of the synced values are kept in the tag, and a loaded
     * entity starts from the defaults above.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, which carries modded entity types to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
