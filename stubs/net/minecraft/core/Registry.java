// Stand-in for the game's registry: entries by id.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries;

    public Registry(Map<Identifier, T> entries) {
        this.entries = entries;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        // Builds a new holder on each call, unlike the game's registry, which keeps one per entry.
        return Optional.ofNullable(entries.get(id)).map(Holder.Reference::new);
    }
}
