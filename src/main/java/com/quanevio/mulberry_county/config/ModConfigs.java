/*
 * Builds two Forge config specs once, in the static initializer: a client spec holding display
 * settings and progress flags, and a common spec holding the rules a dedicated server uses for new
 * worlds. Each holder's constructor defines its values on a builder, and that builder is built
 * afterwards. Callers read the values through the public static holders and register the matching
 * spec.
 */
package com.quanevio.mulberry_county.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Two mod config files:
 *
 * <ul>
 *   <li><b>client</b> — display and comfort settings, plus progress flags.</li>
 *   <li><b>common</b> — a dedicated server's rules for new worlds.</li>
 * </ul>
 */
public final class ModConfigs {

    /**
     * The built spec for the client file; its values are reached through CLIENT, which was defined
     * on the same builder.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    /**
     * Client settings ({@code client.settings}) and progress flags
     * ({@code client.progress}).
     */
    public static final class Client {
        public final ForgeConfigSpec.BooleanValue sprintAllowed;
        public final ForgeConfigSpec.BooleanValue reduceFlashing;
        public final ForgeConfigSpec.BooleanValue showMarkers;
        public final ForgeConfigSpec.BooleanValue modMusic;

        /**
         * These flags are written into the same client file as the settings, under their own
         * "progress" section.
         */
        public final ForgeConfigSpec.BooleanValue warningShown;
        public final ForgeConfigSpec.BooleanValue nightmareUnlocked;

        Client(ForgeConfigSpec.Builder b) {
            // Everything defined between push and pop gets the "settings." path prefix.
            b.push("settings");
            sprintAllowed = b.comment("Allow sprinting at any time in the story modes "
                            + "(normally only while something is happening).")
                    .define("sprintAllowed", false);
            reduceFlashing = b.comment("Tone down flashing and flickering: lights, screens, "
                            + "static and lightning flashes.")
                    .define("reduceFlashing", false);
            showMarkers = b.comment("Show the \"!\" over the current objective "
                            + "(the difficulty can hide it anyway).")
                    .define("showMarkers", true);
            modMusic = b.comment("Play the mod's background music in worlds.")
                    .define("modMusic", true);
            // Each push needs a matching pop; without this one, "progress" would nest inside
            // "settings".
            b.pop();

            b.push("progress");
            warningShown = b.comment("The photosensitivity warning has been shown once.")
                    .define("warningShown", false);
            nightmareUnlocked = b.comment("NIGHTMARE difficulty is unlocked (beat Stranded on Hard).")
                    .define("nightmareUnlocked", false);
            b.pop();
        }
    }

    public static final class Common {
        /** Kept as raw strings rather than enums. */
        public final ForgeConfigSpec.ConfigValue<String> serverMode;
        /**
         * define only checks the value's type, so code reading either string must cope with words
         * other than the ones listed.
         */
        public final ForgeConfigSpec.ConfigValue<String> serverDifficulty;

        Common(ForgeConfigSpec.Builder b) {
            b.push("dedicated_server");
            serverMode = b.comment(
                            "What a new world on a dedicated server is: \"stranded\" or \"normal\" (no story).",
                            "A world made with level-type=mulberry_county:mulberry_county is always Mulberry County.")
                    .define("newWorldMode", "stranded");
            serverDifficulty = b.comment(
                            "The difficulty of a new world on a dedicated server: \"normal\", \"hard\" or \"nightmare\".",
                            "It cannot be changed once the world exists.")
                    .define("newWorldDifficulty", "normal");
            b.pop();
        }
    }

    static {
        // The holder must be constructed before build, because build takes only the values already
        // defined on the builder.
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        CLIENT = new Client(client);
        CLIENT_SPEC = client.build();
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        COMMON = new Common(common);
        COMMON_SPEC = common.build();
    }

    /**
     * Holds only static state and is never instantiated.
     */
    private ModConfigs() {}
}
