// Stand-in for org.bukkit.plugin.PluginDescriptionFile (Bukkit API 1.16): the contents of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private List<String> depend = Collections.emptyList(), softDepend = Collections.emptyList();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName; this.version = pluginVersion; this.main = mainClass;
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        Map<?, ?> map = loaded instanceof Map ? (Map<?, ?>) loaded : Collections.emptyMap();
        if (map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("name, main or version is not defined");
        }
        // Unlike Bukkit, the name's characters are not checked before spaces become underscores.
        name = map.get("name").toString().replace(' ', '_');
        // Unlike Bukkit, a main class under org.bukkit is not rejected.
        main = map.get("main").toString();
        version = map.get("version").toString();
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) props.put(p.getKey().toString(), p.getValue());
                commands.put(e.getKey().toString(), props);
            }
        }
    }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        // A scalar becomes one entry; Bukkit rejects non-lists and turns spaces in each name into
        // underscores.
        if (o instanceof Iterable) for (Object e : (Iterable<?>) o) out.add(e.toString());
        else if (o != null) out.add(o.toString());
        return Collections.unmodifiableList(out);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
