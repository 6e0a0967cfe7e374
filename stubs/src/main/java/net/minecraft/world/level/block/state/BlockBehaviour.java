// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** What every block does unless it says otherwise; the states delegate here. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    /** use: a player right-clicks the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** getShape: the outline, in block-local units. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    /** getCollisionShape: the outline for solid blocks, nothing for blocks without collision. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    /** updateShape: a neighbour in dir changed to neighbor; returns this block's new state. */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** onPlace: after the state is set (old is what was there). */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
    }

    /** onRemove: after the state is replaced by newState; a block entity goes with its block. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && (!state.m_60713_(newState.m_60734_()) || !newState.m_155947_())) level.m_46747_(pos);
    }

    /** neighborChanged */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
    }

    /** tick: a scheduled block tick. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** rotate: blocks with a facing turn it. */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    /** mirror */
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /** getFluidState: water in a waterlogged state, else nothing. */
    public FluidState m_5888_(BlockState state) {
        // Any state whose waterlogged property is true reports water here, while the game's base
        // block always returns the empty fluid state and leaves waterlogging to the blocks that
        // override this.
        return state.m_61138_(BlockStateProperties.WATERLOGGED) && state.m_61143_(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER_STATE : Fluids.EMPTY_STATE;
    }

    /** canBeReplaced by a placement: replaceable blocks, unless the same block is being placed. */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.m_43722_().m_41619_() || Item.byBlock(state.m_60734_()) != context.m_43722_().m_41720_());
    }

    /** The block's settings; chained setters as the mod calls them. */
    public static class Properties {
        /**
         * Only collision, light, occlusion, air, replaceable and loot are stored; the map color,
         * strength, sound and push reaction setters return this without keeping their values,
         * while the game's Properties keeps them.
         */
        boolean hasCollision = true;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean hasLoot = true;

        /** of: a fresh set of settings. */
        public static Properties m_284310_() { return new Properties(); }

        /** mapColor */
        public Properties m_284180_(MapColor color) { return this; }

        /** strength: destroy time and blast resistance alike. */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        /** strength */
        public Properties m_60913_(float destroyTime, float resistance) { return this; }

        /** instabreak */
        public Properties m_60966_() { return m_60978_(0.0F); }

        /** sound */
        public Properties m_60918_(SoundType sound) { return this; }

        /** lightLevel: the light each state gives off. */
        public Properties m_60953_(ToIntFunction<BlockState> emission) { this.lightEmission = emission; return this; }

        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; return this; }

        /** noCollission: nothing to bump into; also no occlusion. */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        /** replaceable: placing a block here replaces this one. */
        public Properties m_280170_() { this.replaceable = true; return this; }

        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { return this; }

        /** noLootTable: breaking it drops nothing. */
        public Properties m_222994_() { this.hasLoot = false; return this; }

        /** air */
        public Properties m_60996_() { this.isAir = true; return this; }

        public boolean hasLoot() { return hasLoot; }
    }

    /** A block state: the block and its property values; everything else asks the block. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        Map<Property<?>, Map<Comparable<?>, BlockState>> neighbours;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        private BlockState self() { return (BlockState) this; }

        /** getBlock */
        public Block m_60734_() { return owner; }

        /** is(block) */
        public boolean m_60713_(Block block) { return owner == block; }

        /** is(tag): whether the block's registry id is in the tag. */
        public boolean m_204336_(TagKey<Block> tag) { return tag.contains(ForgeRegistries.BLOCKS.getKey(owner)); }

        /** isAir */
        public boolean m_60795_() { return owner.properties().isAir; }

        /** getValue */
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T m_61143_(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return (T) value;
        }

        /** setValue */
        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
            Map<Comparable<?>, BlockState> row = neighbours.get(property);
            if (row == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            BlockState state = row.get(value);
            if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
            return state;
        }

        /** cycle: the next value, wrapping round. */
        public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
            T current = m_61143_(property);
            boolean next = false;
            for (T value : property.m_6908_()) {
                if (next) return m_61124_(property, value);
                next = value.equals(current);
            }
            return m_61124_(property, property.m_6908_().iterator().next());
        }

        /** hasProperty */
        public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

        /** getValues */
        public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

        /** rotate */
        public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(self(), rotation); }

        /** getShape */
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_(self(), level, pos, context); }

        /** getShape with an empty context */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }

        /** getCollisionShape */
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_(self(), level, pos, context); }

        /** getCollisionShape with an empty context */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }

        /** isCollisionShapeFullBlock */
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return Block.m_49916_(m_60812_(level, pos)); }

        /** isRedstoneConductor: an occluding full cube. */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return owner.properties().canOcclude && m_60838_(level, pos); }

        /** isFaceSturdy: the collision shape covers that whole face. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return Block.m_49918_(m_60812_(level, pos), face); }

        /** canSurvive */
        public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(self(), level, pos); }

        /** updateShape */
        public BlockState m_60705_(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.m_7417_(self(), dir, neighbor, level, pos, neighborPos);
        }

        /** onPlace */
        public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(self(), level, pos, old, moving); }

        /** onRemove */
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.m_6810_(self(), level, pos, newState, moving); }

        /** neighborChanged */
        public void m_60690_(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
            owner.m_6861_(self(), level, pos, neighbor, neighborPos, moving);
        }

        /** use */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(self(), level, hit.m_82425_(), player, hand, hit);
        }

        /** getRenderShape */
        public RenderShape m_60799_() { return owner.m_7514_(self()); }

        /** getFluidState */
        public FluidState m_60819_() { return owner.m_5888_(self()); }

        /** getLightEmission */
        public int m_60791_() { return owner.properties().lightEmission.applyAsInt(self()); }

        /** Forge's getLightEmission(level, pos). */
        public int getLightEmission(BlockGetter level, BlockPos pos) { return m_60791_(); }

        /** hasBlockEntity */
        public boolean m_155947_() { return owner instanceof EntityBlock; }

        /** canBeReplaced() */
        public boolean m_247087_() { return owner.properties().replaceable; }

        /** canBeReplaced(context) */
        public boolean m_60629_(BlockPlaceContext context) { return owner.m_6864_(self(), context); }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                out.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    out.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
                }
                out.append(']');
            }
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
            return property.m_6940_((T) value);
        }
    }
}
