package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StorySavedData;
import com.quanevio.mulberry_county.story.StorySession;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Phase Five, stage two: the final area in the flat dimension.
 *
 * A single tree and the chest that holds the final book. The chest sits one block east of the trunk.
 */
public final class FinalArea {

    /**
     * Distance between plots along X.
     */
    public static final int PLOT_SPACING = 2_048;

    /**
     * Y of the trunk base and of where players are placed.
     */
    public static final int SURFACE_Y = 5;

    public static final int TRUNK_HEIGHT = 5;

    private FinalArea() {
    }

    /**
     * The trunk. The chest is {@code treePos.east()}.
     */
    public static BlockPos treePos(int plot) {
        return new BlockPos(plot * PLOT_SPACING, SURFACE_Y, 0);
    }

    public static BlockPos chestPos(int plot) {
        return treePos(plot).m_122029_();
    }

    /**
     * Builds the area and moves the living group members into it. Without the flat dimension the story is
     * completed instead.
     */
    public static void enter(ServerPlayer player, PlayerStory story, StorySession session) {
        // Null when the flat dimension is absent; the group's effects are still cleared first.
        ServerLevel flat = player.f_8924_.m_129880_(ModKeys.THE_FLAT);
        // Clear effects for every group member, not only this player.
        List<ServerPlayer> members = StoryGroups.members(player);
        members.forEach(RunSequence::clearEffects);
        if (flat == null) {
            MulberryCounty.LOGGER.error("The flat dimension is missing; the story goes on to after its ending without it.");
            session.sendState(player, S2CClientStatePacket.NONE);
            session.complete(player, story);
            return;
        }

        // A negative value means no plot yet. Once allocated, the plot is kept and reused on every
        // re-entry.
        if (story.finalPlot < 0) {
            story.finalPlot = StorySavedData.get(player.f_8924_).allocateFinalPlot();
        }

        // The area is built and the stage is saved and flushed before anyone is moved, so a player
        // who arrives finds the tree and the chest in place.
        build(flat, story.finalPlot, player);
        story.setStage(Phase5Stage.FINAL_AREA);
        StorySession.flush(player);

        // The index counts dead members too, so each living member keeps the same slot.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).m_6084_()) {
                placeIn(flat, story.finalPlot, members.get(i), i);
            }
        }

        session.sendState(player, ClientMode.FINAL_AREA, 0, Apparition.NONE, false, false);
    }

    /**
     * Places members east of the tree, facing west, spread alternately to either side along Z.
     */
    private static void placeIn(ServerLevel flat, int plot, ServerPlayer player, int index) {
        BlockPos tree = treePos(plot);
        // Offsets along Z by index: 0 → 0, 1 → -1.5, 2 → +1.5, 3 → -3, 4 → +3.
        double side = (index % 2 == 0 ? 1 : -1) * ((index + 1) / 2) * 1.5;

        // 5.5 puts the player at a block centre five blocks east of the trunk, four past the
        // chest.
        player.m_8999_(flat, tree.m_123341_() + 5.5, SURFACE_Y, tree.m_123343_() + 0.5 + side, 90f, 0f);
    }

    /**
     * Re-assert it every tick: anyone who has left the flat is put back.
     */
    public static void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        // A player outside the flat goes through enter() again, which rebuilds the area and moves
        // the whole living group.
        if (player.m_9236_().m_46472_() != ModKeys.THE_FLAT) {
            enter(player, story, session);
            return;
        }
        ServerLevel flat = player.m_284548_();
        List<ServerPlayer> members = StoryGroups.members(player);
        for (int i = 0; i < members.size(); i++) {
            ServerPlayer member = members.get(i);
            // Members already in the flat are left where they are; only those outside are moved
            // back.
            if (member.m_6084_() && member.m_9236_().m_46472_() != ModKeys.THE_FLAT) {
                RunSequence.clearEffects(member);
                placeIn(flat, story.finalPlot, member, i);
            }
        }
        session.sendState(player, ClientMode.FINAL_AREA, 0, Apparition.NONE, false, false);
    }

    /**
     * Build the tree and make sure the book is there.
     *
     * A newly placed chest gets the final book; an existing chest gets it back only if no group member holds it.
     */
    public static void build(ServerLevel flat, int plot, ServerPlayer player) {
        BlockPos tree = treePos(plot);

        flat.m_46745_(tree);
        flat.m_46745_(tree.m_7918_(16, 0, 16));
        flat.m_46745_(tree.m_7918_(-16, 0, -16));

        BlockState log = Blocks.f_49999_.m_49966_();
        BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);

        // Logs fill relative y 0 to 4, which is absolute y 5 to 9 on this plot.
        for (int y = 0; y < TRUNK_HEIGHT; y++) {
            flat.m_7731_(tree.m_6630_(y), log, 2);
        }

        // Leaves from y 3 to 6: radius 2 without corners below, radius 1 above, no corners on the top layer.
        for (int y = 3; y <= TRUNK_HEIGHT + 1; y++) {
            int radius = y <= 4 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    if (radius == 2 && corner) {
                        continue;
                    }
                    if (y == TRUNK_HEIGHT + 1 && corner) {
                        continue;
                    }
                    BlockPos pos = tree.m_7918_(dx, y, dz);
                    // Leaves at y 3 and 4 would otherwise replace the top two logs of the trunk.
                    if (dx == 0 && dz == 0 && y < TRUNK_HEIGHT) {
                        continue;
                    }
                    flat.m_7731_(pos, leaves, 2);
                }
            }
        }

        BlockPos chestPos = chestPos(plot);
        BlockEntity existing = flat.m_7702_(chestPos);
        // An existing chest keeps its contents; only a newly placed chest is seeded directly.
        if (!(existing instanceof ChestBlockEntity)) {
            flat.m_7731_(chestPos,
                    Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST),
                    3);

            existing = flat.m_7702_(chestPos);
            if (existing instanceof ChestBlockEntity chest) {
                chest.m_6836_(13, StoryItems.finalBook());
                chest.m_6596_();
            }
        } else if (StoryGroups.members(player).stream().noneMatch(FinalArea::playerHasFinalBook)) {
            StoryChests.ensureContains(flat, chestPos, stack -> StoryItems.isStoryBook(stack, "final"), StoryItems.finalBook());
        }
    }

    private static boolean playerHasFinalBook(ServerPlayer player) {
        // Only these two inventory lists are searched; a book held anywhere else counts as not
        // held.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (StoryItems.isStoryBook(stack, "final")) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (StoryItems.isStoryBook(stack, "final")) {
                return true;
            }
        }
        return false;
    }
}
