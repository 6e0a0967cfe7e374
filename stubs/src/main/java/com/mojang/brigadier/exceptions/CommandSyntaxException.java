// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier.exceptions;

/** A line that does not parse or a command that refuses: the message, the input and where in it. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // Always built without a stack trace, while brigadier records one unless
        // ENABLE_COMMAND_STACK_TRACES is switched off.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(input.length(), cursor);
        return rawMessage + " at position " + cursor + ": " + (at > 10 ? "..." : "")
                + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
