package com.quanevio.mulberry_county.item;

import com.quanevio.mulberry_county.block.FlashlightGlowBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side flashlight shining.
 *
 * <p>Each shining player lights up to two blocks with glow blocks: where the ray
 * lands, and a point just ahead of the player's eyes.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class FlashlightBeams {

    public static final double RANGE = 24.0;
    /** Light level where the beam lands. */
    public static final int SPOT_LIGHT = 14;
    /** Light level just ahead of the player's eyes. */
    public static final int NEAR_LIGHT = 8;

    private record Beam(GlobalPos spot, @Nullable GlobalPos near) {}

    /**
     * At most one beam per player. An entry exists only while at least one of its points was lit.
     */
    private static final Map<UUID, Beam> BEAMS = new HashMap<>();

    /**
     * Glow blocks lit by beams, so ending a shine only clears blocks placed here.
     */
    private static final Set<GlobalPos> LIT = new HashSet<>();

    private FlashlightBeams() {}

    /** Either hand counts. */
    public static boolean isShining(Player player) {
        return FlashlightItem.isOn(player.m_21205_()) || FlashlightItem.isOn(player.m_21206_());
    }

    /** Whether a beam currently lights this position. */
    public static boolean isLit(ServerLevel level, BlockPos pos) {
        return LIT.contains(GlobalPos.m_122643_(level.m_46472_(), pos));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Stopping clears at once, before the every-other-tick throttle below.
        if (!isShining(player) || !player.m_6084_() || player.m_5833_()) {
            clear(player);
            return;
        }
        if (player.f_19797_ % 2 != 0) {
            return; // the beam is updated every other tick
        }
        update(player);
    }

    private static void update(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the spot comes from the hit block and face. Otherwise it is the block at
        // the full-range end.
        BlockPos spot = hit.m_6662_() == HitResult.Type.BLOCK
                ? hit.m_82425_().m_121945_(hit.m_82434_())
                : BlockPos.m_274446_(end);
        BlockPos near = BlockPos.m_274446_(eye.m_82549_(player.m_20154_().m_82490_(1.5)));

        // The old beam is taken out first, so the check in remove() never keeps this player's old
        // points alive.
        Beam old = BEAMS.remove(player.m_20148_());
        GlobalPos spotKey = place(level, spot, SPOT_LIGHT) ? GlobalPos.m_122643_(level.m_46472_(), spot) : null;
        // Skipped when it equals the spot, so one position is never recorded twice.
        GlobalPos nearKey = near.equals(spot) || !place(level, near, NEAR_LIGHT)
                ? null : GlobalPos.m_122643_(level.m_46472_(), near);
        // If the spot could not be lit, the near point takes its place.
        if (spotKey != null) {
            BEAMS.put(player.m_20148_(), new Beam(spotKey, nearKey));
        } else if (nearKey != null) {
            BEAMS.put(player.m_20148_(), new Beam(nearKey, null));
        }
        // Clear the previous points that are no longer lit.
        if (old != null) {
            // Points the new beam reuses are kept. Either new key may match, since the near point
            // can move into the spot slot.
            if (!old.spot.equals(spotKey) && !old.spot.equals(nearKey)) {
                remove(player.f_8924_.m_129880_(old.spot.m_122640_()), old.spot);
            }
            if (old.near != null && !old.near.equals(spotKey) && !old.near.equals(nearKey)) {
                remove(player.f_8924_.m_129880_(old.near.m_122640_()), old.near);
            }
        }
    }

    private static boolean place(ServerLevel level, BlockPos pos, int light) {
        // Only loaded, in-bounds positions.
        if (!level.m_46749_(pos) || level.m_151570_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        GlobalPos key = GlobalPos.m_122643_(level.m_46472_(), pos);
        // An existing glow block is adopted and only brightened, never dimmed, so a near point
        // cannot lower a spot's light.
        if (state.m_60734_() instanceof FlashlightGlowBlock) {
            LIT.add(key);
            if (state.m_61143_(FlashlightGlowBlock.LEVEL) < light) {
                level.m_7731_(pos, state.m_61124_(FlashlightGlowBlock.LEVEL, light), 2);
            }
            return true;
        }
        // Only air is replaced by a glow block.
        if (!state.m_60795_()) {
            return false;
        }
        LIT.add(key);
        level.m_7731_(pos, ModBlocks.FLASHLIGHT_GLOW.get().m_49966_().m_61124_(FlashlightGlowBlock.LEVEL, light),
                2);
        return true;
    }

    private static void remove(@Nullable ServerLevel level, GlobalPos key) {
        // Taken out of LIT first and re-added only if another beam still uses it. If the level is
        // gone or unloaded, the block is left untouched.
        LIT.remove(key);
        if (level == null || !level.m_46749_(key.m_122646_())) {
            return;
        }
        // Still lit by another beam: keep it.
        for (Beam beam : BEAMS.values()) {
            if (key.equals(beam.spot) || key.equals(beam.near)) {
                LIT.add(key);
                return;
            }
        }
        BlockState state = level.m_8055_(key.m_122646_());
        // Only remove the block if it is still a glow block.
        if (state.m_60734_() instanceof FlashlightGlowBlock) {
            level.m_7471_(key.m_122646_(), false);
        }
    }

    private static void clear(ServerPlayer player) {
        Beam beam = BEAMS.remove(player.m_20148_());
        if (beam != null) {
            remove(player.f_8924_.m_129880_(beam.spot.m_122640_()), beam.spot);
            if (beam.near != null) {
                remove(player.f_8924_.m_129880_(beam.near.m_122640_()), beam.near);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Only forgets the records; glow blocks in the world stay.
        BEAMS.clear();
        LIT.clear();
    }

    /** The spot this player lights, or null if they are not shining. */
    @Nullable
    public static BlockPos spotOf(ServerPlayer player) {
        // This is the near point when the landing position could not be lit.
        Beam beam = BEAMS.get(player.m_20148_());
        return beam == null ? null : beam.spot.m_122646_();
    }

    /**
     * Unlike isShining, true whether or not the flashlight is on.
     */
    public static boolean holds(Player player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        return main.m_41720_() instanceof FlashlightItem || off.m_41720_() instanceof FlashlightItem;
    }
}
