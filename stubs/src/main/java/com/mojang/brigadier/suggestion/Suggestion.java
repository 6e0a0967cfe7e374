// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the input from start on. */
public record Suggestion(int start, String text) {
}
