// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: cancellation (for @Cancelable events). */
public class Event {
    private boolean canceled;

    public Event() {}

    public boolean isCancelable() {
        return marked(getClass(), Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event: " + getClass().getName());
        }
        canceled = cancel;
    }

    private static boolean marked(Class<?> type, Class<? extends java.lang.annotation.Annotation> mark) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(mark)) return true;
        }
        return false;
    }
}
