// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Gathers completions for the word of the input that begins at start. */
public class SuggestionsBuilder {
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.start = start;
        this.remaining = input.substring(start);
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) result.add(new Suggestion(start, text));
        return this;
    }

    public Suggestions build() {
        // Keeps insertion order and duplicates, while brigadier's build sorts the suggestions and
        // drops repeats.
        return new Suggestions(List.copyOf(result));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
