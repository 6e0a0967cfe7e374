// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world;

/** How an interaction went: SUCCESS and CONSUME use the action up, PASS lets others try. */
public enum InteractionResult {
    /**
     * Lacks Minecraft's CONSUME_PARTIAL, which also consumes the action.
     */
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** consumesAction */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME;
    }

    /** sidedSuccess: SUCCESS on the client (the arm swings), CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
