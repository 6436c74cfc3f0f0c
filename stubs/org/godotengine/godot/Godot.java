// Stand-in for the Godot engine, its plugin host part only: it loads the plugins that the app
// manifest names, calls their @UsedByGodot methods by name and takes the signals that they emit.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public final class Godot {
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

    private final Activity activity;
    private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
    /** Every accepted signal, as {@code plugin.signal(args)}. */
    public final List<String> signals = new ArrayList<>();

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void runOnUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    /** Builds each plugin that the manifest names and calls its onMainCreate. */
    public Map<String, GodotPlugin> loadPlugins() throws Exception {
        Bundle meta = activity.getPackageManager().getApplicationInfo(
                activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        for (String key : meta == null ? List.<String>of() : meta.keySet()) {
            if (!key.startsWith(PLUGIN_PREFIX)) continue;
            GodotPlugin plugin = (GodotPlugin) Class.forName(meta.getString(key))
                    .getConstructor(Godot.class).newInstance(this);
            plugins.put(key.substring(PLUGIN_PREFIX.length()), plugin);
            plugin.onMainCreate(activity);
        }
        return plugins;
    }

    /** Calls a plugin's @UsedByGodot method by name, as GDScript does. */
    public Object call(String pluginName, String methodName, Object... args) throws Exception {
        GodotPlugin plugin = plugins.get(pluginName);
        for (Method m : plugin.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(UsedByGodot.class)
                    || m.getParameterCount() != args.length) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] converted = new Object[args.length];
            for (int i = 0; i < args.length; i++) converted[i] = convert(args[i], types[i]);
            return m.invoke(plugin, converted);
        }
        throw new NoSuchMethodException(pluginName + "." + methodName);
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number n) || !type.isPrimitive()) return value;
        return type == int.class ? (Object) n.intValue() : type == long.class ? (Object) n.longValue()
                : type == float.class ? (Object) n.floatValue() : n.doubleValue();
    }

    /** Takes a signal that the plugin declares, with that many arguments. */
    public void emitSignal(GodotPlugin plugin, String signalName, Object... args) {
        for (SignalInfo info : plugin.getPluginSignals()) {
            if (info.getName().equals(signalName) && info.getParamTypes().length == args.length) {
                String line = plugin.getPluginName() + "." + signalName + "(" + String.join(", ",
                        Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
                System.out.println("signal " + line);
                signals.add(line);
                return;
            }
        }
        throw new IllegalArgumentException("undeclared signal " + signalName + "/" + args.length);
    }
}
