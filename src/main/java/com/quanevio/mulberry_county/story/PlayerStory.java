/*
 * Keeps one player's story progress as public mutable fields, and writes it to and rebuilds it
 * from a CompoundTag. Callers change fields directly, or through the phase and stage setters, and
 * then call markDirty so the owning StorySavedData gets saved; none of the setters does this for
 * them. The int stage only means something alongside phase, so the typed accessors read it through
 * a specific phase's stage enum. On load, a missing key falls back to the same sentinel the field
 * starts with, so a fresh instance and a reloaded one agree.
 */
package com.quanevio.mulberry_county.story;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;

/**
 * Everything the Mulberry County story knows about one player, kept in one flat bag and saved
 * through {@link StorySavedData}.
 */
public final class PlayerStory {
    /** Which phase the player is in. */
    public StoryPhase phase = StoryPhase.PHASE_1;

    /**
     * The stage within {@link #phase} as an ordinal into that phase's stage enum. Use the accessors
     * so the enum is never confused across phases.
     */
    public int stage;

    public boolean betaNoticeShown;

    /** The supply chest has actually been placed. */
    public boolean chestPlaced;

    /**
     * Null until a position is recorded; a null position writes no key at all, and a missing key
     * loads back as null.
     */
    @Nullable
    public BlockPos chestPos;

    /** The night the scheduled events fire. {@link Long#MIN_VALUE} = not yet rolled. */
    public long eventNight = Long.MIN_VALUE;

    public boolean screamPlayed;

    public long screamAt;

    public boolean whisperPlayed;

    public long whisperDoneAt;

    public long messageTime;

    @Nullable
    public BlockPos strikePos;

    @Nullable
    public BlockPos houseAnchor;

    @Nullable
    public BlockPos guestPos;

    public long guestUntilDayTime;

    public long windowNotBefore;

    /** {@code -1} = none chosen. */
    public int finalPlot = -1;

    public long outsideHouseDeadline;

    public long oldManNotBefore;

    public boolean mazeDone;

    /** {@code -1} = none chosen. */
    public int mazePlot = -1;

    public boolean sleepForbidden;

    public boolean arrived;

    public int chores;

    public String objective = "";

    public boolean broadcastDone;

    public boolean curfewWarned;

    public int lightsOutCount;

    public int glassSmashCount;

    /** {@link Long#MIN_VALUE} = never. */
    public long lastScareDay = Long.MIN_VALUE;

    /** {@link Long#MIN_VALUE} = never. */
    public long chainNight = Long.MIN_VALUE;
    public int chainStage;

    @Nullable
    public BlockPos remainsPos;

    @Nullable
    public BlockPos breakInWindow;

    public boolean fieldFigureSeen;

    public int spineColumns;

    @Nullable
    public BlockPos homeAnchor;

    public boolean bensonCalled;
    public boolean creepyCalled;

    public boolean tapeWatched;

    public boolean tapeCurfew;

    @Nullable
    public BlockPos shardsAt;

    public int nightmares;

    public int sleepVisits;

    public int fakeCrashes;

    public int hideCountdowns;

    /** {@link Long#MIN_VALUE} = never. */
    public long lastRareScareDay = Long.MIN_VALUE;

    /** Free-form extra data, copied whole on save and load. */
    public CompoundTag v1 = new CompoundTag();

    /** The owning save data, so a mutation can mark it dirty. Never serialized. */
    @Nullable
    transient StorySavedData owner;

    /**
     * Reads stage as a phase-4 stage whatever the current phase is, so the result only means
     * something while phase is PHASE_4.
     */
    public Phase4Stage phase4Stage() {
        return Phase4Stage.byId(stage);
    }

    public Phase5Stage phase5Stage() {
        return Phase5Stage.byId(stage);
    }

    /** Whether the player is in phase 5 at the given stage. */
    public boolean isPhase5(Phase5Stage s) {
        // Phase is compared first, so a stage ordinal stored under another phase is never taken as
        // a phase-5 stage; for example, phase PHASE_4 with stage 2 gives false for every s.
        return phase == StoryPhase.PHASE_5 && phase5Stage() == s;
    }

    /**
     * Sets the raw stage as an ordinal without checking it against the phase, so the caller must
     * pass an ordinal of the new phase's stage enum.
     */
    public void setPhase(StoryPhase phase, int stage) {
        this.phase = phase;
        this.stage = stage;
    }

    /**
     * Leaves phase untouched, so call it only while phase is already PHASE_5, or after setPhase,
     * or the ordinal will be read through the wrong enum.
     */
    public void setStage(Phase5Stage s) {
        this.stage = s.ordinal();
    }

    public void setStage(Phase4Stage s) {
        this.stage = s.ordinal();
    }

    /** Mark the owning save data dirty. Call after any mutation. */
    public void markDirty() {
        // Does nothing while owner is null, which is the case for every instance that load returns
        // until the save data attaches one, so changes made before then are not flagged for
        // saving.
        if (owner != null) {
            owner.m_77762_();
        }
    }

    // ---- persistence ----

    public CompoundTag save() {
        // Writes every field under a key named after it; phase is stored as its enum name rather
        // than its ordinal, so the phase enum can be reordered without breaking saves.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("phase", phase.name());
        tag.m_128405_("stage", stage);

        tag.m_128379_("betaNoticeShown", betaNoticeShown);
        tag.m_128379_("chestPlaced", chestPlaced);
        // A null position adds no key, and getPos relies on that absence to restore null.
        putPos(tag, "chestPos", chestPos);
        tag.m_128356_("eventNight", eventNight);
        tag.m_128379_("screamPlayed", screamPlayed);
        tag.m_128356_("screamAt", screamAt);
        tag.m_128379_("whisperPlayed", whisperPlayed);
        tag.m_128356_("whisperDoneAt", whisperDoneAt);
        tag.m_128356_("messageTime", messageTime);
        putPos(tag, "strikePos", strikePos);

        putPos(tag, "houseAnchor", houseAnchor);
        putPos(tag, "guestPos", guestPos);
        tag.m_128356_("guestUntilDayTime", guestUntilDayTime);
        tag.m_128356_("windowNotBefore", windowNotBefore);
        // The sentinel -1 is written as an ordinary int; load also defaults to -1 when the key is
        // absent, so "none chosen" survives both ways.
        tag.m_128405_("finalPlot", finalPlot);
        tag.m_128356_("outsideHouseDeadline", outsideHouseDeadline);
        tag.m_128356_("oldManNotBefore", oldManNotBefore);
        tag.m_128379_("mazeDone", mazeDone);
        tag.m_128405_("mazePlot", mazePlot);
        tag.m_128379_("sleepForbidden", sleepForbidden);

        tag.m_128379_("arrived", arrived);
        tag.m_128405_("chores", chores);
        tag.m_128359_("objective", objective);
        tag.m_128379_("broadcastDone", broadcastDone);
        tag.m_128379_("curfewWarned", curfewWarned);
        tag.m_128405_("lightsOutCount", lightsOutCount);
        tag.m_128405_("glassSmashCount", glassSmashCount);
        tag.m_128356_("lastScareDay", lastScareDay);
        tag.m_128356_("chainNight", chainNight);
        tag.m_128405_("chainStage", chainStage);
        putPos(tag, "remainsPos", remainsPos);
        putPos(tag, "breakInWindow", breakInWindow);
        tag.m_128379_("fieldFigureSeen", fieldFigureSeen);
        tag.m_128405_("spineColumns", spineColumns);
        putPos(tag, "homeAnchor", homeAnchor);
        tag.m_128379_("bensonCalled", bensonCalled);
        tag.m_128379_("creepyCalled", creepyCalled);
        tag.m_128379_("tapeWatched", tapeWatched);
        tag.m_128379_("tapeCurfew", tapeCurfew);
        putPos(tag, "shardsAt", shardsAt);
        tag.m_128405_("nightmares", nightmares);
        tag.m_128405_("sleepVisits", sleepVisits);
        tag.m_128405_("fakeCrashes", fakeCrashes);
        tag.m_128405_("hideCountdowns", hideCountdowns);
        tag.m_128356_("lastRareScareDay", lastRareScareDay);

        // Stores a copy, so later edits to v1 do not reach the tag already handed out.
        tag.m_128365_("v1", v1.m_6426_());
        return tag;
    }

    /**
     * Starts from a fresh instance with the field defaults, so any key not read below keeps its
     * default; owner is left null.
     */
    public static PlayerStory load(CompoundTag tag) {
        PlayerStory s = new PlayerStory();
        s.phase = StoryPhase.byName(tag.m_128461_("phase"));
        s.stage = tag.m_128451_("stage");

        s.betaNoticeShown = tag.m_128471_("betaNoticeShown");
        s.chestPlaced = tag.m_128471_("chestPlaced");
        s.chestPos = getPos(tag, "chestPos");
        // A plain long read would give 0 for a missing key, which looks like a real night, so a
        // missing key restores the Long.MIN_VALUE "not yet rolled" marker instead.
        s.eventNight = tag.m_128441_("eventNight") ? tag.m_128454_("eventNight") : Long.MIN_VALUE;
        // Also accept a scream count in place of the flag.
        s.screamPlayed = tag.m_128471_("screamPlayed") || tag.m_128451_("screams") > 0;
        s.screamAt = tag.m_128454_("screamAt");
        s.whisperPlayed = tag.m_128471_("whisperPlayed");
        s.whisperDoneAt = tag.m_128454_("whisperDoneAt");
        s.messageTime = tag.m_128454_("messageTime");
        s.strikePos = getPos(tag, "strikePos");

        s.houseAnchor = getPos(tag, "houseAnchor");
        s.guestPos = getPos(tag, "guestPos");
        s.guestUntilDayTime = tag.m_128454_("guestUntilDayTime");
        s.windowNotBefore = tag.m_128454_("windowNotBefore");
        // A missing key gives -1 ("none chosen") instead of 0, which would otherwise pick plot 0.
        s.finalPlot = tag.m_128441_("finalPlot") ? tag.m_128451_("finalPlot") : -1;
        s.outsideHouseDeadline = tag.m_128454_("outsideHouseDeadline");
        s.oldManNotBefore = tag.m_128454_("oldManNotBefore");
        s.mazeDone = tag.m_128471_("mazeDone");
        s.mazePlot = tag.m_128441_("mazePlot") ? tag.m_128451_("mazePlot") : -1;
        s.sleepForbidden = tag.m_128471_("sleepForbidden");

        s.arrived = tag.m_128471_("arrived");
        s.chores = tag.m_128451_("chores");
        // A missing key reads as an empty string, which matches the field's default.
        s.objective = tag.m_128461_("objective");
        s.broadcastDone = tag.m_128471_("broadcastDone");
        s.curfewWarned = tag.m_128471_("curfewWarned");
        s.lightsOutCount = tag.m_128451_("lightsOutCount");
        s.glassSmashCount = tag.m_128451_("glassSmashCount");
        // As with eventNight, a missing key means "never" (Long.MIN_VALUE) rather than day 0.
        s.lastScareDay = tag.m_128441_("lastScareDay") ? tag.m_128454_("lastScareDay") : Long.MIN_VALUE;
        // A missing key restores the "never" marker; chainStage just below has no sentinel and
        // loads as 0.
        s.chainNight = tag.m_128441_("chainNight") ? tag.m_128454_("chainNight") : Long.MIN_VALUE;
        s.chainStage = tag.m_128451_("chainStage");
        s.remainsPos = getPos(tag, "remainsPos");
        s.breakInWindow = getPos(tag, "breakInWindow");
        s.fieldFigureSeen = tag.m_128471_("fieldFigureSeen");
        s.spineColumns = tag.m_128451_("spineColumns");
        s.homeAnchor = getPos(tag, "homeAnchor");
        s.bensonCalled = tag.m_128471_("bensonCalled");
        s.creepyCalled = tag.m_128471_("creepyCalled");
        s.tapeWatched = tag.m_128471_("tapeWatched");
        s.tapeCurfew = tag.m_128471_("tapeCurfew");
        s.shardsAt = getPos(tag, "shardsAt");
        s.nightmares = tag.m_128451_("nightmares");
        s.sleepVisits = tag.m_128451_("sleepVisits");
        s.fakeCrashes = tag.m_128451_("fakeCrashes");
        s.hideCountdowns = tag.m_128451_("hideCountdowns");
        // The same "never" fallback as lastScareDay, so an older save without this key does not
        // act as if a rare scare happened on day 0.
        s.lastRareScareDay = tag.m_128441_("lastRareScareDay") ? tag.m_128454_("lastRareScareDay") : Long.MIN_VALUE;

        // A missing "v1" key gives an empty compound, and the copy keeps this instance from
        // sharing the tag it was loaded from.
        s.v1 = tag.m_128469_("v1").m_6426_();
        return s;
    }

    /**
     * Writes nothing when pos is null, so save data holds only positions that are actually set.
     */
    private static void putPos(CompoundTag tag, String key, @Nullable BlockPos pos) {
        if (pos != null) {
            tag.m_128365_(key, NbtUtils.m_129224_(pos));
        }
    }

    @Nullable
    private static BlockPos getPos(CompoundTag tag, String key) {
        // The key-presence check decides between null and a decoded position, so a missing entry
        // never turns into a real position.
        return tag.m_128441_(key) ? NbtUtils.m_129239_(tag.m_128469_(key)) : null;
    }
}
