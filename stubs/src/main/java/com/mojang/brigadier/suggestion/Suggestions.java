// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for one word of a line. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }
}
