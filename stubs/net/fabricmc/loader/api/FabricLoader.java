// Stand-in for Fabric Loader: reads the one fabric.mod.json on the class path, creates its
// entrypoints and keeps the config folder at config/ under the working directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final JsonObject mod;

    private FabricLoader() {
        try (InputStreamReader in = new InputStreamReader(
                FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("No readable fabric.mod.json on the class path", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public Optional<ModContainer> getModContainer(String id) {
        if (!mod.get("id").getAsString().equals(id)) return Optional.empty();
        Version version = () -> mod.get("version").getAsString();
        return Optional.of(() -> () -> version);
    }

    /** Creates each class listed under the entrypoint key, as the loader does at start-up. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonElement names = mod.getAsJsonObject("entrypoints").get(key);
        if (names == null) return entrypoints;
        for (JsonElement name : names.getAsJsonArray()) {
            try {
                entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }
}
