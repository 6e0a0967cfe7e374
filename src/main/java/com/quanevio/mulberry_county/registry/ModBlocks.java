/*
 * Declares the mod's blocks in one deferred register under the mulberry_county namespace. Each
 * field passes a name and a block supplier through register; the suppliers run later, when the
 * register fires, so no block is built while this class initializes. Helpers build shared property
 * chains for wood, furniture, metal, porcelain and decal blocks, and single blocks append extra
 * calls or build their own chains inline. Story blocks hand StoryUseBlock a method reference from
 * the story classes, and ModBlockEntities reads DEAD_LIGHT to bind its block entity.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.block.ClosetBlock;
import com.quanevio.mulberry_county.block.CouchBlock;
import com.quanevio.mulberry_county.block.DeadLightBlock;
import com.quanevio.mulberry_county.block.DecalBlock;
import com.quanevio.mulberry_county.block.FlashlightGlowBlock;
import com.quanevio.mulberry_county.block.FridgeBlock;
import com.quanevio.mulberry_county.block.FurnitureBlock;
import com.quanevio.mulberry_county.block.MirrorBlock;
import com.quanevio.mulberry_county.block.NoteBlock;
import com.quanevio.mulberry_county.block.ScratchedWordsBlock;
import com.quanevio.mulberry_county.block.ShapedBlock;
import com.quanevio.mulberry_county.block.FurnitureShapes;
import com.quanevio.mulberry_county.block.SpineColumnBlock;
import com.quanevio.mulberry_county.block.StoryUseBlock;
import com.quanevio.mulberry_county.block.TrashCanBlock;
import com.quanevio.mulberry_county.block.TvBlock;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.v1.FuseBoxEvent;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registry for blocks. */
public final class ModBlocks {
    /**
     * Declared before every block field, because their initializers call register, which uses this
     * field; moving it lower would leave it null during those calls.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "mulberry_county");

    private ModBlocks() { }

    /**
     * Every field goes through here, so each name must be unique within BLOCKS; the supplier is
     * stored, not called.
     */
    private static RegistryObject<Block> register(String name, Supplier<Block> block) {
        return BLOCKS.register(name, block);
    }

    /**
     * The only helper whose strength is a parameter: the kitchen counter and sink pass 1.5f, the
     * closet 2.0f.
     */
    private static BlockBehaviour.Properties wood(MapColor color, float strength) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60978_(strength)
                .m_60918_(SoundType.f_56736_);
    }
    /**
     * Same chain as wood(color, 1.0f) plus one trailing m_60955_ call; eleven blocks below use it.
     */
    private static BlockBehaviour.Properties furniture(MapColor color) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60978_(1.0f)
                .m_60918_(SoundType.f_56736_).m_60955_();
    }
    /**
     * Fixed strength 1.5f with its own sound constant and no m_60955_; STOVE and FRIDGE use it as
     * is, while FUSE_BOX and BIKE append m_60955_ themselves.
     */
    private static BlockBehaviour.Properties metal(MapColor color) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60978_(1.5f)
                .m_60918_(SoundType.f_56743_);
    }
    /**
     * Takes no arguments, shares the sound constant of BEIGE_TILES, and only TOILET uses it.
     */
    private static BlockBehaviour.Properties porcelain() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_).m_60978_(1.0f)
                .m_60918_(SoundType.f_56742_).m_60955_();
    }
    /**
     * The decals: instantly broken, without collision, non-occluding,
     * replaceable and destroyed when pushed.
     */
    private static BlockBehaviour.Properties decal(MapColor color, SoundType sound) {
        // Sets no strength through m_60978_, unlike the other helpers; the seven decal blocks
        // (blood splatter, glass shards, claw marks, footprints, egg splat, missing poster,
        // scratched words) each pick their own color and sound.
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60966_()
                .m_60910_().m_60955_().m_280170_().m_60918_(sound)
                .m_278166_(PushReaction.DESTROY);
    }

    /**
     * The two wallpapers build inline exactly what wood(color, 1.2f) would return, differing only
     * in color; BEIGE_TILES uses 1.5f with porcelain's sound constant.
     */
    public static final RegistryObject<Block> DAMASK_WALLPAPER = register("damask_wallpaper",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283748_).m_60978_(1.2f).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> DAMASK_WALLPAPER_GOLD = register("damask_wallpaper_gold",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283832_).m_60978_(1.2f).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> BEIGE_TILES = register("beige_tiles",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283761_).m_60978_(1.5f).m_60918_(SoundType.f_56742_)));

    /**
     * KITCHEN_COUNTER and KITCHEN_SINK get identical arguments; only their registry names tell
     * them apart.
     */
    public static final RegistryObject<Block> KITCHEN_COUNTER = register("kitchen_counter",
            () -> new FurnitureBlock(wood(MapColor.f_283748_, 1.5f), Shapes.m_83144_()));
    public static final RegistryObject<Block> KITCHEN_SINK = register("kitchen_sink",
            () -> new FurnitureBlock(wood(MapColor.f_283748_, 1.5f), Shapes.m_83144_()));
    /**
     * The only block that uses FurnitureBlock's three-argument form, passing true along with its
     * single shape row.
     */
    public static final RegistryObject<Block> WALL_CABINET = register("wall_cabinet",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_), FurnitureShapes.px(new double[][]{
                    {0, 0, 4, 16, 16, 16}}), true));
    public static final RegistryObject<Block> STOVE = register("stove",
            () -> new FurnitureBlock(metal(MapColor.f_283811_), Shapes.m_83144_()));
    /**
     * FridgeBlock receives two shapes, here the same Shapes.m_83144_() value for both.
     */
    public static final RegistryObject<Block> FRIDGE = register("fridge",
            () -> new FridgeBlock(metal(MapColor.f_283811_), Shapes.m_83144_(), Shapes.m_83144_()));
    /**
     * TvBlock is given only properties; no shape is passed from here.
     */
    public static final RegistryObject<Block> CRT_TV = register("crt_tv",
            () -> new TvBlock(furniture(MapColor.f_283748_)));

    /** Story interactives - using them calls their story handler. */
    public static final RegistryObject<Block> RADIO = register("radio",
            () -> new StoryUseBlock(furniture(MapColor.f_283906_),
                    FurnitureShapes.px(new double[][]{{3, 0, 5, 13, 7, 11}}), DayOne::onRadio));
    /**
     * PHONE's handler comes from Phone, not DayOne; FUSE_BOX is the other exception.
     */
    public static final RegistryObject<Block> PHONE = register("phone",
            () -> new StoryUseBlock(furniture(MapColor.f_283927_),
                    FurnitureShapes.px(new double[][]{{4, 0, 5, 12, 3, 11}}), Phone::onUse));
    public static final RegistryObject<Block> VHS_PLAYER = register("vhs_player",
            () -> new StoryUseBlock(furniture(MapColor.f_283927_),
                    FurnitureShapes.px(new double[][]{{1, 0, 3, 15, 4, 13}}), DayOne::onVhsPlayer));
    /**
     * NEWSPAPERS builds the decal chain minus m_60910_ and m_280170_ but keeps
     * PushReaction.DESTROY, so it is not a decal yet is still destroyed when pushed.
     */
    public static final RegistryObject<Block> NEWSPAPERS = register("newspapers",
            () -> new StoryUseBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60966_().m_60955_()
                    .m_60918_(SoundType.f_56745_).m_278166_(PushReaction.DESTROY),
                    FurnitureShapes.px(new double[][]{{2, 0, 3, 14, 1.5, 13}}), DayOne::onNewspapers));
    /**
     * HOMEWORK shares NEWSPAPERS' shape row but swaps m_60966_ for strength 0.2f and sets no push
     * reaction.
     */
    public static final RegistryObject<Block> HOMEWORK = register("homework",
            () -> new StoryUseBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60978_(0.2f).m_60955_()
                    .m_60918_(SoundType.f_56745_), FurnitureShapes.px(new double[][]{{2, 0, 3, 14, 1.5, 13}}),
                    DayOne::onHomework));

    /** Lore note - the cabin. */
    public static final RegistryObject<Block> CABIN_NOTE = register("cabin_note",
            () -> new NoteBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60966_().m_60955_()
                    .m_60918_(SoundType.f_56745_), "note.mulberry_county.cabin", 2));
    /**
     * The lambda given to m_60953_ ignores the state and returns 12; CEILING_LIGHT's returns 15.
     */
    public static final RegistryObject<Block> DESK_LAMP = register("desk_lamp",
            () -> new FurnitureBlock(furniture(MapColor.f_283757_).m_60953_(s -> 12),
                    FurnitureShapes.px(new double[][]{{5, 0, 5, 11, 13, 11}})));
    /**
     * ShapedBlock takes properties and a shape only, as REMAINS does further down.
     */
    public static final RegistryObject<Block> CEILING_LIGHT = register("ceiling_light",
            () -> new ShapedBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_)
                    .m_60978_(0.5f).m_60918_(SoundType.f_56744_).m_60955_()
                    .m_60953_(s -> 15), FurnitureShapes.px(new double[][]{{4, 12, 4, 12, 16, 12}})));

    /**
     * CouchBlock, like ClosetBlock, TrashCanBlock and SpineColumnBlock, receives properties alone.
     */
    public static final RegistryObject<Block> COUCH = register("couch",
            () -> new CouchBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_).m_60978_(0.8f)
                    .m_60918_(SoundType.f_56745_).m_60955_()));
    public static final RegistryObject<Block> SIDE_TABLE = register("side_table",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_),
                    FurnitureShapes.px(new double[][]{{1, 0, 1, 15, 13, 15}})));
    /**
     * Five six-number rows go to FurnitureShapes.px here; DESK passes four, and DINING_CHAIR and
     * TOILET two each.
     */
    public static final RegistryObject<Block> DINING_TABLE = register("dining_table",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_), FurnitureShapes.px(new double[]{0, 13, 0, 16, 16, 16},
                    new double[]{1, 0, 1, 3, 13, 3}, new double[]{13, 0, 1, 15, 13, 3},
                    new double[]{1, 0, 13, 3, 13, 15}, new double[]{13, 0, 13, 15, 13, 15})));
    public static final RegistryObject<Block> DINING_CHAIR = register("dining_chair",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_), FurnitureShapes.px(new double[]{3, 0, 3, 13, 9, 13},
                    new double[]{3, 9, 11, 13, 20, 13})));
    public static final RegistryObject<Block> DESK = register("desk",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_), FurnitureShapes.px(new double[]{0, 12, 0, 16, 16, 16},
                    new double[]{10, 0, 1, 16, 12, 15}, new double[]{1, 0, 1, 3, 12, 3},
                    new double[]{1, 0, 13, 3, 12, 15})));
    public static final RegistryObject<Block> TOILET = register("toilet",
            () -> new FurnitureBlock(porcelain(), FurnitureShapes.px(new double[]{4, 0, 2, 12, 9, 13},
                    new double[]{3, 0, 12, 13, 15, 16})));
    /**
     * MIRROR and CEILING_LIGHT share strength 0.5f and sound constant f_56744_, the same sound
     * GLASS_SHARDS passes to decal.
     */
    public static final RegistryObject<Block> MIRROR = register("mirror",
            () -> new MirrorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60978_(0.5f).m_60918_(SoundType.f_56744_)
                    .m_60955_(), FurnitureShapes.px(new double[][]{{1, 2, 15, 15, 15, 16}})));
    public static final RegistryObject<Block> SHOWER_CURTAIN = register("shower_curtain",
            () -> new FurnitureBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_).m_60978_(0.3f).m_60918_(SoundType.f_56745_)
                    .m_60955_(), FurnitureShapes.px(new double[][]{{0, 0, 7, 16, 16, 9}})));
    public static final RegistryObject<Block> COAT_RACK = register("coat_rack",
            () -> new FurnitureBlock(furniture(MapColor.f_283748_),
                    FurnitureShapes.px(new double[][]{{6, 0, 6, 10, 16, 10}})));
    /**
     * TRASH_CAN and TRASH_BAG share a color; the can uses strength 1.0f with metal's sound
     * constant, the bag 0.2f with the newspapers' sound.
     */
    public static final RegistryObject<Block> TRASH_CAN = register("trash_can",
            () -> new TrashCanBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60978_(1.0f).m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Block> TRASH_BAG = register("trash_bag",
            () -> new FurnitureBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60978_(0.2f).m_60918_(SoundType.f_56745_).m_60955_(),
                    FurnitureShapes.px(new double[][]{{4, 0, 4, 12, 9, 12}})));
    /**
     * wood() with strength 2.0f plus m_60955_, which makes its chain the same as furniture()'s
     * apart from the strength.
     */
    public static final RegistryObject<Block> CLOSET = register("closet",
            () -> new ClosetBlock(wood(MapColor.f_283748_, 2.0f).m_60955_()));

    public static final RegistryObject<Block> SPINE_COLUMN = register("spine_column",
            () -> new SpineColumnBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283919_)
                    .m_60978_(1.0f).m_60918_(SoundType.f_56724_).m_60955_()));
    /**
     * REMAINS uses the same color and sound constants as BLOOD_SPLATTER, but as a ShapedBlock with
     * strength 0.5f instead of a decal.
     */
    public static final RegistryObject<Block> REMAINS = register("remains",
            () -> new ShapedBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_)
                    .m_60978_(0.5f).m_60918_(SoundType.f_56750_).m_60955_(),
                    FurnitureShapes.px(new double[][]{{1, 0, 1, 15, 6, 15}})));
    /**
     * BLOOD_SPLATTER and GLASS_SHARDS are the only DecalBlocks; the other decal-property blocks
     * use ClawMarksBlock or ScratchedWordsBlock.
     */
    public static final RegistryObject<Block> BLOOD_SPLATTER = register("blood_splatter",
            () -> new DecalBlock(decal(MapColor.f_283913_, SoundType.f_56750_)));
    public static final RegistryObject<Block> GLASS_SHARDS = register("glass_shards",
            () -> new DecalBlock(decal(MapColor.f_283808_, SoundType.f_56744_)));
    public static final RegistryObject<Block> CLAW_MARKS = register("claw_marks",
            () -> new ClawMarksBlock(decal(MapColor.f_283808_, SoundType.f_56736_)));
    /**
     * FUSE_BOX's handler, FuseBoxEvent::onBlockUse, comes from the story.v1 package, while the
     * other story blocks use story.county classes.
     */
    public static final RegistryObject<Block> FUSE_BOX = register("fuse_box",
            () -> new StoryUseBlock(metal(MapColor.f_283906_).m_60955_(),
                    FurnitureShapes.px(new double[][]{{3, 2, 12, 13, 14, 16}}), FuseBoxEvent::onBlockUse));
    /**
     * FOOTPRINTS, EGG_SPLAT and MISSING_POSTER reuse ClawMarksBlock with their own color and
     * sound.
     */
    public static final RegistryObject<Block> FOOTPRINTS = register("footprints",
            () -> new ClawMarksBlock(decal(MapColor.f_283762_, SoundType.f_222469_)));
    public static final RegistryObject<Block> EGG_SPLAT = register("egg_splat",
            () -> new ClawMarksBlock(decal(MapColor.f_283832_, SoundType.f_56750_)));
    public static final RegistryObject<Block> MISSING_POSTER = register("missing_poster",
            () -> new ClawMarksBlock(decal(MapColor.f_283811_, SoundType.f_56745_)));
    public static final RegistryObject<Block> SCRATCHED_WORDS = register("scratched_words",
            () -> new ScratchedWordsBlock(decal(MapColor.f_283808_, SoundType.f_56736_)));
    /**
     * BIKE adds m_60955_ to metal(), as FUSE_BOX does.
     */
    public static final RegistryObject<Block> BIKE = register("bike",
            () -> new FurnitureBlock(metal(MapColor.f_283913_).m_60955_(),
                    FurnitureShapes.px(new double[][]{{0, 0, 2, 16, 3, 14}})));
    /**
     * LOST_SHOE takes m_60966_ from the decal chain but not m_60910_, m_280170_ or
     * PushReaction.DESTROY, and it has a shape row.
     */
    public static final RegistryObject<Block> LOST_SHOE = register("lost_shoe",
            () -> new FurnitureBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283748_)
                    .m_60966_().m_60955_().m_60918_(SoundType.f_56745_),
                    FurnitureShapes.px(new double[][]{{5, 0, 3, 11, 4, 13}})));
    /**
     * DEAD_LIGHT sets no color and shares m_222994_ only with FLASHLIGHT_GLOW;
     * ModBlockEntities.DEAD_LIGHT calls get() on this object, so this block must be registered
     * before that block entity type is built.
     */
    public static final RegistryObject<Block> DEAD_LIGHT = register("dead_light",
            () -> new DeadLightBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3f).m_60955_()
                    .m_222994_().m_60918_(SoundType.f_56736_)));
    /**
     * FLASHLIGHT_GLOW repeats every decal() call except color and sound, in a different order, and
     * adds m_222994_.
     */
    public static final RegistryObject<Block> FLASHLIGHT_GLOW = register("flashlight_glow",
            () -> new FlashlightGlowBlock(BlockBehaviour.Properties.m_284310_().m_280170_()
                    .m_60910_().m_222994_().m_60955_().m_60966_()
                    .m_278166_(PushReaction.DESTROY)));
}
