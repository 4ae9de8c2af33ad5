// Stand-in for Minecraft's registries: entries by identifier, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // A repeated identifier replaces the earlier entry here, where Minecraft's registry throws
        // on duplicates.
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }
}
