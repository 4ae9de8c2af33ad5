// Stand-in for AutoConfig's Toml4jConfigSerializer: config/<name>.toml through toml4j, written with the defaults when missing.
package me.shedaniel.autoconfig.serializer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

public class Toml4jConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private final Path path;
    private final Class<T> configClass;

    public Toml4jConfigSerializer(Config definition, Class<T> configClass) {
        // Resolves against the working directory; AutoConfig uses the loader's config folder.
        this.path = Path.of("config", definition.name() + ".toml");
        this.configClass = configClass;
    }

    @Override
    public void serialize(T config) {
        try {
            Files.createDirectories(path.getParent());
            new TomlWriter().write(config, path.toFile());
        } catch (IOException e) {
            // AutoConfig reports this as a SerializationException instead.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public T deserialize() {
        if (Files.exists(path)) {
            return new Toml().read(path.toFile()).to(configClass);
        }
        try {
            T config = configClass.getDeclaredConstructor().newInstance();
            serialize(config);
            return config;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
