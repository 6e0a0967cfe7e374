// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event whose enqueued work runs on the main thread once every listener has seen the event. */
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> done = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(runnable);
        done.add(future);
        return future;
    }

    /** Runs the enqueued work in order; the loader calls this after posting. */
    public void runEnqueuedWork() {
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
                done.get(i).complete(null);
            } catch (RuntimeException e) {
                done.get(i).completeExceptionally(e);
                throw e;
            }
        }
        work.clear();
        done.clear();
    }
}
