// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * The game mode of one server player, and the host's part of its clicks: a right click tries the block
 * under the crosshair with each hand (block use, then the held item on it), then the item in the air; a
 * left click attacks the entity under the crosshair or breaks the block. Forge's events are posted on
 * the way and may cancel. The local client (same JVM) runs its own side of the same click first, as its
 * prediction does.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    /** Whether the last Forge event of a use was canceled; the client would have stopped its click there. */
    private static boolean canceled;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** changeGameModeForPlayer: false when the mode is already set. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        // Only these two abilities follow the mode here; the game updates every ability for the
        // mode and sends them and the new mode to the clients.
        boolean creative = mode == GameType.CREATIVE;
        player.m_150110_().f_35937_ = creative;
        player.m_150110_().f_35934_ = creative || mode == GameType.SPECTATOR;
        return true;
    }

    public GameType m_9290_() { return gameModeForPlayer; }

    // ---- the server's side of a use

    /** useItemOn: RightClickBlock, then the block's use (skipped when sneaking with something in hand), then the item's useOn. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        canceled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (canceled || gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (!skipsBlockUse(player)) {
            InteractionResult result = level.m_8055_(pos).m_60664_(level, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult result = stack.m_41661_(new UseOnContext(player, hand, hit));
        if (player.m_7500_()) stack.m_41764_(count);
        return result;
    }

    /** useItem: RightClickItem, then the item's use; the hand takes the stack the use gives back. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        // Item cooldowns are not checked here; the game passes when the held item is cooling down.
        canceled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (canceled) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> held = stack.m_41682_(level, player, hand);
        ItemStack out = held.m_19095_();
        if (out == stack && out.m_41613_() == count) return held.m_19089_();
        if (out != stack) player.m_21008_(hand, out);
        if (player.m_7500_() && !out.m_41619_()) out.m_41764_(count);
        if (out.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return held.m_19089_();
    }

    /**
     * destroyBlock: BreakEvent (canceled for spectators and adventure players), then playerWillDestroy,
     * the block set to air, and outside creative playerDestroy, which drops the loot.
     */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        // Every adventure break is canceled here; the game allows one when the held item's
        // CanDestroy list names the block.
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) event.setCanceled(true);
        if (MinecraftForge.EVENT_BUS.post(event) || state.m_60795_()) return false;
        BlockEntity be = level.m_7702_(pos);
        state.m_60734_().m_5707_(level, pos, state, player);
        boolean removed = level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        // The game also wears down the held tool and drops loot only when the player can harvest
        // the block; neither is done here.
        if (removed && gameModeForPlayer != GameType.CREATIVE) {
            state.m_60734_().m_6240_(level, player, pos, state, be, player.m_21205_().m_41777_());
        }
        return true;
    }

    // ---- the host's part of a click (what the client sends for a press of the use or attack key)

    /** A right click at what the player looks at (a block or an entity within reach), else in the air. */
    public InteractionResult rightClick() {
        Look look = look();
        if (look.entity() != null) return interact(look.entity());
        return useOn(look.block().m_6662_() == HitResult.Type.BLOCK ? look.block() : null);
    }

    /** A right click on the given face of a block (its middle). */
    public InteractionResult useOn(BlockPos pos, Direction face) {
        Vec3 at = Vec3.m_82512_(pos).m_82549_(new Vec3(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5));
        return useOn(new BlockHitResult(at, face, pos, false));
    }

    /**
     * A right click with the hit under the crosshair (null: nothing in reach): each hand in turn tries the
     * block, then its item in the air, until one consumes the click; a FAIL or a canceled event ends it
     * (the client, whose side of the event nothing cancels, would have stopped there). The local client
     * predicts the block's use on its own level first; afterwards the blocks it changed are set back to
     * the server's. Its hands are the server player's stacks, so the item's part runs on the server only.
     */
    public InteractionResult useOn(@Nullable BlockHitResult hit) {
        return click(hit, null);
    }

    /** A right click on an entity: EntityInteract (which may cancel) with each hand, then its item in the air. */
    public InteractionResult interact(Entity target) {
        return click(null, target);
    }

    private InteractionResult click(@Nullable BlockHitResult hit, @Nullable Entity target) {
        Level level = player.m_9236_();
        for (InteractionHand hand : InteractionHand.values()) {
            if (target != null) {
                canceled = gameModeForPlayer != GameType.SPECTATOR
                        && MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
                if (canceled) return InteractionResult.PASS;
            } else if (hit != null && hit.m_6662_() == HitResult.Type.BLOCK) {
                LocalPlayer local = client();
                List<Level.Snapshot> predicted = local == null ? List.of() : predict(local, hand, hit);
                InteractionResult result = m_7179_(player, level, player.m_21120_(hand), hand, hit);
                for (Level.Snapshot snap : predicted) {
                    local.m_9236_().setBlock(snap.pos(), level.m_8055_(snap.pos()), 19, 0);
                }
                if (result.m_19077_() || result == InteractionResult.FAIL || canceled) return result;
            }
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_()) {
                InteractionResult result = m_6261_(player, level, stack, hand);
                if (result.m_19077_() || canceled) return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** The client's side of a block use: its RightClickBlock and the block's use on its level. */
    private static List<Level.Snapshot> predict(LocalPlayer local, InteractionHand hand, BlockHitResult hit) {
        Level level = local.m_9236_();
        if (local.m_5833_() || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(local, hand, hit.m_82425_()))
                || skipsBlockUse(local)) {
            return List.of();
        }
        List<Level.Snapshot> changed;
        level.startCapture();
        try {
            level.m_8055_(hit.m_82425_()).m_60664_(level, local, hand, hit);
        } finally {
            changed = level.endCapture();
        }
        return changed;
    }

    /** A player sneaking with something in a hand uses the item on the block, not the block. */
    private static boolean skipsBlockUse(Player player) {
        return player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
    }

    /** A left click at what the player looks at: the entity within reach is attacked, else the block there is broken. */
    public boolean leftClick() {
        Look look = look();
        if (look.entity() != null) return attack(look.entity());
        return look.block().m_6662_() == HitResult.Type.BLOCK && mine(look.block().m_82425_());
    }

    /** An attack on an entity: AttackEntityEvent, which may cancel; an item frame hit lets go of its item. */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
        // Nothing is damaged here; the game's attack hurts any target that can be hurt, while this
        // only empties an item frame.
        return target instanceof ItemFrame frame && frame.dropItem();
    }

    /** A left click that breaks the block: LeftClickBlock, which may cancel, then destroyBlock. */
    public boolean mine(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos))) return false;
        // The block breaks on the first click here; outside creative the game breaks it only once
        // mining progress over the following ticks completes, unless it breaks instantly.
        return m_9280_(pos);
    }

    /** The local client's player when it is this one, sneaking as the server player does; else null. */
    @Nullable
    private LocalPlayer client() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc == null ? null : mc.f_91074_;
        if (local == null || mc.f_91073_ == null || !local.m_20148_().equals(player.m_20148_())
                || local.m_9236_().m_46472_() != player.m_9236_().m_46472_()) return null;
        local.m_20260_(player.m_6144_());
        return local;
    }

    /** What the crosshair rests on: the block within reach (5 in creative, else 4.5) or a miss, and any entity before it. */
    private record Look(BlockHitResult block, @Nullable Entity entity) {
    }

    private Look look() {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(gameModeForPlayer == GameType.CREATIVE ? 5.0 : 4.5));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return new Look(block, pickEntity(eye, end, block));
    }

    /** The nearest entity the look crosses before the block it hits, or null. */
    @Nullable
    private Entity pickEntity(Vec3 eye, Vec3 end, BlockHitResult block) {
        double best = block.m_6662_() == HitResult.Type.MISS ? eye.m_82557_(end) : block.m_82450_().m_82557_(eye);
        Entity nearest = null;
        for (Entity entity : player.m_9236_().m_6443_(Entity.class, new AABB(eye, end).m_82400_(1.0), e -> e != player && !e.m_5833_())) {
            AABB.Hit enter = entity.m_20191_().entry(eye, end);
            if (enter != null && enter.point().m_82557_(eye) < best) {
                best = enter.point().m_82557_(eye);
                nearest = entity;
            }
        }
        return nearest;
    }
}
