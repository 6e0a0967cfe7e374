package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.v1.Advancements;
import com.quanevio.mulberry_county.story.v1.AnsweringMachine;
import com.quanevio.mulberry_county.story.v1.V1;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * The in-world telephone: a ringing call, its retries, and the talk after
 * the player picks up.
 */
public final class Phone
{

    /**
     * Ticks from the start of the papers chore to Benson's call, counted down by tickSchedule.
     */
    public static final int BENSON_DELAY = 500;

    /** How long a call rings before it stops, in ticks. */
    public static final int RING_TICKS = 12 * 50;

    /** If ignored, the phone rings again after this long. */
    public static final int RETRY_TICKS = 900;

    /** Number of times the phone rings before giving up. */
    public static final int TRIES = 3;

    /** Chance, per eligible night, that the creepy call comes at all. */
    public static final float CREEPY_CHANCE = 0.60f;

    /** The time-of-day window a creepy call can ring inside. */
    public static final int CREEPY_FROM = 15000;
    public static final int CREEPY_UNTIL = 21000;

    /** In the aftermath, the chance each night that the call comes again. */
    public static final float AFTER_CREEPY_CHANCE = 0.20f;

    /**
     * Each call pairs its recorded line with the line the player thinks after hanging up.
     */
    public enum Call
    {
        BENSON(StorySound.CALL_BENSON, "you.mulberry_county.after_benson"),
        BREATHING(StorySound.CALL_BREATHING, "you.mulberry_county.after_creepy_call"),
        CHRIS_ROADBLOCK(StorySound.CALL_CHRIS_ROADBLOCK, "you.mulberry_county.after_chris_roadblock"),
        CHRIS_TONIGHT(StorySound.CALL_CHRIS_TONIGHT, "you.mulberry_county.after_chris_tonight"),
        CHRIS_REAL(StorySound.CALL_CHRIS_REAL, "you.mulberry_county.after_chris_real"),
        SHERIFF(StorySound.CALL_SHERIFF, "you.mulberry_county.after_sheriff"),
        /** No one on the line. */
        NOBODY(null, "you.mulberry_county.no_one_there");

        /** The spoken line, or null for {@link #NOBODY} (silence). */
        @Nullable
        public final StorySound sound;

        /** The player's line once the call is over. */
        public final String after;

        Call(@Nullable StorySound sound, String after)
        {
            this.sound = sound;
            this.after = after;
        }

        /**
         * Talk length in ticks. It is 0 for a silent call, so NOBODY hangs up after only the short
         * tail.
         */
        public int length()
        {
            return sound == null ? 0 : sound.durationTicks();
        }
    }

    private final Call call;
    private final BlockPos phone;
    /**
     * Reset to 0 at the start of each ring and compared against RING_TICKS.
     */
    private int ticks;     // ticks since the current ring started

    private int tries = 1;
    private boolean ringing = true;
    private int talk = -1; // ticks since answering (<0: not talking)
    /**
     * When positive, this counts down to the next ring. It is set only after a ring times out
     * without being answered.
     */
    private int waitTicks; // gap until the next ring
    /**
     * The objective shown when the call first rang, or empty. It is used to restore the objective
     * once ringing stops.
     */
    private final String objectiveBefore;

    private Phone(Call call, BlockPos phone, String objectiveBefore)
    {
        this.call = call;
        this.phone = phone.m_7949_();
        this.objectiveBefore = objectiveBefore;
    }

    public Call call()
    {
        return this.call;
    }

    public BlockPos phone()
    {
        return this.phone;
    }

    public boolean isRinging()
    {
        return this.ringing;
    }

    public boolean isTalking()
    {
        return this.talk >= 0;
    }

    public static boolean isRinging(ServerPlayer player)
    {
        StorySession ses = StoryManager.existingSession(player);

        return ses != null && ses.county.phone != null && ses.county.phone.isRinging();
    }

    /** Schedules Benson's call and the creepy night call. */
    static void tickSchedule(ServerPlayer player, PlayerStory story, StorySession ses, long dayTime)
    {
        CountyEvents county = ses.county;

        // Nothing is scheduled while any call exists, while the session is busy, or outside the
        // overworld. This keeps calls from overlapping.
        if (county.phone != null || !ses.isIdle() || !WorldUtil.inOverworld(player) || player.m_5803_())
        {
            return;
        }

        /* Benson's call counts down; when it is due, ring if the player is
         * near the phone. */
        if (county.bensonIn > 0)
        {
            county.bensonIn--;

            if (county.bensonIn == 0)
            {
                // If the call is no longer wanted when the countdown hits zero, bensonIn stays 0,
                // so the countdown never runs again.
                if (!story.bensonCalled && story.phase == StoryPhase.PHASE_1
                        && CountyWorld.farm(player.f_8924_) != null)
                {
                    BlockPos p = phoneIn(player);

                    if (p != null && player.m_20183_().m_123314_(p, 48.0D))
                    {
                        ring(player, story, ses, Call.BENSON, p);
                    }
                    else
                    {
                        /* A few more minutes of waiting, then. */
                        county.bensonIn = 200;
                    }
                }

                // A due Benson tick never also rolls the creepy call.
                return;
            }
        }

        int tod = StoryTime.timeOfDay(dayTime);
        long day = StoryTime.day(dayTime);
        boolean after = story.phase == StoryPhase.AFTERMATH;

        // Before the aftermath the creepy call comes only once. In the aftermath it can come on
        // any night.
        if (story.creepyCalled && !after)
        {
            return;
        }

        if (!after && !creepyNight(story, dayTime))
        {
            return;
        }

        if (tod < CREEPY_FROM || tod >= CREEPY_UNTIL)
        {
            return;
        }

        /* Roll the night once, then wait for the player to be home. */
        if (county.creepyRolledDay != day)
        {
            county.creepyRolledDay = day;
            boolean calls = player.m_217043_().m_188501_() < (after ? AFTER_CREEPY_CHANCE : CREEPY_CHANCE);

            // Example: a roll at tod 15000 picks a time from 15000 to 17399. The time only fires
            // while tod is still below CREEPY_UNTIL.
            county.creepyAt = calls
                    ? Math.max(tod, CREEPY_FROM) + player.m_217043_().m_188503_(2400)
                    : -1;
        }

        if (county.creepyAt >= 0 && tod >= county.creepyAt && county.isHome(player))
        {
            // Cleared before ringing so the same roll can't ring twice. If no phone is found, that
            // night's call is lost.
            county.creepyAt = -1;
            BlockPos p = phoneIn(player);

            if (p != null)
            {
                ring(player, story, ses, Call.BREATHING, p);
            }
        }
    }

    /** The nights on which the creepy call may come. */
    private static boolean creepyNight(PlayerStory story, long dayTime)
    {
        if (!story.broadcastDone || story.chainStage != 0)
        {
            return false;
        }

        if (story.phase == StoryPhase.PHASE_3 && StoryTime.isDuringNight(dayTime, story.eventNight))
        {
            // On the event night of phase 3, this narrows the window to 18500 to 21000.
            return StoryTime.timeOfDay(dayTime) >= 18500;
        }

        return story.phase == StoryPhase.PHASE_2
                || story.phase == StoryPhase.PHASE_3
                || story.phase == StoryPhase.PHASE_4;
    }

    /**
     * The phone block for this player: the farm's, or else one in or just
     * around the player's home.
     */
    @Nullable
    public static BlockPos phoneIn(ServerPlayer player)
    {
        ServerLevel level = player.f_8924_.m_129783_();
        Farm farm = CountyWorld.farm(player.f_8924_);

        // The farm's phone wins, but only if a phone block is actually still at that spot.
        if (farm != null && level.m_8055_(farm.at(Farm.PHONE)).m_60713_(ModBlocks.PHONE.get()))
        {
            return farm.at(Farm.PHONE);
        }

        House home = StoryManager.session(player).county.home(player);

        if (home == null)
        {
            return null;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The scan covers the home's bounds plus one block on each side horizontally and one layer
        // below the floor. A phone outside the house still has to pass the second contains check.
        // The first match in x, y, z order is returned.
        for (int x = home.minX() - 1; x <= home.maxX() + 1; x++)
        {
            for (int y = home.minY() - 1; y <= home.maxY(); y++)
            {
                for (int z = home.minZ() - 1; z <= home.maxZ() + 1; z++)
                {
                    pos.m_122178_(x, y, z);

                    if (level.m_8055_(pos).m_60713_(ModBlocks.PHONE.get())
                            && (home.contains(pos) || home.contains(pos.m_7494_())))
                    {
                        return pos.m_7949_();
                    }
                }
            }
        }

        return null;
    }

    public static Phone ring(ServerPlayer player, PlayerStory story, StorySession ses, Call call, BlockPos phone)
    {
        // A null objective is stored as empty so restoreObjective has a string to fall back on.
        Phone handset = new Phone(call, phone, story.objective == null ? "" : story.objective);

        ses.county.phone = handset;
        handset.startRinging(player, story);

        return handset;
    }

    private void startRinging(ServerPlayer player, PlayerStory story)
    {
        this.ringing = true;
        this.ticks = 0;
        StoryAudio.loopAt(player, StorySound.PHONE_RING, Vec3.m_82512_(this.phone), 1.0f);
        Objectives.set(player, story, "objective.mulberry_county.answer_phone");
    }

    /**
     * Returns false once the call is over: given up, hung up, or its block gone. Otherwise it
     * returns true.
     */
    boolean tick(ServerPlayer player, PlayerStory story, StorySession ses)
    {
        this.ticks++;

        if (this.ringing)
        {
            if (!player.m_284548_().m_8055_(this.phone).m_60713_(ModBlocks.PHONE.get())
                    || !WorldUtil.inOverworld(player))
            {
                /* The block is gone or the player left the overworld. */
                stopRinging(player, story);
                return false;
            }

            if (this.ticks >= RING_TICKS)
            {
                stopRinging(player, story);

                // Running out of tries marks the call as done, just as answering does, so it is
                // not scheduled again.
                if (this.tries >= TRIES || this.call == Call.NOBODY)
                {
                    /* Out of tries: the call counts as made. */
                    giveUp(story);
                    return false;
                }

                this.waitTicks = RETRY_TICKS;
            }

            return true;
        }
        else if (this.talk >= 0)
        {
            this.talk++;

            int length = this.call.length();

            // With the breathing call, creaks fall at talk = length, length + 14 and length + 28.
            // Length + 42 lies past the 40-tick tail.
            if (this.call == Call.BREATHING && this.talk >= length
                    && this.talk <= length + 40 && (this.talk - length) % 14 == 0)
            {
                footstepsOutside(player);
            }

            // After the spoken line, hang-up comes 40 ticks later (10 for NOBODY).
            if (this.talk >= length + (this.call == Call.NOBODY ? 10 : 40))
            {
                hangUp(player, story);
                return false;
            }

            return true;
        }
        else if (this.waitTicks > 0)
        {
            this.waitTicks--;

            if (this.waitTicks == 0)
            {
                // A busy session postpones the ring by 100 ticks without using up a try.
                if (!ses.isIdle())
                {
                    this.waitTicks = 100;
                    return true;
                }

                this.tries++;
                startRinging(player, story);
            }
        }

        return true;
    }

    private void stopRinging(ServerPlayer player, PlayerStory story)
    {
        this.ringing = false;
        StoryAudio.stop(player, StorySound.PHONE_RING);
        restoreObjective(player, story);
    }

    private void restoreObjective(ServerPlayer player, PlayerStory story)
    {
        /* Put back the objective from before the ringing (day one derives it
         * from the chores), but only while the ringing one is still shown. */
        if (!Objectives.is(story, "objective.mulberry_county.answer_phone"))
        {
            return;
        }

        String back = story.phase == StoryPhase.PHASE_1
                ? DayOne.objectiveFor(story.chores) : this.objectiveBefore;

        // The ringing objective itself is never restored. Empty is used instead.
        if (back == null || back.equals("objective.mulberry_county.answer_phone"))
        {
            back = "";
        }

        Objectives.set(player, story, back);
    }

    private void giveUp(PlayerStory story)
    {
        switch (this.call)
        {
            case BENSON -> story.bensonCalled = true;
            case BREATHING -> story.creepyCalled = true;
            default -> V1.setFlag(story, "call_" + this.call.name(), true);
        }

        story.markDirty();
    }

    private void answer(ServerPlayer player, PlayerStory story)
    {
        stopRinging(player, story);
        // Set after stopRinging so that tick takes the talking branch from the next tick on.
        this.talk = 0;

        StoryAudio.vanillaAt(player, SoundEvents.f_12443_, Vec3.m_82512_(this.phone), 0.7f, 0.6f);

        if (this.call.sound != null)
        {
            StoryAudio.direct(player, this.call.sound, 1.0f);
        }

        // Answering counts the call as made right away, before the talk finishes.
        giveUp(story);
        StorySession.flush(player);
    }

    private void hangUp(ServerPlayer player, PlayerStory story)
    {
        StoryText.you(player, this.call.after);
        Advancements.onCall(player, this.call);
    }

    public static boolean done(PlayerStory story, Call call)
    {
        return V1.flag(story, "call_" + call.name());
    }

    /** A creak just outside the player's main door, after the breathing call. */
    private void footstepsOutside(ServerPlayer player)
    {
        House home = StoryManager.session(player).county.home(player);
        House.DoorInfo door = home == null ? null : home.mainDoor(this.phone);

        Vec3 at = door != null
                ? Vec3.m_82539_(door.outsideCell().m_121945_(door.outward()))
                : Vec3.m_82512_(this.phone).m_82520_(0.0D, 0.0D, 4.0D);

        StoryAudio.at(player, StorySound.CREAK, at, 1.0f, 0.85f + player.m_217043_().m_188501_() * 0.2f);
    }

    void dispose(ServerPlayer player)
    {
        // The ring loop plays only while ringing, so between retries there is nothing to stop.
        if (this.ringing)
        {
            StoryAudio.stop(player, StorySound.PHONE_RING);
        }
    }

    /** Use of the phone block: answers a ringing call, else plays any waiting message. */
    public static void onUse(ServerPlayer player, BlockPos pos)
    {
        if (!StoryManager.isStoryPlayer(player))
        {
            return;
        }

        StorySession ses = StoryManager.session(player);
        PlayerStory story = StoryManager.story(player);
        Phone ring = ses.county.phone;

        // Answering comes before any stored message, and use while talking does nothing, so
        // messages never overlap a call.
        if (ring != null && ring.isRinging())
        {
            ring.answer(player, story);
            return;
        }

        if (ring != null && ring.isTalking())
        {
            /* Mid-call: the receiver is in your hand. */
            return;
        }

        if (DayOne.playMessage(player, pos))
        {
            return;
        }

        if (AnsweringMachine.play(player, story, ses, pos))
        {
            return;
        }

        /* Nothing waiting. */
        StoryAudio.vanillaAt(player, SoundEvents.f_12443_, Vec3.m_82512_(pos), 0.6f, 0.6f);
        StoryText.you(player, "you.mulberry_county.no_one_there");
    }
}
