// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The completions offered for one word of a line, sorted and without repeats. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions s : input) {
            for (Suggestion one : s.list) if (!all.contains(one)) all.add(one);
        }
        all.sort((a, b) -> a.text().compareToIgnoreCase(b.text()));
        return new Suggestions(List.copyOf(all));
    }
}
