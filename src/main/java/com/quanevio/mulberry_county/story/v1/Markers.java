/*
 * Works out the block or blocks the current objective points at and sends them to the group's
 * audience as a marker packet carrying the difficulty's marker range. refresh skips sending when
 * the packet equals the last one stored in the session, and resend clears that stored packet to
 * force a send. Targets come first from a stored objTarget position, otherwise from resolve, which
 * maps each objective key to a farm spot or searches the home's bounds with findAll.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CMarkerPacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Objective markers: works out which block the current objective points at and
 * sends it, with the difficulty's marker range, to the group.
 */
public final class Markers {

    private Markers() {}

    /**
     * Recompute the active targets and push them to the group's audience, unless
     * they are the same as the last ones sent.
     */
    public static void refresh(ServerPlayer player, PlayerStory story) {
        StorySession session = StoryManager.existingSession(player);
        GameSettings settings = GameSettings.get(player.f_8924_);
        // In NORMAL_MODE the range is 0, so no targets are worked out and the packet carries an
        // empty list.
        int range = settings.mode == CountyMode.NORMAL_MODE ? 0 : settings.difficulty.markerRange;
        List<BlockPos> targets = range > 0 ? targets(player, story, session) : List.of();
        // An empty target list always sends range 0, whatever the difficulty.
        S2CMarkerPacket packet = new S2CMarkerPacket(targets, targets.isEmpty() ? 0 : range);
        // Only send what the clients don't already have.
        if (session != null && Objects.equals(session.events.lastMarkers, packet)) return;
        if (session != null) session.events.lastMarkers = packet;
        for (ServerPlayer m : StoryGroups.audience(player)) {
            ModNetwork.sendOnly(m, packet);
        }
    }

    /** Forget what was sent and push again. */
    public static void resend(ServerPlayer player) {
        StorySession session = StoryManager.existingSession(player);
        // Clearing the remembered packet makes the equality check in refresh fail, so the same
        // markers go out again.
        if (session != null) session.events.lastMarkers = null;
        refresh(player, StoryManager.story(player));
    }

    /** The blocks the current objective points at — empty when there are none. */
    public static List<BlockPos> targets(ServerPlayer player, PlayerStory story, @Nullable StorySession session) {
        String key = story.objective;
        if (key == null || key.isEmpty()) return List.of();
        // A target stored with the objective wins over resolving the key.
        BlockPos stored = V1.pos(story, "objTarget");
        if (stored != null) return List.of(stored);
        BlockPos at = resolve(player, story, session, key);
        return at == null ? List.of() : List.of(at);
    }

    @Nullable
    private static BlockPos resolve(ServerPlayer player, PlayerStory story,
                                    @Nullable StorySession session, String key) {
        Farm farm = CountyWorld.farm(player.f_8924_);
        // When a farm exists, its fixed spot wins. Several keys fall back to searching the home
        // for a block, and keys not listed here give null.
        return switch (key) {
            case "objective.mulberry_county.eat_something", "objective.mulberry_county.get_snack" ->
                    farm != null ? farm.at(Farm.FRIDGE) : null;
            case "objective.mulberry_county.check_messages", "objective.mulberry_county.answer_phone" ->
                    farm != null ? farm.at(Farm.PHONE)
                            : inHome(player, session, ModBlocks.PHONE.get());
            case "objective.mulberry_county.find_list" ->
                    farm != null ? farm.at(Farm.CHORES_NOTE) : null;
            case "objective.mulberry_county.take_out_trash" -> {
                if (farm == null) yield null;
                // With the bag in someone's hands, point at the can instead.
                yield anyoneHolds(player, ModItems.TRASH_BAG.get())
                        ? farm.at(Farm.TRASH_CAN_A) : farm.at(Farm.TRASH_BAG);
            }
            case "objective.mulberry_county.feed_animals" ->
                    farm != null ? BlockPos.m_274446_(farm.paddockCenter()) : null;
            case "objective.mulberry_county.get_papers" ->
                    farm != null ? farm.at(Farm.NEWSPAPERS) : null;
            case "objective.mulberry_county.papers_to_table" ->
                    inHome(player, session, ModBlocks.DINING_TABLE.get());
            case "objective.mulberry_county.watch_tape" ->
                    farm != null ? farm.at(Farm.VHS_PLAYER)
                            : inHome(player, session, ModBlocks.VHS_PLAYER.get());
            case "objective.mulberry_county.do_homework" ->
                    farm != null ? farm.at(Farm.HOMEWORK) : null;
            case "objective.mulberry_county.get_inside", "objective.mulberry_county.go_home" -> {
                if (farm != null) yield farm.frontDoor();
                House home = session != null ? session.county.home(player) : null;
                // mainDoor is called twice with the player's position, once to test for null and
                // once to read the door's position.
                yield home != null && home.mainDoor(player.m_20183_()) != null
                        ? home.mainDoor(player.m_20183_()).pos() : null;
            }
            case "objective.mulberry_county.investigate" ->
                    session != null ? session.county.investigate : null;
            // May be null, which leads to no target.
            case "objective.mulberry_county.clean_glass" -> story.shardsAt;
            case "objective.mulberry_county.find_horses", "objective.mulberry_county.find_animals" ->
                    story.remainsPos != null ? story.remainsPos
                            : (farm != null ? BlockPos.m_274446_(farm.paddockCenter()) : null);
            case "objective.mulberry_county.hide_in_closet" ->
                    farm != null ? farm.closet() : inHome(player, session, ModBlocks.CLOSET.get());
            default -> null;
        };
    }

    /** Whether any group member has the item anywhere in their inventory. */
    private static boolean anyoneHolds(ServerPlayer player, Item item) {
        for (ServerPlayer m : StoryGroups.members(player)) {
            // Checks each member's inventory for a stack of the item. The first member found
            // returns true.
            if (m.m_150109_().m_36063_(new ItemStack(item))) return true;
        }
        return false;
    }

    @Nullable
    public static BlockPos inHome(ServerPlayer player, @Nullable StorySession session, Block block) {
        House home = session != null ? session.county.home(player) : null;
        if (home == null) return null;
        return find(player.f_8924_.m_129783_(), home, block);
    }

    @Nullable
    public static BlockPos find(ServerLevel level, House home, Block block) {
        // Passing a max of 1 stops the scan at the first match in x, then y, then z order.
        List<BlockPos> found = findAll(level, home, block, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every match within the home's bounds plus one block around, up to max. */
    public static List<BlockPos> findAll(ServerLevel level, House home, Block block, int max) {
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The box is widened by one block on each side. For a 10×5×8 home that is 12×7×10 = 840
        // positions, and each loop stops as soon as max matches are found.
        for (int x = home.minX() - 1; x <= home.maxX() + 1 && out.size() < max; x++)
            for (int y = home.minY() - 1; y <= home.maxY() + 1 && out.size() < max; y++)
                for (int z = home.minZ() - 1; z <= home.maxZ() + 1 && out.size() < max; z++) {
                    p.m_122178_(x, y, z);
                    // Positions that are not loaded are skipped without reading their block.
                    if (level.m_46749_(p) && level.m_8055_(p).m_60713_(block)) {
                        // p is one mutable position reused across the scan, so each match is
                        // copied before it is stored.
                        out.add(p.m_7949_());
                    }
                }
        return out;
    }
}
