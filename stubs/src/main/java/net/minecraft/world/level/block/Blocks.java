// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names (and stone for terrain), each registered under its id. */
public final class Blocks {
    private static final MapColor NONE = MapColor.f_283808_, GRASS = MapColor.f_283824_, SAND = MapColor.f_283761_,
            WOOL = MapColor.f_283930_, METAL = MapColor.f_283906_, PLANT = MapColor.f_283915_, SNOW = MapColor.f_283811_,
            DIRT = MapColor.f_283762_, STONE_C = MapColor.f_283947_, WOOD = MapColor.f_283825_, QUARTZ = MapColor.f_283942_,
            YELLOW = MapColor.f_283832_, BROWN = MapColor.f_283748_, RED = MapColor.f_283913_;
    private static final SoundType S_WOOD = SoundType.f_56736_, S_STONE = SoundType.f_56742_, S_METAL = SoundType.f_56743_,
            S_GLASS = SoundType.f_56744_, S_WOOL = SoundType.f_56745_, S_GRASS = SoundType.f_56740_, S_GRAVEL = SoundType.f_56739_;

    /** AIR */
    public static final Block f_50016_ = reg("air", new Air(Properties.m_284310_().m_60910_().m_222994_().m_60996_().m_280170_()));
    /** STONE */
    public static final Block f_50069_ = reg("stone", new Block(p(STONE_C, 1.5F, S_STONE)));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = reg("grass_block", new Block(p(GRASS, 0.6F, S_GRASS)));
    /** DIRT */
    public static final Block f_50493_ = reg("dirt", new Block(p(DIRT, 0.5F, S_GRAVEL)));
    /** COARSE_DIRT */
    public static final Block f_50546_ = reg("coarse_dirt", new Block(p(DIRT, 0.5F, S_GRAVEL)));
    /** PODZOL */
    public static final Block f_50599_ = reg("podzol", new Block(p(DIRT, 0.5F, S_GRAVEL)));
    /** ROOTED_DIRT */
    public static final Block f_152549_ = reg("rooted_dirt", new Block(p(DIRT, 0.5F, S_GRAVEL)));
    /** DIRT_PATH */
    public static final Block f_152481_ = reg("dirt_path", new Shaped(p(DIRT, 0.65F, S_GRASS), 0, 0, 0, 16, 15, 16));
    /** GRAVEL */
    public static final Block f_49994_ = reg("gravel", new Block(p(STONE_C, 0.6F, S_GRAVEL)));
    /** BEDROCK */
    public static final Block f_50752_ = reg("bedrock", new Block(p(STONE_C, -1.0F, S_STONE).m_60913_(-1.0F, 3600000.0F)));
    /** COBBLESTONE */
    public static final Block f_50652_ = reg("cobblestone", new Block(p(STONE_C, 2.0F, S_STONE)));
    /** MOSSY_COBBLESTONE */
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(p(STONE_C, 2.0F, S_STONE)));
    /** STONE_BRICKS */
    public static final Block f_50222_ = reg("stone_bricks", new Block(p(STONE_C, 1.5F, S_STONE)));
    /** SMOOTH_SANDSTONE */
    public static final Block f_50471_ = reg("smooth_sandstone", new Block(p(SAND, 2.0F, S_STONE)));
    /** SMOOTH_QUARTZ */
    public static final Block f_50472_ = reg("smooth_quartz", new Block(p(QUARTZ, 2.0F, S_STONE)));
    /** TERRACOTTA */
    public static final Block f_50352_ = reg("terracotta", new Block(p(MapColor.f_283919_, 1.25F, S_STONE)));
    /** ORANGE_TERRACOTTA */
    public static final Block f_50288_ = reg("orange_terracotta", new Block(p(MapColor.f_283919_, 1.25F, S_STONE)));
    /** YELLOW_CONCRETE */
    public static final Block f_50494_ = reg("yellow_concrete", new Block(p(YELLOW, 1.8F, S_STONE)));
    /** DEEPSLATE_TILES */
    public static final Block f_152559_ = reg("deepslate_tiles", new Block(p(STONE_C, 3.5F, S_STONE)));
    /** OAK_PLANKS */
    public static final Block f_50705_ = reg("oak_planks", new Block(p(WOOD, 2.0F, S_WOOD)));
    /** SPRUCE_PLANKS */
    public static final Block f_50741_ = reg("spruce_planks", new Block(p(WOOD, 2.0F, S_WOOD)));
    /** DARK_OAK_PLANKS */
    public static final Block f_50745_ = reg("dark_oak_planks", new Block(p(BROWN, 2.0F, S_WOOD)));
    /** MANGROVE_PLANKS */
    public static final Block f_220865_ = reg("mangrove_planks", new Block(p(RED, 2.0F, S_WOOD)));
    /** OAK_LOG */
    public static final Block f_49999_ = reg("oak_log", new RotatedPillarBlock(p(WOOD, 2.0F, S_WOOD)));
    /** SPRUCE_LOG */
    public static final Block f_50000_ = reg("spruce_log", new RotatedPillarBlock(p(WOOD, 2.0F, S_WOOD)));
    /** DARK_OAK_LOG */
    public static final Block f_50004_ = reg("dark_oak_log", new RotatedPillarBlock(p(BROWN, 2.0F, S_WOOD)));
    /** STRIPPED_SPRUCE_LOG */
    public static final Block f_50005_ = reg("stripped_spruce_log", new RotatedPillarBlock(p(WOOD, 2.0F, S_WOOD)));
    /** STRIPPED_BIRCH_LOG */
    public static final Block f_50006_ = reg("stripped_birch_log", new RotatedPillarBlock(p(SAND, 2.0F, S_WOOD)));
    /** STRIPPED_OAK_LOG */
    public static final Block f_50010_ = reg("stripped_oak_log", new RotatedPillarBlock(p(WOOD, 2.0F, S_WOOD)));
    /** HAY_BLOCK */
    public static final Block f_50335_ = reg("hay_block", new RotatedPillarBlock(p(YELLOW, 0.5F, S_GRASS)));
    /** OAK_LEAVES */
    public static final Block f_50050_ = reg("oak_leaves", new LeavesBlock(p(PLANT, 0.2F, S_GRASS).m_60955_()));
    /** BOOKSHELF */
    public static final Block f_50078_ = reg("bookshelf", new Block(p(WOOD, 1.5F, S_WOOD)));
    /** CRAFTING_TABLE */
    public static final Block f_50091_ = reg("crafting_table", new Block(p(WOOD, 2.5F, S_WOOD)));
    /** PUMPKIN */
    public static final Block f_50133_ = reg("pumpkin", new Block(p(MapColor.f_283832_, 1.0F, S_WOOD)));
    /** BROWN_MUSHROOM_BLOCK */
    public static final Block f_50180_ = reg("brown_mushroom_block", new Block(p(DIRT, 0.2F, S_WOOD)));
    /** RED_MUSHROOM_BLOCK */
    public static final Block f_50181_ = reg("red_mushroom_block", new Block(p(RED, 0.2F, S_WOOD)));
    /** MUSHROOM_STEM */
    public static final Block f_50182_ = reg("mushroom_stem", new Block(p(WOOL, 0.2F, S_WOOD)));
    /** BEE_NEST */
    public static final Block f_50717_ = reg("bee_nest", new Facing(p(YELLOW, 0.3F, S_WOOD)));
    /** LIGHT_GRAY_WOOL */
    public static final Block f_50102_ = reg("light_gray_wool", new Block(p(WOOL, 0.8F, S_WOOL)));
    /** GREEN_WOOL */
    public static final Block f_50107_ = reg("green_wool", new Block(p(PLANT, 0.8F, S_WOOL)));
    /** LIGHT_BLUE_CARPET */
    public static final Block f_50339_ = reg("light_blue_carpet", carpet(WOOL));
    /** GRAY_CARPET */
    public static final Block f_50343_ = reg("gray_carpet", carpet(STONE_C));
    /** BROWN_CARPET */
    public static final Block f_50348_ = reg("brown_carpet", carpet(BROWN));
    /** MOSS_CARPET */
    public static final Block f_152543_ = reg("moss_carpet", carpet(PLANT));
    /** GRASS (the plant) */
    public static final Block f_50034_ = reg("grass", plant(2, 0, 2, 14, 13, 14));
    /** DANDELION */
    public static final Block f_50111_ = reg("dandelion", plant(5, 0, 5, 11, 10, 11));
    /** AZURE_BLUET */
    public static final Block f_50115_ = reg("azure_bluet", plant(5, 0, 5, 11, 10, 11));
    /** TALL_GRASS */
    public static final Block f_50359_ = reg("tall_grass", new TallPlant(p(PLANT, 0.0F, S_GRASS).m_60910_().m_280170_()));
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = reg("sweet_berry_bush", new Shaped(p(PLANT, 0.0F, S_GRASS).m_60910_(), 3, 0, 3, 13, 8, 13));
    /** SNOW (the layer) */
    public static final Block f_50125_ = reg("snow", new Shaped(p(SNOW, 0.1F, S_WOOL).m_280170_(), 0, 0, 0, 16, 2, 16));
    /** COBWEB */
    public static final Block f_50033_ = reg("cobweb", new Block(p(WOOL, 4.0F, S_WOOL).m_60910_()));
    /** BAMBOO */
    public static final Block f_50571_ = reg("bamboo", new Shaped(p(PLANT, 1.0F, S_WOOD).m_60955_(), 6.5, 0, 6.5, 9.5, 16, 9.5));
    /** COCOA */
    public static final Block f_50262_ = reg("cocoa", new Shaped(p(PLANT, 0.2F, S_WOOD).m_60955_(), 6, 7, 6, 10, 12, 10));
    /** VINE */
    public static final Block f_50191_ = reg("vine", new VineBlock(p(PLANT, 0.2F, S_GRASS).m_60910_().m_280170_()));
    /** TORCH */
    public static final Block f_50081_ = reg("torch", new Torch(p(NONE, 0.0F, S_WOOD).m_60910_().m_60953_(s -> 14)));
    /** WALL_TORCH */
    public static final Block f_50082_ = reg("wall_torch", new WallTorchBlock(p(NONE, 0.0F, S_WOOD).m_60910_().m_60953_(s -> 14)));
    /** LANTERN */
    public static final Block f_50681_ = reg("lantern", new LanternBlock(p(METAL, 3.5F, S_METAL).m_60955_().m_60953_(s -> 15)));
    /** LIGHT */
    public static final Block f_152480_ = reg("light", new LightBlock(Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_222994_().m_60955_().m_60910_().m_280170_()));
    /** CAMPFIRE */
    public static final Block f_50683_ = reg("campfire", new CampfireBlock(p(WOOD, 2.0F, S_WOOD).m_60955_()));
    /** CHEST */
    public static final Block f_50087_ = reg("chest", new ChestBlock(p(WOOD, 2.5F, S_WOOD)));
    /** BARREL */
    public static final Block f_50618_ = reg("barrel", new Barrel(p(WOOD, 2.5F, S_WOOD)));
    /** FURNACE */
    public static final Block f_50094_ = reg("furnace", new Facing(p(STONE_C, 3.5F, S_STONE)));
    /** LECTERN */
    public static final Block f_50624_ = reg("lectern", new LecternBlock(p(WOOD, 2.5F, S_WOOD)));
    /** LIGHTNING_ROD */
    public static final Block f_152587_ = reg("lightning_rod", new Directional(p(MapColor.f_283757_, 3.0F, S_METAL).m_60955_(), 6, 0, 6, 10, 16, 10));
    /** CAULDRON */
    public static final Block f_50256_ = reg("cauldron", new Cauldron(p(STONE_C, 2.0F, S_METAL).m_60955_()));
    /** WATER_CAULDRON */
    public static final Block f_152476_ = reg("water_cauldron", new LayeredCauldronBlock(p(STONE_C, 2.0F, S_METAL).m_60955_()));
    /** IRON_BARS */
    public static final Block f_50183_ = reg("iron_bars", new IronBarsBlock(p(NONE, 5.0F, S_METAL).m_60955_()));
    /** GLASS_PANE */
    public static final Block f_50185_ = reg("glass_pane", new IronBarsBlock(p(NONE, 0.3F, S_GLASS).m_60955_()));
    /** STONE_BRICK_STAIRS */
    public static final Block f_50194_ = reg("stone_brick_stairs", new StairBlock(p(STONE_C, 1.5F, S_STONE)));
    /** SPRUCE_STAIRS */
    public static final Block f_50269_ = reg("spruce_stairs", new StairBlock(p(WOOD, 2.0F, S_WOOD)));
    /** DARK_OAK_STAIRS */
    public static final Block f_50373_ = reg("dark_oak_stairs", new StairBlock(p(BROWN, 2.0F, S_WOOD)));
    /** QUARTZ_STAIRS */
    public static final Block f_50284_ = reg("quartz_stairs", new StairBlock(p(QUARTZ, 0.8F, S_STONE)));
    /** DEEPSLATE_TILE_STAIRS */
    public static final Block f_152560_ = reg("deepslate_tile_stairs", new StairBlock(p(STONE_C, 3.5F, S_STONE)));
    /** SPRUCE_SLAB */
    public static final Block f_50399_ = reg("spruce_slab", new SlabBlock(p(WOOD, 2.0F, S_WOOD)));
    /** DEEPSLATE_TILE_SLAB */
    public static final Block f_152561_ = reg("deepslate_tile_slab", new SlabBlock(p(STONE_C, 3.5F, S_STONE)));
    /** SPRUCE_FENCE_GATE */
    public static final Block f_50474_ = reg("spruce_fence_gate", new FenceGateBlock(p(WOOD, 2.0F, S_WOOD)));
    /** SPRUCE_FENCE */
    public static final Block f_50479_ = reg("spruce_fence", new FenceBlock(p(WOOD, 2.0F, S_WOOD)));
    /** BIRCH_FENCE */
    public static final Block f_50480_ = reg("birch_fence", new FenceBlock(p(SAND, 2.0F, S_WOOD)));
    /** SANDSTONE_WALL */
    public static final Block f_50613_ = reg("sandstone_wall", new WallBlock(p(SAND, 0.8F, S_STONE)));
    /** DIORITE_WALL */
    public static final Block f_50615_ = reg("diorite_wall", new WallBlock(p(QUARTZ, 1.5F, S_STONE)));
    /** OAK_DOOR */
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(p(WOOD, 3.0F, S_WOOD).m_60955_()));
    /** BIRCH_DOOR */
    public static final Block f_50485_ = reg("birch_door", new DoorBlock(p(SAND, 3.0F, S_WOOD).m_60955_()));
    /** DARK_OAK_DOOR */
    public static final Block f_50488_ = reg("dark_oak_door", new DoorBlock(p(BROWN, 3.0F, S_WOOD).m_60955_()));
    /** WHITE_BED */
    public static final Block f_50066_ = reg("white_bed", bed(WOOL));
    /** BLUE_BED */
    public static final Block f_50025_ = reg("blue_bed", bed(WOOL));
    /** BROWN_BED */
    public static final Block f_50026_ = reg("brown_bed", bed(BROWN));
    /** RED_BED */
    public static final Block f_50028_ = reg("red_bed", bed(RED));
    /** SPRUCE_SIGN */
    public static final Block f_50149_ = reg("spruce_sign", new StandingSignBlock(p(WOOD, 1.0F, S_WOOD).m_60910_()));
    /** OAK_WALL_SIGN */
    public static final Block f_50158_ = reg("oak_wall_sign", new WallSignBlock(p(WOOD, 1.0F, S_WOOD).m_60910_()));

    private Blocks() {
    }

    private static Properties p(MapColor color, float strength, SoundType sound) {
        return Properties.m_284310_().m_284180_(color).m_60978_(strength).m_60918_(sound);
    }

    private static Block carpet(MapColor color) {
        return new Shaped(p(color, 0.1F, S_WOOL), 0, 0, 0, 16, 1, 16);
    }

    private static Block plant(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new Shaped(p(PLANT, 0.0F, S_GRASS).m_60910_().m_280170_(), x0, y0, z0, x1, y1, z1);
    }

    private static Block bed(MapColor color) {
        return new BedBlock(p(color, 0.2F, S_WOOD).m_60955_());
    }

    private static Block reg(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    /** Air: nothing there. */
    private static final class Air extends Block {
        Air(Properties properties) {
            super(properties);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }
    }

    /** A block with one fixed outline (in pixels): plants, carpets, layers, paths. */
    private static class Shaped extends Block {
        private final VoxelShape shape;

        Shaped(Properties properties, double x0, double y0, double z0, double x1, double y1, double z1) {
            super(properties);
            this.shape = box(x0, y0, z0, x1, y1, z1);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }
    }

    /** A torch standing on the block below, which must hold up its middle. */
    private static final class Torch extends Shaped {
        Torch(Properties properties) {
            super(properties, 6, 0, 6, 10, 10, 10);
        }

        @Override
        public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
            return canSupportCenter(level, pos.m_7495_(), Direction.UP);
        }

        @Override
        public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return dir == Direction.DOWN && !state.m_60710_(level, pos) ? f_50016_.m_49966_() : state;
        }
    }

    /** A two-block plant: the halves go together. */
    private static final class TallPlant extends Shaped {
        TallPlant(Properties properties) {
            super(properties, 2, 0, 2, 14, 16, 14);
            m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(BlockStateProperties.f_61401_);
        }

        /**
         * Each half drops to air when the half above or below it is gone or is not the other half,
         * as in Minecraft. Unlike Minecraft's tall grass, this stub has no survival check, so the
         * lower half is not removed when the block beneath it goes, and the block can be placed on
         * any ground.
         */
        @Override
        public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            DoubleBlockHalf half = state.m_61143_(BlockStateProperties.f_61401_);
            if (dir.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)
                    && !(neighbor.m_60713_(this) && neighbor.m_61143_(BlockStateProperties.f_61401_) != half)) {
                return f_50016_.m_49966_();
            }
            return state;
        }
    }

    /** A block that faces away from the player who placed it (furnaces, nests). */
    private static final class Facing extends HorizontalDirectionalBlock {
        Facing(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(f_54117_);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
        }
    }

    /** A block facing any of the six directions, with an outline authored pointing up. */
    private static final class Directional extends Block {
        /**
         * This stub has only FACING. Minecraft's lightning rod also carries POWERED and
         * WATERLOGGED properties, so states read or set through those properties are not there
         * here.
         */
        static final DirectionProperty FACING = BlockStateProperties.f_61372_;
        /** The outline along each axis (X, Y, Z). */
        private final VoxelShape[] byAxis;

        Directional(Properties properties, double x0, double y0, double z0, double x1, double y1, double z1) {
            super(properties);
            this.byAxis = new VoxelShape[] {box(y0, x0, z0, y1, x1, z1), box(x0, y0, z0, x1, y1, z1), box(x0, z0, y0, x1, z1, y1)};
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return byAxis[state.m_61143_(FACING).m_122434_().ordinal()];
        }

        /**
         * This stub always faces the clicked face. Minecraft's lightning rod flips to the opposite
         * direction when the rod it is placed against already faces that way.
         */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING, context.m_43719_());
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        }
    }

    /** A barrel: facing any way, open or shut, with 27 slots. */
    private static final class Barrel extends BaseEntityBlock {
        Barrel(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61372_, Direction.NORTH).m_61124_(BlockStateProperties.OPEN, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(BlockStateProperties.f_61372_, BlockStateProperties.OPEN);
        }

        /**
         * This stub has no use override, so clicking the barrel opens no menu and the barrel never
         * turns OPEN, unlike Minecraft.
         */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new BarrelBlockEntity(pos, state);
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        /**
         * This stub faces the barrel along the clicked face. Minecraft's barrel faces opposite to
         * the direction the player is looking in.
         */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(BlockStateProperties.f_61372_, context.m_43719_());
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            return state.m_61124_(BlockStateProperties.f_61372_, rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61372_)));
        }
    }

    /** An empty cauldron. */
    private static final class Cauldron extends AbstractCauldronBlock {
        Cauldron(Properties properties) {
            super(properties);
        }
    }
}
