// Stand-in for brigadier's Suggestions: the offered texts, without duplicates, sorted
// case-insensitively.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        // Brigadier dedupes whole suggestions in Suggestions.create; this constructor dedupes by
        // text alone.
        suggestions.forEach(suggestion -> byText.putIfAbsent(suggestion.getText(), suggestion));
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        this.list = List.copyOf(sorted);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
