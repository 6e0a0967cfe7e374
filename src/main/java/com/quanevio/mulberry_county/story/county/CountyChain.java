package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.block.ClosetBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.item.FlashlightBeams;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The night chain: the farm animals panic and vanish, a blood trail leads to
 * their remains, something breaks into the home, and the players have to hide
 * until it rushes whoever is still out in the open.
 * <p>
 * The stage is kept in {@link PlayerStory#chainStage}; the transient fields
 * (animal set, crawler, rush state) are not saved, so {@link #resume} rebuilds
 * what it can from the saved stage.
 */
public final class CountyChain {
    public static final int NONE = 0;
    public static final int PANIC = 1;
    public static final int SEARCH = 2;
    public static final int RETURN = 3;
    public static final int BREAK_IN = 4;
    public static final int HIDE = 5;
    public static final int DONE = 6;

    /** Time-of-day window in which the chain may start. */
    public static final int START_FROM = 13000;
    public static final int START_UNTIL = 21000;

    private static final int PANIC_TICKS = 110;
    private static final int TRAIL_MIN = 34;
    private static final int TRAIL_SPREAD = 14;
    private static final int CRAWL_TICKS = 110;
    public static final int HIDE_TICKS = 1200;
    private static final double RUSH_SPEED = 0.42;

    // ---- transient run --------------------------------------------------
    private int ticks;
    private final List<Animal> animals = new ArrayList<>();
    private Vec3 animalCenter = Vec3.f_82478_;
    @Nullable private UnknownEntity crawler;
    private Vec3 crawlTo = Vec3.f_82478_;
    private boolean announced;
    /** Ticks spent waiting for someone to hide; the rush starts at the limit. */
    private int hideTicks;
    private boolean rushing;
    /** Member the current rush is going for. */
    @Nullable private UUID rushTarget;

    /** Members the rush has already gone for. */
    private final Set<UUID> rushed = new HashSet<>();
    /** Ticks since someone reached the remains; -1 until then. */
    private int searchTicks = -1;

    // ---- triggering -----------------------------------------------------

    /** True when the chain should start now: late enough in the story, at night, near home. */
    public static boolean due(ServerPlayer player, PlayerStory story, StorySession session) {
        if (story.chainStage != NONE || story.phase.ordinal() < StoryPhase.PHASE_4.ordinal()
                || story.phase == StoryPhase.AFTERMATH || !WorldUtil.inOverworld(player)
                || !session.isIdle() || player.m_5803_()) {
            return false;
        }
        long dayTime = player.f_8924_.m_129783_().m_46468_();
        int time = StoryTime.timeOfDay(dayTime);
        if (time < START_FROM || time >= START_UNTIL || StoryTime.day(dayTime) < story.chainNight) {
            return false;
        }
        // Only while the player is within 80 blocks of the home anchor.
        House home = session.county.home(player);
        return home != null && player.m_20183_().m_123314_(home.anchor(), 80.0);
    }

    /** True when the chain has not run yet, its night has come and the time of day is 12000 or later. */
    public static boolean pendingTonight(ServerPlayer player, PlayerStory story) {
        long dayTime = player.f_8924_.m_129783_().m_46468_();
        // This starts at 12000 and has no upper bound, unlike due's 13000..21000 window. At 22000
        // on or after the chain night it is true while due is false.
        return story.chainStage == NONE && story.phase.ordinal() >= StoryPhase.PHASE_4.ordinal()
                && story.phase != StoryPhase.AFTERMATH
                && StoryTime.day(dayTime) >= story.chainNight
                && StoryTime.timeOfDay(dayTime) >= StoryTime.SUNSET;
    }

    /** Start it: find the animals and panic them, or skip straight to RETURN when there are none. */
    public static CountyChain start(ServerPlayer player, PlayerStory story, StorySession session) {
        CountyChain chain = new CountyChain();
        House home = session.county.home(player);
        chain.findAnimals(player, home);
        if (chain.animals.isEmpty()) {
            story.chainStage = RETURN;
        } else {
            story.chainStage = PANIC;
            StoryAudio.at(player, StorySound.HORSE_PANIC_LONG,
                    chain.animalCenter.m_82520_(0.0, 1.2, 0.0), 1.0F, 1.0F);
        }
        StorySession.flush(player);
        return chain;
    }

    /**
     * Starts directly at the break-in, skipping the panic and the trail. The
     * break-in spot is set to the home anchor (or the player's position), so no
     * window is smashed.
     */
    public static CountyChain startBreakInNow(ServerPlayer player, PlayerStory story, StorySession session) {
        CountyChain chain = new CountyChain();
        House home = session.county.home(player);
        // A non-null breakInWindow makes tickBreakIn skip the window smash and the claw trail.
        // With no home, tickBreakIn finishes on its first tick, and finish grows a spine column
        // off this position.
        story.breakInWindow = home != null ? home.anchor() : player.m_20183_();
        story.chainStage = BREAK_IN;
        StorySession.flush(player);
        return chain;
    }

    /** Rebuilds the tick object for a saved stage after a restart. */
    public static CountyChain resume(ServerPlayer player, PlayerStory story, StorySession session) {
        CountyChain chain = new CountyChain();
        // ticks starts at 0 again, so the whole panic, sounds included, replays from the start.
        if (story.chainStage == PANIC) {
            chain.findAnimals(player, session.county.home(player));
            if (chain.animals.isEmpty()) story.chainStage = RETURN;
        } else if (story.chainStage == SEARCH) {
            Objectives.resend(player, story);
        } else if (story.chainStage == HIDE) {
            // The hide state isn't saved, so the break-in runs again.
            story.chainStage = BREAK_IN;
        }
        return chain;
    }

    /**
     * Collects up to eight living farm animals around the farm's animal area,
     * or around the home when there is no farm, and stores their average
     * position in {@link #animalCenter}.
     */
    private void findAnimals(ServerPlayer player, @Nullable House home) {
        ServerLevel level = player.m_284548_();
        Farm farm = CountyWorld.farm(player.f_8924_);
        AABB around;
        if (farm != null) {
            around = farm.animalArea().m_82400_(8.0);
        } else if (home != null) {
            // new AABB(BlockPos) is a single block, so this box is 81 by 25 by 81 around the
            // anchor.
            around = new AABB(home.anchor()).m_82377_(40.0, 12.0, 40.0);
        } else {
            // With neither a farm nor a home the list stays empty, and both callers then go to
            // RETURN.
            return;
        }
        level.m_6443_(Animal.class, around, ani -> ani.m_6084_()
                && isFarmAnimal(ani, farm != null)).forEach(ani -> {
                    // Only the first eight in the order the query returns them are kept. The
                    // centre below is the mean of those eight.
                    if (animals.size() < 8) animals.add(ani);
                });
        double sx = 0, sy = 0, sz = 0;
        for (Animal a : animals) {
            sx += a.m_20185_(); sy += a.m_20186_(); sz += a.m_20189_();
        }
        if (!animals.isEmpty()) {
            animalCenter = new Vec3(sx / animals.size(), sy / animals.size(),
                    sz / animals.size());
        }
    }

    /** Whether {@code ani} counts as a farm animal for the panic. */
    private static boolean isFarmAnimal(Animal ani, boolean farmTagMatters) {
        // Tagged animals count before the tamed check, so a tamed tagged animal is still taken,
        // but only when there is a farm.
        if (farmTagMatters && ani.m_19880_().contains("mulberry_county.farm_animal")) return true;
        // Tamed animals are left alone.
        if (ani instanceof TamableAnimal tame && tame.m_21824_()) return false;
        return ani instanceof AbstractHorse || ani instanceof Cow || ani instanceof Sheep
                || ani instanceof Pig || ani instanceof Chicken || ani instanceof Goat;
    }

    // ---- the tick loop --------------------------------------------------

    /** Advances the current stage. Returns true while the chain is live. */
    public boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ticks++;
        switch (story.chainStage) {
            case PANIC -> tickPanic(player, story);
            case SEARCH -> tickSearch(player, story);
            case RETURN -> {
                if (anyone(player, m -> session.county.isHome(m)
                        || nearMainDoor(m, session)) != null) startBreakIn(player, story, session);
            }
            case BREAK_IN -> tickBreakIn(player, story, session);
            case HIDE -> tickHide(player, story, session);
            default -> { return false; }
        }
        // NONE and unknown stages return false through the default branch. Every other stage stays
        // live until finish sets DONE.
        return story.chainStage != DONE;
    }

    /** True while the players should be hiding and no rush is under way. */
    public boolean wantsHiding(PlayerStory story) {
        return story.chainStage == HIDE && !rushing;
    }

    // ---- act 1: the panic ----------------------------------------------

    private void tickPanic(ServerPlayer player, PlayerStory story) {
        // The pitch rises with the tick: 0.93 at tick 40 and 0.994 at tick 72.
        if (ticks == 40 || ticks == 72) {
            StoryAudio.at(player, StorySound.HORSE_PANIC,
                    animalCenter.m_82520_(0.0, 1.2, 0.0), 1.0F, 0.85F + ticks * 0.002F);
        }
        if (ticks >= PANIC_TICKS) {
            // This is read before the list is cleared, because it picks the text and the objective
            // below.
            boolean horses = animals.stream().anyMatch(a -> a instanceof AbstractHorse);
            for (Animal a : animals) if (a.m_6084_()) a.m_146870_();
            animals.clear();
            BlockPos remains = trail(player);
            story.remainsPos = remains;
            // With no ground anywhere on the trail there is nothing to search for. The text still
            // shows, but no objective is set.
            story.chainStage = remains != null ? SEARCH : RETURN;
            StoryText.you(player, horses ? "you.mulberry_county.the_horses" : "you.mulberry_county.the_animals");
            if (remains != null) {
                Objectives.set(player, story, horses
                        ? "objective.mulberry_county.find_horses" : "objective.mulberry_county.find_animals");
            }
            StorySession.flush(player);
        }
    }

    // ---- act 1b: the trail ---------------------------------------------

    /** Lay the blood trail and return where it ends: the remains. */
    @Nullable
    private BlockPos trail(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource rng = player.m_217043_();
        // Lead away from the farm's front door (or from the player), with a
        // random spread and a wobble along the way.
        Farm farm = CountyWorld.farm(player.f_8924_);
        Vec3 dir = farm != null
                ? animalCenter.m_82546_(farm.center(Farm.FRONT_DOOR)).m_82542_(1.0, 0.0, 1.0).m_82541_()
                : animalCenter.m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        // This happens when the animal centre coincides in XZ with the door or player; the trail
        // then runs along +X.
        if (dir.m_82556_() < 0.0001) dir = new Vec3(1.0, 0.0, 0.0);
        // This adds a random offset of up to 0.45 radians either way from the direction away from
        // the door.
        double angle = Math.atan2(dir.f_82481_, dir.f_82479_) + (rng.m_188500_() - 0.5) * 0.9;
        // The length is 34 to 47. The loop below is inclusive, so it samples 35 to 48 steps one
        // block apart.
        int length = TRAIL_MIN + rng.m_188503_(TRAIL_SPREAD);
        BlockPos last = null;
        double bend = 0;
        for (int i = 0; i <= length; i++) {
            // The bend is a random walk with steps of up to 0.125 radians, clamped to plus or
            // minus 0.5 radians.
            bend = Mth.m_14008_(bend + (rng.m_188500_() - 0.5) * 0.25, -0.5, 0.5);
            double a = angle + bend;
            Vec3 at = animalCenter.m_82520_(Math.cos(a) * i, 0.0, Math.sin(a) * i);
            BlockPos ground = surface(level, at);
            // Steps over unloaded chunks or with no ground are skipped, so the remains end up at
            // the last step that found ground.
            if (ground == null) continue;
            last = ground;
            // blood on every other step, plus some at random
            if (i % 2 == 0 || rng.m_188503_(4) == 0) {
                GlassSmash.placeDecal(level, ground, ModBlocks.BLOOD_SPLATTER.get().m_49966_());
            }
            // claw marks on a nearby tree every seven steps
            if (i % 7 == 3) scratchTree(level, ground, rng);
        }
        if (last == null) return null;
        // The end of the trail: the remains block with blood around it.
        GlassSmash.placeDecal(level, last, ModBlocks.REMAINS.get().m_49966_());
        for (int i = 0; i < 6; i++) {
            BlockPos around = surface(level, Vec3.m_82539_(last)
                    .m_82520_(rng.m_188503_(5) - 2, 0.0, rng.m_188503_(5) - 2));
            if (around != null && !around.equals(last)) {
                GlassSmash.placeDecal(level, around, ModBlocks.BLOOD_SPLATTER.get().m_49966_());
            }
        }
        // Two spine columns grow near the remains.
        SpineColumns.grow(player, last.m_7918_(3, 0, 1), rng);
        SpineColumns.grow(player, last.m_7918_(-2, 0, -3), rng);
        return last.m_7949_();
    }

    /** Walkable ground under {@code at}, or null if its chunk isn't loaded or none is found. */
    @Nullable
    private static BlockPos surface(ServerLevel level, Vec3 at) {
        int x = Mth.m_14107_(at.f_82479_), z = Mth.m_14107_(at.f_82481_);
        if (!level.m_46749_(new BlockPos(x, (int) at.f_82480_, z))) return null;
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Search down from the heightmap top; if nothing is found there and the
        // top is above the sample point, search again from 8 blocks above it.
        BlockPos below = groundBelow(level, x, top, z);
        int start = Mth.m_14107_(at.f_82480_) + 8;
        // The heightmap top can sit on a roof or canopy far above the trail. With a sample y of 64
        // and a top of 100, the first search covers 100 down to 77 and finds nothing. The second
        // then covers 72 down to 49.
        if (below == null && top > start) below = groundBelow(level, x, start, z);
        return below;
    }

    /** First position at or below {@code startY} (within 24 blocks) that is free and stands on a sturdy top face. */
    @Nullable
    private static BlockPos groundBelow(ServerLevel level, int x, int startY, int z) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, startY, z);
        for (int i = 0; i < 24; i++) {
            BlockState feet = level.m_8055_(m.m_7495_());
            BlockState body = level.m_8055_(m);
            // free: air or replaceable, without fluid
            boolean body_clear = (body.m_60795_() || body.m_247087_())
                    && body.m_60819_().m_76178_();
            if (!feet.m_204336_(BlockTags.f_13106_) && body_clear
                    && feet.m_60783_(level, m.m_7495_(), Direction.UP)) {
                return m.m_7949_();
            }
            m.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /** Places claw marks on the first tree trunk found one or two blocks out from {@code at}. */
    private static void scratchTree(ServerLevel level, BlockPos at, RandomSource rng) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int r = 1; r <= 2; r++) {
                // The trunk is looked for one block above the trail's ground position, up to two
                // blocks out. Directions are tried in Direction.Plane.HORIZONTAL order.
                BlockPos log = at.m_5484_(d, r).m_7494_();
                if (!level.m_8055_(log).m_204336_(BlockTags.f_13106_)) continue;
                // The mark goes one block back toward the trail and faces the trail. For r = 1
                // that is the block directly above at.
                BlockPos mark = log.m_121945_(d.m_122424_());
                BlockState marks = ModBlocks.CLAW_MARKS.get().m_49966_()
                        .m_61124_(ClawMarksBlock.FACING, d.m_122424_());
                if (level.m_8055_(mark).m_60795_() && marks.m_60710_(level, mark)) {
                    level.m_7731_(mark, marks, 3);
                }
                // The method returns at the first trunk found even when no mark could be placed,
                // so at most one tree is tried per call.
                return;
            }
        }
    }

    // ---- act 1c: follow the trail --------------------------------------

    private void tickSearch(ServerPlayer player, PlayerStory story) {
        if (story.remainsPos == null) {
            // No remains to find: go straight to the return stage.
            story.chainStage = RETURN;
            return;
        }
        // searchTicks is not saved. After a resume, someone has to reach the remains again.
        if (searchTicks >= 0) {
            searchTicks++;
            if (searchTicks == 70) {
                Vec3 off = player.m_20182_().m_82549_(
                        Vec3.m_82498_(0.0F, player.m_146908_() + 160.0F)
                                .m_82490_(50.0));
                StoryAudio.at(player, StorySound.DISTANT_HOWL, off.m_82520_(0.0, 6.0, 0.0), 1.0F, 1.0F);
            }
            // This gives 90 ticks after the remains are found, with the howl at 70, before heading
            // home.
            if (searchTicks >= 90) {
                story.chainStage = RETURN;
                Objectives.set(player, story, "objective.mulberry_county.go_home");
                StorySession.flush(player);
            }
            return;
        }
        BlockPos remains = story.remainsPos;
        // Unlike the RETURN check, this one also requires the member to be in the same level as
        // the player.
        if (anyone(player, m -> m.m_9236_() == player.m_9236_()
                && m.m_20182_().m_82554_(Vec3.m_82539_(remains))
                        <= FOUND_DISTANCE) != null) {
            searchTicks = 0;
            StoryAudio.at(player, StorySound.REMAINS_SQUELCH,
                    Vec3.m_82512_(story.remainsPos), 1.0F, 1.0F);
            boolean mulberry = CountyWorld.farm(player.f_8924_) != null;
            StoryText.you(player, mulberry
                    ? "you.mulberry_county.killed_the_horses"
                    : "you.mulberry_county.killed_the_animals");
            Objectives.clear(player, story);
        }
    }

    private static final double FOUND_DISTANCE = 4.5;

    // ---- act 2: the break-in -------------------------------------------

    private static boolean nearMainDoor(ServerPlayer player, StorySession session) {
        House home = session.county.home(player);
        if (home == null) return false;
        House.DoorInfo door = home.mainDoor(home.anchor());
        return door != null && player.m_20182_().m_82554_(
                Vec3.m_82539_(door.pos())) < 5.0;
    }

    private void startBreakIn(ServerPlayer player, PlayerStory story, StorySession session) {
        story.chainStage = BREAK_IN;
        // The reset makes the next tick count 1, so tickBreakIn's ticks == 1 block runs once at
        // the start of the break-in.
        ticks = 0;
        StorySession.flush(player);
    }

    private void tickBreakIn(ServerPlayer player, PlayerStory story, StorySession session) {
        House home = session.county.home(player);
        if (home == null) { finish(player, story, session); return; }

        if (ticks == 1) {
            // Smash a window unless a break-in spot is already set; fall back
            // to the home anchor when no window could be smashed.
            if (story.breakInWindow == null) {
                BlockPos w = GlassSmash.smash(player, home, true);
                story.breakInWindow = w != null ? w : home.anchor();
                // Claw marks are laid only when a window was actually smashed, not when falling
                // back to the anchor.
                if (w != null) clawTrail(player.m_284548_(), home, w);
                StorySession.flush(player);
            }
            Objectives.clear(player, story);
        }

        // Waits until the player or a group member is inside the home.
        ServerPlayer inside = session.county.isHome(player) ? player : anyone(player, session.county::isHome);
        // Until someone is inside, ticks keeps growing, which is why the crawl clock is restarted
        // at the spawn.
        if (inside == null) return;

        // announced keeps the crawler to a single spawn. If no spot is found, crawler stays null
        // and the chain goes straight to hiding.
        if (crawler == null && !announced) {
            announced = true;
            StoryText.you(player, "you.mulberry_county.someone_was_in");
            crawler = spawnCrawler(inside, home);
            // Setting ticks to 2 restarts the clock at the crawler's spawn. The crawl then lasts
            // until tick 110, with the fade-out at 95. It must not be 0, because the next tick
            // would make it 1 and run the window-smash block again.
            ticks = 2;
        }
        if (crawler != null) {
            // The crawler slides sideways across the room, then fades out.
            Motion.glide(crawler, crawlTo, 0.13);
            if (ticks == 95) crawler.setAnim(ApparitionAnim.FADE_OUT);
            if (ticks < CRAWL_TICKS) return;
            StoryEntities.release(crawler);
            crawler = null;
        }

        StoryText.you(player, "you.mulberry_county.someone_inside");
        // Name the closet in the objective only when the home has one.
        boolean hasCloset = closetIn(player, home) != null;
        Objectives.set(player, story, hasCloset
                ? "objective.mulberry_county.hide_in_closet" : "objective.mulberry_county.hide");
        story.chainStage = HIDE;
        hideTicks = 0;
        StorySession.flush(player);
    }

    /**
     * Claw marks on the floor leading in from the smashed window: up to six
     * steps inward, a mark on every second one, stopping at the home's edge.
     */
    private static void clawTrail(ServerLevel level, House home, BlockPos window) {
        BlockPos in = GlassSmash.inside(home, window);
        if (in == null) return;
        Direction inward = Direction.m_122372_(
                in.m_123341_() - window.m_123341_(), 0.0F, in.m_123343_() - window.m_123343_());
        BlockPos.MutableBlockPos p = in.m_122032_();
        for (int i = 0; i < 6; i++) {
            BlockPos floor = GlassSmash.floorBelow(level, p.m_7949_());
            if (floor == null || !home.contains(floor)) break;
            // Marks go on steps 1, 3 and 5, so at most three are placed. The loop stops at the
            // first step that has no floor or is outside the home.
            if (i % 2 == 1) {
                GlassSmash.placeDecal(level, floor, ModBlocks.CLAW_MARKS.get().m_49966_()
                        .m_61124_(ClawMarksBlock.FACING, Direction.UP));
            }
            p.m_122173_(inward);
        }
    }

    /**
     * The best spot for the crawler: inside the home with two blocks of room,
     * four to nine blocks from the player and visible from the player's eyes.
     * Spots in front of the player score higher (behind, if
     * {@code wantsBehind}), as do spots about six blocks away. Null when none fits.
     */
    @Nullable
    private static Vec3 insideSpot(ServerPlayer player, House home, boolean wantsBehind) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 fwd = Motion.flatLook(player);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                probe.m_122178_(player.m_146903_() + dx, player.m_146904_(), player.m_146907_() + dz);
                // The spot and the block above it must both be in the home, leaving room for the
                // crawler's height.
                if (!home.contains(probe) || !home.contains(probe.m_7494_())) continue;
                Vec3 at = Vec3.m_82539_(probe);
                double d = at.m_82554_(player.m_20182_());
                if (d < 4 || d > 9) continue;
                if (!Gaze.canSee(level, eye, at.m_82520_(0.0, 0.4, 0.0))) continue;
                double facing = at.m_82546_(player.m_20182_()).m_82541_().m_82526_(fwd) * (wantsBehind ? -1 : 1);
                // facing is scaled by 4, so it outweighs distance. A spot straight ahead at 9
                // blocks scores 4 - 3 = 1, while a spot square to the side at 6 blocks scores 0.
                double score = facing * 4.0 - Math.abs(d - 6.0);
                if (score > bestScore) { bestScore = score; best = at; }
            }
        }
        return best;
    }

    /** Spawns the crawler at a visible spot in the home and aims it across the player's view. */
    @Nullable
    private UnknownEntity spawnCrawler(ServerPlayer player, House home) {
        ServerLevel level = player.m_284548_();
        Vec3 best = insideSpot(player, home, false);
        if (best == null) return null;
        Vec3 toPlayer = best.m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        Vec3 side = new Vec3(-toPlayer.f_82481_, 0.0, toPlayer.f_82479_);
        // toPlayer points from the player to the spot, and side is that vector turned 90 degrees
        // in XZ. For a spot due +X of the player, toPlayer is (1,0,0), side is (0,0,1), and
        // crawlTo is the spot plus (2,0,5).
        crawlTo = best.m_82549_(side.m_82490_(5.0)).m_82549_(toPlayer.m_82490_(2.0));
        UnknownEntity e = Motion.spawnUnknown(level, best, Apparition.CRAWLER, ApparitionAnim.CRAWL, player);
        e.setSide(1);
        StoryAudio.at(player, StorySound.CRAWL_SKITTER, best.m_82520_(0.0, 0.4, 0.0), 1.0F, 1.0F);
        return e;
    }

    // ---- act 3: the hiding ---------------------------------------------

    private void tickHide(ServerPlayer player, PlayerStory story, StorySession session) {
        List<ServerPlayer> members = StoryGroups.members(player);
        // Members hidden in a closet inside the home get the closet threat.
        for (ServerPlayer m : members) {
            ClosetHide c = session.county.closet(m);
            if (c != null && !rushing && c.mode() == ClosetHide.Mode.HIDDEN
                    && session.county.isInHome(m, c.closet())) {
                c.beginThreat(m);
            }
        }
        if (rushing) {
            tickRush(player, story, session);
            return;
        }
        ServerPlayer target = notHidden(session, members);
        if (target == null) {
            // With nobody rushed yet the chain waits here. In that case it finishes through
            // onClosetDone, which calls maybeFinish without needing a rush first.
            if (!rushed.isEmpty()) maybeFinish(player, story, session);
            return;
        }
        // HIDE_TICKS scaled by the difficulty's hide setting (200 = unscaled).
        int limit = HIDE_TICKS * Rules.difficulty(player.f_8924_).hideTicks / 200;
        if (hideTicks < limit) hideTicks++;
        // hideTicks is never reset after a rush, so it stays at the limit. Once one rush ends, the
        // next unhidden member who hasn't been rushed is rushed on the following tick.
        if (hideTicks >= limit) startRush(target, session);
    }

    /** The first member who isn't hidden, hasn't been rushed yet and is alive in the overworld. */
    @Nullable
    private ServerPlayer notHidden(StorySession session, List<ServerPlayer> members) {
        for (ServerPlayer m : members) {
            ClosetHide c = session.county.closet(m);
            // Any closet mode other than HIDDEN counts as hidden, wherever the closet is. HIDDEN
            // counts only when the closet is in the home, so a member hidden in a closet outside
            // it can still be rushed.
            boolean hidden = c != null && (c.mode() != ClosetHide.Mode.HIDDEN
                    || session.county.isInHome(m, c.closet()));
            if (!hidden && !rushed.contains(m.m_20148_()) && m.m_6084_() && WorldUtil.inOverworld(m)
                    && !m.m_5833_()) return m;
        }
        return null;
    }

    private static boolean closetThreat(StorySession session, List<ServerPlayer> members) {
        for (ServerPlayer m : members) {
            ClosetHide c = session.county.closet(m);
            if (c != null && (c.mode() == ClosetHide.Mode.THREAT_WAIT || c.mode() == ClosetHide.Mode.MINIGAME)) return true;
        }
        return false;
    }

    private void maybeFinish(ServerPlayer player, PlayerStory story, StorySession session) {
        List<ServerPlayer> members = StoryGroups.members(player);
        if (story.chainStage == HIDE && !rushing && !closetThreat(session, members)
                && notHidden(session, members) == null) finish(player, story, session);
    }

    /**
     * The rush: once the hide limit is reached, the crawler appears near the
     * player who isn't hidden and goes for them.
     */
    private void startRush(ServerPlayer player, StorySession session) {
        rushing = true;
        rushTarget = player.m_20148_();
        ticks = 0;
        House home = session.county.home(player);
        // Outside the home (or with no spot found), start nine blocks ahead of
        // the player on the ground.
        Vec3 start = home != null && home.isInside(player.m_20183_())
                ? insideSpot(player, home, false) : null;
        // The ground is searched from two blocks above the player; if none is found, the crawler
        // starts at the player's own y.
        if (start == null) {
            Vec3 o = player.m_20182_().m_82549_(Motion.flatLook(player).m_82490_(9.0));
            double gy = WorldUtil.groundY(player.m_284548_(), o.f_82479_, o.f_82481_, player.m_20186_() + 2.0, 2);
            start = new Vec3(o.f_82479_,
                    Double.isNaN(gy) ? player.m_20186_() : gy, o.f_82481_);
        }
        crawler = Motion.spawnUnknown(player.m_284548_(), start, Apparition.CRAWLER,
                ApparitionAnim.CRAWL_RUSH, player);
        crawler.setSide(Spots.side(player, start, player.m_20182_().m_82546_(start)));
        StoryAudio.at(player, StorySound.UNKNOWN_SHRIEK, start.m_82520_(0.0, 0.6, 0.0), 1.0F, 0.75F);
        StoryAudio.at(player, StorySound.CRAWL_SKITTER, start.m_82520_(0.0, 0.4, 0.0), 1.0F, 1.2F);
    }

    private void tickRush(ServerPlayer lead, PlayerStory story, StorySession session) {
        ServerPlayer player = rushTarget != null ? StoryGroups.member(lead, rushTarget) : null;
        // A target who left the group or died still counts as rushed through endRush.
        if (crawler == null || crawler.m_213877_() || player == null || !player.m_6084_()) {
            endRush(lead, story, session);
            return;
        }
        // A shining flashlight aimed at the crawler makes it flee.
        if (ticks > 2 && FlashlightBeams.isShining(player)
                && Gaze.isLookingAt(player, crawler.visualFor(player.m_146892_()).center(), 1.2)) {
            crawler.setAnim(ApparitionAnim.FLEE);
            StoryAudio.at(player, StorySound.UNKNOWN_SHRIEK, crawler.m_20182_().m_82520_(0.0, 0.6, 0.0), 1.0F, 1.05F);
            session.manual.fadeOut(crawler, player.m_284548_().m_46467_());
            // The field is cleared before endRush because endRush releases whatever crawler is
            // still held. After fadeOut the session owns the fading crawler, so it must not be
            // released here.
            crawler = null;
            endRush(lead, story, session);
            return;
        }
        boolean reached = Motion.glide(crawler, player.m_20182_(), RUSH_SPEED)
                || crawler.m_20270_(player) < 1.3;
        // After 200 ticks the rush hits anyway, so a target the crawler can't reach still gets the
        // jumpscare.
        if (reached || ticks > 200) {
            // Reached the player (or ran out of time): jumpscare and damage.
            StoryEntities.release(crawler);
            crawler = null;
            StoryAudio.at(player, StorySound.CLOSET_BURST, player.m_146892_(), 1.0F, 0.8F);
            session.sendStateTo(player, new S2CClientStatePacket(
                    ClientMode.JUMPSCARE, 30, Apparition.CLOSET_BURST, true, true));
            // This matches the 30-tick jumpscare sent just above.
            session.county.clearStateIn = 30;
            StoryDamage.maul(player, ModKeys.UNKNOWN_DAMAGE, 4.0F);
            endRush(lead, story, session);
        }
    }

    /** Ends the rush and marks its target as rushed, then checks whether the chain can finish. */
    private void endRush(ServerPlayer lead, PlayerStory story, StorySession session) {
        StoryEntities.release(crawler);
        crawler = null;
        rushing = false;
        // A member is rushed at most once per chain object. This is recorded whether the rush hit,
        // was fled, or its target was lost.
        if (rushTarget != null) rushed.add(rushTarget);
        rushTarget = null;
        maybeFinish(lead, story, session);
    }

    /** Called when a closet hide ends; the chain may finish now. */
    public void onClosetDone(ServerPlayer player, PlayerStory story, StorySession session, boolean held) {
        if (story.chainStage == HIDE) {
            maybeFinish(player, story, session);
        }
    }

    // ---- end -----------------------------------------------------------

    @Nullable
    private static ServerPlayer anyone(ServerPlayer player, Predicate<ServerPlayer> test) {
        // The player is tested before the other group members, so the player wins ties.
        if (test.test(player)) return player;
        for (ServerPlayer m : StoryGroups.members(player)) {
            if (m != player && test.test(m)) return m;
        }
        return null;
    }

    private void finish(ServerPlayer player, PlayerStory story, StorySession session) {
        story.chainStage = DONE;
        if (Objectives.is(story, "objective.mulberry_county.hide_in_closet")
                || Objectives.is(story, "objective.mulberry_county.hide")
                || Objectives.is(story, "objective.mulberry_county.go_home")) {
            Objectives.clear(player, story);
        }
        // The old man can't come before the next night starts.
        long dayTime = player.f_8924_.m_129783_().m_46468_();
        // Math.max keeps a later limit set elsewhere from being moved earlier.
        story.oldManNotBefore = Math.max(story.oldManNotBefore, StoryTime.nextNightStart(dayTime));
        // Grow a spine column outside a break-in spot that lies outside the home.
        House home = session.county.home(player);
        if (story.breakInWindow != null && (home == null || !home.contains(story.breakInWindow))) {
            BlockPos w = story.breakInWindow;
            // three blocks outward from the window and two down
            Direction out = Direction.NORTH;
            if (home != null) {
                BlockPos in = GlassSmash.inside(home, w);
                // out points from the inside block to the window, that is away from the home. It
                // stays NORTH when there is no home or no inside block.
                if (in != null) out = Direction.m_122372_(
                        w.m_123341_() - in.m_123341_(), 0.0F, w.m_123343_() - in.m_123343_());
            }
            SpineColumns.grow(player, w.m_5484_(out, 3).m_6625_(2), player.m_217043_());
        }
        StorySession.flush(player);
    }

    // ---- closet lookup shared with the session -------------------------

    /** The first closet block in or next to the home's space, or null if there is none. */
    @Nullable
    static BlockPos closetIn(ServerPlayer player, House home) {
        ServerLevel level = player.m_284548_();
        for (int x = home.minX(); x <= home.maxX(); x++) {
            for (int y = home.minY(); y <= home.maxY(); y++) {
                for (int z = home.minZ(); z <= home.maxZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Only blocks within the home's bounding box are scanned. A block counts if it
                    // or one of its four horizontal neighbours is in the home, and the lowest x,
                    // then y, then z wins.
                    if ((home.contains(p) || home.contains(p.m_122012_()) || home.contains(p.m_122019_())
                            || home.contains(p.m_122029_()) || home.contains(p.m_122024_()))
                            && level.m_8055_(p).m_60734_() instanceof ClosetBlock) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    public void dispose() {
        StoryEntities.release(crawler);
        crawler = null;
        // The animals are only forgotten here; they are not removed from the world.
        animals.clear();
    }

    // ---- small helpers --------------------------------------------------

    /** Which side of {@code view} the offset from the player to {@code from} lies on, in XZ: 1 or -1. */
    private static final class Spots {
        static int side(ServerPlayer player, Vec3 from, Vec3 view) {
            double px = from.f_82479_ - player.m_20185_(), pz = from.f_82481_ - player.m_20189_();
            return (-pz * view.f_82479_ + px * view.f_82481_) >= 0 ? 1 : -1;
        }
    }


}
