// Stand-in for Forge's ConfigTracker and config file watcher: writes, reads and corrects each mod
// config's TOML file in the config folder, loads its values and posts ModConfigEvent to the mod.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final List<Tracked> configs = new ArrayList<>();

    private ConfigTracker() {}

    /** Tracks a config; poster delivers its events to the owning mod's event bus. */
    public synchronized void add(ModConfig config, Consumer<ModConfigEvent> poster) {
        configs.add(new Tracked(config, poster));
    }

    /**
     * For each tracked config of this type: writes its file in configDir when missing, reads and
     * corrects it (writing the corrections back), loads the values and posts Loading.
     */
    public synchronized void loadConfigs(ModConfig.Type type, Path configDir) {
        for (Tracked tracked : configs) {
            if (tracked.config.getType() == type) {
                tracked.file = configDir.resolve(tracked.config.getFileName());
                load(tracked, true);
                tracked.poster.accept(new ModConfigEvent.Loading(tracked.config));
            }
        }
    }

    /**
     * Re-reads each loaded config whose file content differs from what was last read or written
     * and posts Reloading; an unparseable edit is logged and the values in use are kept.
     */
    public synchronized void checkForChanges() {
        for (Tracked tracked : configs) {
            if (tracked.file != null && !Objects.equals(read(tracked.file), tracked.lastText) && load(tracked, false)) {
                tracked.poster.accept(new ModConfigEvent.Reloading(tracked.config));
            }
        }
    }

    /** Returns false when a reload found the file unparseable and loaded nothing. */
    private static boolean load(Tracked tracked, boolean initial) {
        Path file = tracked.file;
        String text = read(file);
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        if (text != null) {
            try {
                new TomlParser().parse(new StringReader(text), data, ParsingMode.REPLACE);
            } catch (ParsingException e) {
                if (!initial) {
                    LOGGER.error("Failed to parse config file {}, keeping the values in use: {}", file, e.getMessage());
                    tracked.lastText = text;
                    return false;
                }
                LOGGER.warn("Config file {} could not be parsed ({}), recreating it with defaults", file, e.getMessage());
                data = TomlFormat.newConfig(LinkedHashMap::new);
                text = null;
            }
        }
        int corrected = tracked.config.getSpec().correct(data);
        if (text == null || corrected > 0) {
            if (text != null) {
                LOGGER.warn("Corrected {} incorrect or missing value(s) in config file {}", corrected, file);
            }
            StringWriter out = new StringWriter();
            new TomlWriter().write(data, out);
            text = out.toString();
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        tracked.lastText = text;
        tracked.config.getSpec().acceptConfig(data);
        return true;
    }

    /** The file's content, or null when it does not exist. */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class Tracked {
        final ModConfig config;
        final Consumer<ModConfigEvent> poster;
        /** Null until loadConfigs has loaded this config. */
        Path file;
        /** The file content last read or written. */
        String lastText;

        Tracked(ModConfig config, Consumer<ModConfigEvent> poster) {
            this.config = config;
            this.poster = poster;
        }
    }
}
