// Stand-in for AutoConfig's client screens: one edit box a field and a Done button that saves through the holder.
package me.shedaniel.autoconfig;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import me.shedaniel.autoconfig.annotation.Config;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AutoConfigClient {
    public static <T extends ConfigData> Supplier<Screen> getConfigScreen(Class<T> configClass, Screen parent) {
        return () -> new ConfigScreen<>(configClass, parent);
    }

    private static class ConfigScreen<T extends ConfigData> extends Screen {
        private final Class<T> configClass;
        private final Screen parent;
        private final Map<Field, EditBox> boxes = new LinkedHashMap<>();

        ConfigScreen(Class<T> configClass, Screen parent) {
            super(Component.literal(configClass.getAnnotation(Config.class).name()));
            this.configClass = configClass;
            this.parent = parent;
        }

        @Override
        protected void init() {
            T config = AutoConfig.getConfigHolder(configClass).getConfig();
            boxes.clear();
            int y = 40;
            for (Field field : configClass.getFields()) {
                EditBox box = addRenderableWidget(new EditBox(font, width / 2, y, 150, 20, Component.literal(field.getName())));
                try {
                    box.setValue(String.valueOf(field.get(config)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                boxes.put(field, box);
                y += 24;
            }
            addRenderableWidget(Button.builder(Component.literal("Done"), b -> save()).bounds(width / 2 - 100, height - 30, 200, 20).build());
        }

        private void save() {
            ConfigHolder<T> holder = AutoConfig.getConfigHolder(configClass);
            boxes.forEach((field, box) -> {
                String text = box.getValue().trim();
                try {
                    if (field.getType() == int.class) {
                        // Writes any parsed int without checking its BoundedDiscrete range and
                        // silently drops text that fails to parse, whereas AutoConfig's screens
                        // keep entries within their bounds.
                        field.setInt(holder.getConfig(), Integer.parseInt(text));
                    } else if (field.getType() == boolean.class && (text.equals("true") || text.equals("false"))) {
                        field.setBoolean(holder.getConfig(), Boolean.parseBoolean(text));
                    }
                } catch (NumberFormatException | IllegalAccessException ignored) {
                }
            });
            holder.save();
            minecraft.gui.setScreen(parent);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            super.extractRenderState(context, mouseX, mouseY, delta);
            context.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
            int y = 46;
            for (Field field : boxes.keySet()) {
                context.text(font, field.getName(), width / 2 - 160, y, 0xFFFFFFFF, true);
                y += 24;
            }
        }
    }
}
