// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.StandInGame;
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
            // The game folder defaults to the system property or "run" here; Minecraft's own
            // default is the current folder.
            Path gameDir = Path.of(System.getProperty(FMLPaths.GAME_DIR_PROPERTY, "run"));
            Path world = null;
            String type = StandInGame.NORMAL;
            boolean dedicated = false;
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--gameDir" -> gameDir = Path.of(value(args, ++i));
                    case "--world" -> world = Path.of(value(args, ++i));
                    case "--type" -> type = value(args, ++i);
                    case "--server" -> dedicated = true;
                    // An unknown argument throws here, whereas Minecraft's option parser lets
                    // unrecognised options through.
                    default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
                }
            }
            if (!type.equals(StandInGame.NORMAL) && !type.equals(StandInGame.COUNTY)) {
                throw new IllegalArgumentException("Unknown world type " + type);
            }
            return new Options(gameDir, world != null ? world : gameDir.resolve("saves").resolve("world"), type, dedicated);
        }

        private static String value(String[] args, int i) {
            if (i >= args.length) throw new IllegalArgumentException(args[i - 1] + " needs a value");
            return args[i];
        }
    }

    /**
     * Starts the game, then ticks it 20 times a second; each console line runs as the local player
     * between ticks (on a dedicated server as the console). "stop" (or the end of input) saves and ends.
     */
    public static void main(String[] args) throws InterruptedException {
        Options options = Options.parse(args);
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, options.gameDir().toString());
        for (ModContainer mod : StandInLoader.load(options.dist())) {
            System.out.println("Loaded " + StandInLoader.describe(mod));
        }
        StandInGame game = StandInGame.start(options.gameDir(), options.world(), options.worldType(), options.dedicated());
        System.out.println((options.dedicated() ? "Dedicated server" : "Client") + ", world " + options.world()
                + " (" + game.worldType() + ")");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console: " + e);
            }
            lines.add("stop");
        }, "console");
        console.setDaemon(true);
        console.start();
        long next = System.nanoTime();
        while (true) {
            game.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.strip().equals("stop")) {
                    game.stop();
                    System.out.println("Stopped");
                    return;
                }
                if (!line.isBlank()) game.command(line);
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }
}
