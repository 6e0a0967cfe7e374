// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared block state properties. */
public final class BlockStateProperties {
    /** FACING: all six directions. */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61546_("facing", d -> true);
    /** DOUBLE_BLOCK_HALF */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** LIT */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");

    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.m_61546_("facing", d -> d.m_122434_() != Direction.Axis.Y);
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");
    public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
    public static final BooleanProperty PERSISTENT = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty HAS_BOOK = BooleanProperty.m_61465_("has_book");
    public static final BooleanProperty IN_WALL = BooleanProperty.m_61465_("in_wall");
    public static final BooleanProperty SIGNAL_FIRE = BooleanProperty.m_61465_("signal_fire");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
    public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");
    public static final EnumProperty<WallSide> NORTH_WALL = EnumProperty.m_61587_("north", WallSide.class);
    public static final EnumProperty<WallSide> EAST_WALL = EnumProperty.m_61587_("east", WallSide.class);
    public static final EnumProperty<WallSide> SOUTH_WALL = EnumProperty.m_61587_("south", WallSide.class);
    public static final EnumProperty<WallSide> WEST_WALL = EnumProperty.m_61587_("west", WallSide.class);
    public static final EnumProperty<Half> HALF = EnumProperty.m_61587_("half", Half.class);
    public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.m_61587_("type", SlabType.class);
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.m_61587_("part", BedPart.class);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    public static final IntegerProperty LEVEL_CAULDRON = IntegerProperty.m_61631_("level", 1, 3);
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty ROTATION_16 = IntegerProperty.m_61631_("rotation", 0, 15);
    public static final IntegerProperty DISTANCE = IntegerProperty.m_61631_("distance", 1, 7);

    private BlockStateProperties() {
    }
}
