// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: cancellation (for @Cancelable events) and a result (for @HasResult events). */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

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

    public boolean hasResult() {
        return marked(getClass(), HasResult.class);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    private static boolean marked(Class<?> type, Class<? extends java.lang.annotation.Annotation> mark) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(mark)) return true;
        }
        return false;
    }
}
