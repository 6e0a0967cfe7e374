package com.quanevio.mulberry_county.world.county;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Mulberry farm, placed at {@code origin}.
 *
 * <p>Everything on the farm is found by its position relative to the origin. These numbers must
 * match what {@code FarmBuilder} builds.
 *
 * <p>Coordinates are relative to the origin: +x East, -x West, +z South, -z North.
 */
public record Farm(BlockPos origin) {
    // --- house shell ---
    public static final int HOUSE_X = 22, HOUSE_Z = 14, FLOOR1 = 1, FLOOR2 = 6;

    /**
     * The door sits on z 14, the house's HOUSE_Z edge.
     */
    public static final BlockPos FRONT_DOOR = new BlockPos(10, 1, 14);

    // --- bedroom ---
    public static final BlockPos BED_FOOT = new BlockPos(3, 6, 12);  				// Where the foot of the bed rests
    /**
     * The head is one block west of BED_FOOT; bed() returns the foot.
     */
    public static final BlockPos BED_HEAD = new BlockPos(2, 6, 12);
    public static final BlockPos CLOSET = new BlockPos(13, 6, 6);
    public static final Direction CLOSET_FACING = Direction.NORTH;

    // --- house interior ---
    public static final BlockPos COUCH_SPOT = new BlockPos(3, 1, 8);
    public static final BlockPos TV = new BlockPos(7, 1, 8);
    public static final BlockPos RADIO = new BlockPos(2, 2, 10);
    public static final BlockPos TRASH_BAG = new BlockPos(13, 1, 10);
    public static final BlockPos KITCHEN_WINDOW = new BlockPos(22, 2, 10);
    /**
     * Negative y: below ground level, in the cellar.
     */
    public static final BlockPos FUSE_BOX = new BlockPos(12, -2, -4);
    public static final BlockPos VHS_PLAYER = new BlockPos(7, 1, 7);
    public static final BlockPos PHONE = new BlockPos(13, 2, 8);
    public static final BlockPos CHORES_NOTE = new BlockPos(15, 2, 12);
    public static final BlockPos FRIDGE = new BlockPos(16, 1, 12);
    public static final BlockPos HOMEWORK = new BlockPos(2, 7, 7);

    // --- outside the house ---
    public static final BlockPos NEWSPAPERS = new BlockPos(12, 0, 30);
    public static final BlockPos TRASH_CAN_A = new BlockPos(6, 0, 31);
    public static final BlockPos TRASH_CAN_B = new BlockPos(7, 0, 31);

    // --- paddock ---
    public static final int PADDOCK_X0 = 25, PADDOCK_X1 = 45, PADDOCK_Z0 = -7, PADDOCK_Z1 = 12;

    public static final BlockPos PADDOCK_GATE = new BlockPos(25, 0, 2);

    public static final int BARN_X0 = 27, BARN_X1 = 39, BARN_Z0 = -18, BARN_Z1 = -8;

    // --- barn ---
    public static final BlockPos BARN_BARREL = new BlockPos(38, 0, -10);
    public static final BlockPos BARN_WATER = new BlockPos(28, 0, -10);
    public static final BlockPos BARN_HAY = new BlockPos(28, 0, -11);
    public static final BlockPos[] STALL_HAY = {
        new BlockPos(28, 0, -17), new BlockPos(32, 0, -17), new BlockPos(36, 0, -17),
        new BlockPos(37, 0, -17), new BlockPos(38, 0, -17)};
    public static final BlockPos TROUGH = new BlockPos(43, 0, 10);

    // --- cellar ---
    public static final BlockPos CELLAR_STORES = new BlockPos(6, -3, -4);

    // --- road and front fence (z) ---
    public static final int ROAD_Z = 37, FENCE_Z = 32;

    /**
     * Every offset in this record is turned into a world position here, origin plus rel.
     */
    public BlockPos at(BlockPos rel) {return origin.m_121955_(rel);}

    public BlockPos at(int x, int y, int z) {return origin.m_7918_(x, y, z);}

    public Vec3 center(BlockPos rel) {return Vec3.m_82539_(at(rel));}

    /** Where the bed is. */
    public BlockPos bed() {return at(BED_FOOT);}

    /** The closet. */
    public BlockPos closet() {return at(CLOSET);}

    /** The front door. */
    public BlockPos frontDoor() {return at(FRONT_DOOR);}

    public AABB paddock() {
        // Starts one block in from PADDOCK_X0 and PADDOCK_Z0 and runs from y -1 to 4.
        return new AABB(at(PADDOCK_X0 + 1, -1, PADDOCK_Z0 + 1), at(PADDOCK_X1, 4, PADDOCK_Z1));
    }

    /** The paddock and the barn together. */
    public AABB animalArea() {
        // Runs from the barn's north-west corner to one past the paddock's far corner, so z covers
        // -18 to 13.
        return new AABB(at(BARN_X0, -1, BARN_Z0), at(PADDOCK_X1 + 1, 5, PADDOCK_Z1 + 1));
    }

    public Vec3 paddockCenter() {
        // Roughly the middle of the paddock's x span, 25 to 45.
        return Vec3.m_82539_(at(35, 0, 2));
    }

    /** The whole homestead and the road beside it. */
    public AABB grounds() {
        // -32 / 2 is -16 in integer division, so the box spans x -16..50, y -4..30 and z -26..44,
        // which includes ROAD_Z.
        return new AABB(at(-32 / 2, -4, -26), at(50, 30, 44));
    }
}
