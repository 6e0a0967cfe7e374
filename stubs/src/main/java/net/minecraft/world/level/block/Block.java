// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.server.StandInData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    /** Every block state's id: its index in creation order. */
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        synchronized (IDS) {
            for (BlockState state : f_49792_.m_61056_()) IDS.put(state, IDS.size());
        }
        m_49959_(f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    /** getStateForPlacement; null refuses the placement. */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** setPlacedBy: after a player or mob placed it. */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** playerWillDestroy: before a player breaks it; sends the break event (2001) to the level. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Minecraft also angers guarding piglins and emits a block-destroy game event here, while
        // this stub sends only the break event.
        level.m_5898_(player, 2001, pos, m_49956_(state));
    }

    /** playerDestroy: after a player broke it; drops its items. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
        // Minecraft first awards the mined statistic and adds food exhaustion, while this stub
        // only drops the items.
        m_49881_(state, level, pos, be, player, tool);
    }

    /** animateTick: client-side ambience (particles, sounds). */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** propagatesSkylightDown: not a full cube and holding no fluid. */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !m_49916_(state.m_60808_(level, pos)) && state.m_60819_().m_76178_();
    }

    /**
     * What breaking the state drops: its loot table. A vanilla block, whose tables the stand-in does not
     * ship, drops its own item (from the lower half of a two-block one).
     */
    public List<ItemStack> drops(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        if (!properties.hasLoot()) return List.of();
        List<ItemStack> out = new ArrayList<>(StandInData.drops(state));
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        if (out.isEmpty() && id != null && id.m_135827_().equals("minecraft")
                && !(state.m_61138_(BlockStateProperties.f_61401_) && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER)) {
            ItemStack own = new ItemStack(this);
            if (!own.m_41619_()) out.add(own);
        }
        return out;
    }

    /** dropResources */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        if (level.f_46443_) return;
        // Unlike Minecraft, no experience is spawned after the drops.
        for (ItemStack stack : state.m_60734_().drops(state, level, pos, be, breaker, tool)) m_49840_(level, pos, stack);
    }

    /** popResource: an item entity with the stack near the middle of the block, picked up after 10 ticks. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also drops nothing when the doTileDrops game rule is off, while this stub
        // ignores game rules.
        if (level.f_46443_ || stack.m_41619_()) return;
        RandomSource random = RandomSource.m_216327_();
        double x = pos.m_123341_() + 0.5 + random.m_188500_() * 0.5 - 0.25;
        double y = pos.m_123342_() + 0.5 + random.m_188500_() * 0.5 - 0.25 - EntityType.ITEM.height() / 2.0;
        double z = pos.m_123343_() + 0.5 + random.m_188500_() * 0.5 - 0.25;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        level.m_7967_(item);
    }

    /** updateOrDestroy: a neighbour's new shape; one that turns to air breaks (dropping unless flag 32). */
    public static void m_49908_(BlockState old, BlockState updated, LevelAccessor level, BlockPos pos, int flags, int recursion) {
        // Minecraft applies this to any level accessor, while here an accessor that is not a Level
        // is left unchanged.
        if (updated == old || !(level instanceof Level at)) return;
        if (!updated.m_60795_()) at.setBlock(pos, updated, flags & ~32, recursion);
        else if (!at.f_46443_) at.destroyBlock(pos, (flags & 32) == 0, null, recursion);
    }

    /** getId: the state's global index. */
    public static int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        // An unknown state gives 0 here, where Minecraft's state id map gives -1.
        Integer id = IDS.get(state);
        return id == null ? 0 : id;
    }

    /** updateFromNeighbourShapes: the state after asking it about each of its six neighbours. */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        // Direction.values() asks down, up, north, south, west, east, while Minecraft asks west,
        // east, north, south, down, up, which matters when one answer changes the next.
        for (Direction dir : Direction.values()) {
            BlockPos near = pos.m_121945_(dir);
            out = out.m_60705_(dir, level.m_8055_(near), level, pos, near);
        }
        return out;
    }

    /** isShapeFullBlock: the boxes fill the unit cube. */
    public static boolean m_49916_(VoxelShape shape) {
        // A shape that covers the cube and also reaches beyond it counts as full here, since only
        // cells inside the cube are tested, while Minecraft calls a shape full only when it equals
        // the cube.
        return covers(shape, null);
    }

    /** isFaceFull-like test: the boxes touching that face cover all of it. */
    public static boolean m_49918_(VoxelShape shape, Direction face) {
        return covers(shape, face);
    }

    /** A box given in pixels (sixteenths of a block). */
    protected static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.m_83048_(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** Shapes joined. */
    protected static VoxelShape join(VoxelShape... shapes) {
        VoxelShape out = Shapes.m_83040_();
        for (VoxelShape shape : shapes) out = Shapes.m_83110_(out, shape);
        return out;
    }

    /** A north-authored pixel box turned to face the given horizontal direction. */
    protected static VoxelShape boxFacing(Direction facing, double x0, double y0, double z0, double x1, double y1, double z1) {
        int turns = facing == Direction.EAST ? 1 : facing == Direction.SOUTH ? 2 : facing == Direction.WEST ? 3 : 0;
        for (int i = 0; i < turns; i++) {
            double nx0 = 16 - z1, nz0 = x0, nx1 = 16 - z0, nz1 = x1;
            x0 = nx0; z0 = nz0; x1 = nx1; z1 = nz1;
        }
        return box(x0, y0, z0, x1, y1, z1);
    }

    /** Whether the block at pos has a solid part on that face under the face's middle. */
    public static boolean canSupportCenter(BlockGetter level, BlockPos pos, Direction face) {
        // Minecraft asks for a sturdy 2-pixel square at the face's middle on the support shape and
        // refuses unstable-bottom blocks for DOWN, while here one collision box over the middle
        // point is enough.
        int a = face.m_122434_().ordinal();
        for (AABB b : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
            double[] r = bounds(b);
            if (!touches(r, face)) continue;
            boolean middle = true;
            for (int o = 0; o < 3; o++) if (o != a && (r[o] > 0.5 || r[o + 3] < 0.5)) middle = false;
            if (middle) return true;
        }
        return false;
    }

    private static final double EPS = 1.0E-7;

    private static double[] bounds(AABB b) {
        return new double[] {b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_};
    }

    /** Whether bounds r (min x, y, z, then max) reach that face of the cell. */
    private static boolean touches(double[] r, Direction face) {
        int a = face.m_122434_().ordinal();
        return face.m_122429_() + face.m_122430_() + face.m_122431_() > 0 ? r[a + 3] >= 1 - EPS : r[a] <= EPS;
    }

    /** Cell test over the grid the box edges make: each cell's middle must lie in some box. */
    private static boolean covers(VoxelShape shape, @Nullable Direction face) {
        if (shape == Shapes.m_83144_()) return true;
        List<double[]> flat = new ArrayList<>();
        for (AABB b : shape.m_83299_()) {
            double[] r = bounds(b);
            if (face != null) {
                if (!touches(r, face)) continue;
                int a = face.m_122434_().ordinal();
                r[a] = 0;
                r[a + 3] = 1;
            }
            flat.add(r);
        }
        if (flat.isEmpty()) return false;
        double[][] cuts = new double[3][];
        for (int a = 0; a < 3; a++) {
            java.util.TreeSet<Double> set = new java.util.TreeSet<>();
            set.add(0.0);
            set.add(1.0);
            for (double[] r : flat) {
                if (r[a] > 0 && r[a] < 1) set.add(r[a]);
                if (r[a + 3] > 0 && r[a + 3] < 1) set.add(r[a + 3]);
            }
            cuts[a] = set.stream().mapToDouble(Double::doubleValue).toArray();
        }
        for (int i = 0; i + 1 < cuts[0].length; i++) {
            for (int j = 0; j + 1 < cuts[1].length; j++) {
                for (int k = 0; k + 1 < cuts[2].length; k++) {
                    double x = (cuts[0][i] + cuts[0][i + 1]) / 2, y = (cuts[1][j] + cuts[1][j + 1]) / 2, z = (cuts[2][k] + cuts[2][k + 1]) / 2;
                    boolean in = false;
                    for (double[] r : flat) {
                        if (x > r[0] && x < r[3] && y > r[1] && y < r[4] && z > r[2] && z < r[5]) { in = true; break; }
                    }
                    if (!in) return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
