/*
 * Runs a timed power cut: collects light-emitting blocks in a house or box, swaps them for
 * dead-light blocks that remember their original state, and later puts the originals back. A
 * caller creates an event with start or startBox, optionally chains hold and noFlicker, then calls
 * tick once per game tick until it returns false, or calls dispose to restore at once. The static
 * HELD set is shared by all events and records every position currently blacked out, so isHeldOut
 * can answer for any level; clearAll empties it without restoring blocks.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.DeadLightBlock;
import com.quanevio.mulberry_county.block.DeadLightBlockEntity;
import com.quanevio.mulberry_county.block.FlashlightGlowBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.house.House;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class LightsOut {

    /**
     * Phases by tick count: 1 to 30 flicker into darkness, 31 to 729 stay dark, 730 to 749 flicker
     * back, and tick 750 restores the lights and ends the event.
     */
    public static final int FLICKER_TICKS = 30;

    public static final int DARK_TICKS = 700;

    /**
     * Caps how many positions one event collects, bounding the work in every setOut call.
     */
    public static final int MAX_LIGHTS = 96;

    /**
     * Keyed by dimension plus position so equal positions in different levels never collide.
     */
    private static final Set<GlobalPos> HELD = new HashSet<>();

    private final ServerLevel level;
    private final List<BlockPos> lights;
    private final Vec3 center;
    /**
     * Counts calls to tick; out records whether the lights are currently swapped, and quiet
     * suppresses the chat messages and the click sound.
     */
    private int ticks;
    private boolean out;
    private boolean held;
    private boolean noFlicker;
    private boolean quiet;

    private LightsOut(ServerLevel level, List<BlockPos> lights, Vec3 center) {
        this.level = level;
        this.lights = lights;
        this.center = center;
    }

    public static boolean isHeldOut(ServerLevel level, BlockPos pos) {
        return HELD.contains(GlobalPos.m_122643_(level.m_46472_(), pos));
    }

    @Nullable
    public static LightsOut start(ServerPlayer player, House house) {
        ServerLevel level = player.m_284548_();
        Set<BlockPos> found = new LinkedHashSet<>();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // Scans one block beyond the house bounds so lights set into walls, floor or ceiling count
        // when they touch the interior; the size guards stop all three loops at the cap.
        for (int x = house.minX() - 1; x <= house.maxX() + 1 && found.size() < MAX_LIGHTS; x++) {
            for (int y = house.minY() - 1; y <= house.maxY() + 1 && found.size() < MAX_LIGHTS; y++) {
                for (int z = house.minZ() - 1; z <= house.maxZ() + 1 && found.size() < MAX_LIGHTS; z++) {
                    cell.m_122178_(x, y, z);
                    if (isLight(level, cell) && touchesInterior(house, cell)) {
                        // The reused mutable cursor is copied before storing.
                        found.add(cell.m_7949_());
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        // Centre of the bounds, with 0.5 added on x and z to land mid-block: minX 10 and maxX 19
        // give x 15.0.
        Vec3 center = new Vec3((house.minX() + house.maxX()) / 2.0 + 0.5,
            (house.minY() + house.maxY()) / 2.0, (house.minZ() + house.maxZ()) / 2.0 + 0.5);
        LightsOut event = new LightsOut(level, new ArrayList<>(found), center);
        StoryAudio.at(player, StorySound.LIGHTS_OUT, center, 1.0f, 1.0f);
        return event;
    }

    @Nullable
    public static LightsOut startBox(ServerPlayer player, BlockPos min, BlockPos max) {
        ServerLevel level = player.m_284548_();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (found.size() >= MAX_LIGHTS) {
                break;
            }
            // Unloaded positions are skipped rather than read.
            if (level.m_46749_(p) && isLight(level, p)) {
                found.add(p.m_7949_());
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        // Centred between the centres of the two corner blocks; quiet means no start sound here
        // and no messages or click later.
        LightsOut event = new LightsOut(level, found, Vec3.m_82512_(min).m_82549_(Vec3.m_82512_(max)).m_82490_(0.5));
        event.quiet = true;
        return event;
    }

    public LightsOut hold() {
        this.held = true;
        return this;
    }

    public void release() {
        this.held = false;
        // Sets ticks to at least 729 so the next tick reaches 730 and the return phase begins; a
        // later value is kept.
        this.ticks = Math.max(this.ticks, FLICKER_TICKS + DARK_TICKS - 1);
    }

    public LightsOut noFlicker() {
        this.noFlicker = true;
        return this;
    }

    private static boolean touchesInterior(House house, BlockPos pos) {
        // A light qualifies if it is inside the house or any of its six neighbours is.
        if (house.contains(pos)) {
            return true;
        }
        for (Direction d : Direction.values()) {
            if (house.contains(pos.m_121945_(d))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLight(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Rejects non-emitting blocks, blocks with a block entity and anything holding fluid;
        // fire, magma, portals and the mod's own dead and flashlight blocks are excluded below so
        // they are never swapped.
        if (state.getLightEmission(level, pos) <= 0 || state.m_155947_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        Block block = state.m_60734_();
        return !(block instanceof DeadLightBlock) && !(block instanceof FlashlightGlowBlock)
            && !(block instanceof BaseFireBlock) && !(block instanceof MagmaBlock)
            && !(block instanceof NetherPortalBlock);
    }

    /**
     * Returns true while the event is still running and false once the lights are back for good.
     */
    public boolean tick(ServerPlayer player) {
        this.ticks++;
        if (this.ticks <= FLICKER_TICKS) {
            if (this.noFlicker) {
                if (this.ticks == 1 || this.ticks == FLICKER_TICKS) {
                    setOut(true);
                }
            } else if (this.ticks % 5 == 0 || this.ticks == FLICKER_TICKS) {
                setOut(this.ticks == FLICKER_TICKS || !this.out);
            }
            if (this.ticks == FLICKER_TICKS && !this.quiet) {
                StoryText.you(player, "you.mulberry_county.power_out");
            }
            return true;
        }
        int back = FLICKER_TICKS + DARK_TICKS;
        if (this.ticks < back) {
            if (this.held) {
                // While held, ticks is capped at 728, so each increment lands on 729 and the dark
                // phase lasts until release.
                this.ticks = Math.min(this.ticks, back - 2);
            }
            return true;
        }
        if (this.ticks == back && !this.quiet) {
            StoryAudio.at(player, StorySound.LIGHT_CLICK, this.center, 1.0f, 0.8f);
        }
        if (this.ticks < back + 20) {
            // Toggles at 730, 734, 738, 742 and 746, starting from dark so the first toggle
            // relights; with noFlicker the lights stay out until 750.
            if (!this.noFlicker && (this.ticks - back) % 4 == 0) {
                setOut(!this.out);
            }
            return true;
        }
        // Ends with the lights restored whatever state the flicker left them in.
        setOut(false);
        if (!this.quiet) {
            StoryText.you(player, "you.mulberry_county.power_back");
        }
        return false;
    }

    public boolean isDark() {
        return this.out;
    }

    private void setOut(boolean wantOut) {
        this.out = wantOut;
        for (BlockPos pos : this.lights) {
            // Unloaded positions are left untouched, including their HELD entry.
            if (!this.level.m_46749_(pos)) {
                continue;
            }
            GlobalPos key = GlobalPos.m_122643_(this.level.m_46472_(), pos);
            BlockState state = this.level.m_8055_(pos);
            if (wantOut) {
                // A light removed or changed since collection is not swapped.
                if (!isLight(this.level, pos)) {
                    continue;
                }
                HELD.add(key);
                // Flags 18 send the change to clients while skipping neighbour shape updates.
                this.level.m_7731_(pos, ModBlocks.DEAD_LIGHT.get().m_49966_(), 18);
                if (this.level.m_7702_(pos) instanceof DeadLightBlockEntity be) {
                    // The original is stored after placement, then a block update is sent so
                    // clients receive the block entity's new data.
                    be.setOriginal(state);
                    this.level.m_7260_(pos, state, this.level.m_8055_(pos), 2);
                }
            } else if (state.m_60734_() instanceof DeadLightBlock) {
                HELD.remove(key);
                if (this.level.m_7702_(pos) instanceof DeadLightBlockEntity be) {
                    // Restores the stored original; without the block entity the dead light stays,
                    // though its key is already released.
                    this.level.m_7731_(pos, be.original(), 18);
                }
            } else {
                // The block was replaced meanwhile, so only the HELD entry is dropped.
                HELD.remove(key);
            }
        }
    }

    public void dispose() {
        // Restores immediately, in whatever phase the event is.
        setOut(false);
    }

    public static void clearAll() {
        HELD.clear();
    }
}
