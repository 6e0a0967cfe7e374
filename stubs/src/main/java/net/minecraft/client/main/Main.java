// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The start: runs the mod as Minecraft would.
 * Arguments: --gameDir <folder> (default "run"), --world <folder>, --type minecraft:normal|mulberry_county:mulberry_county,
 * --server (a dedicated server: no client half).
 */
public final class Main {
    private Main() {}

    /** What the arguments asked for. */
    public record Options(Path gameDir, Path world, String worldType, boolean dedicated) {
        public Dist dist() {
            return dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        }

        static Options parse(String[] args) {
            Path gameDir = Path.of(System.getProperty(FMLPaths.GAME_DIR_PROPERTY, "run"));
            Path world = null;
            String type = "minecraft:normal";
            boolean dedicated = false;
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--gameDir" -> gameDir = Path.of(value(args, ++i));
                    case "--world" -> world = Path.of(value(args, ++i));
                    case "--type" -> type = value(args, ++i);
                    case "--server" -> dedicated = true;
                    default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
                }
            }
            if (!type.equals("minecraft:normal") && !type.equals("mulberry_county:mulberry_county")) {
                throw new IllegalArgumentException("Unknown world type " + type);
            }
            return new Options(gameDir, world != null ? world : gameDir.resolve("saves").resolve("world"), type, dedicated);
        }

        private static String value(String[] args, int i) {
            if (i >= args.length) throw new IllegalArgumentException(args[i - 1] + " needs a value");
            return args[i];
        }
    }

    public static void main(String[] args) throws IOException {
        Options options = Options.parse(args);
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, options.gameDir().toString());
        for (ModContainer mod : StandInLoader.load(options.dist())) {
            System.out.println("Loaded " + StandInLoader.describe(mod));
        }
        System.out.println((options.dedicated() ? "Dedicated server" : "Client") + ", world " + options.world()
                + " (" + options.worldType() + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            if (!line.isBlank()) System.out.println("Nothing runs commands yet: " + line.strip());
        }
        System.out.println("Stopped");
    }
}
