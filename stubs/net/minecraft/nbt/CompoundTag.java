// Stand-in for Minecraft's CompoundTag, also serving as the block entity's value input and output.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CompoundTag implements ValueInput, ValueOutput {
    /**
     * Holds only floats; Minecraft's CompoundTag stores every tag type.
     */
    private final Map<String, Float> floats = new LinkedHashMap<>();

    @Override
    public void putFloat(String key, float value) {
        floats.put(key, value);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return floats.getOrDefault(key, fallback);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        floats.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v).append('f'));
        return sb.append('}').toString();
    }
}
