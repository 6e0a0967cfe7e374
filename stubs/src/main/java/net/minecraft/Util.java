// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    /**
     * Minecraft's background executor is a ForkJoinPool bounded by the processor count, while this
     * cached pool has no bound.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    public static ExecutorService m_183991_() { return BACKGROUND; }

    /** A function that computes each argument's result once and then returns the kept one. */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, function);
    }
}
