// Stand-in for the Godot engine's GodotPlugin base class: the members that the plugins use.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.view.View;
import java.util.Collections;
import java.util.Set;
import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    public View onMainCreate(Activity activity) {
        return null;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnUiThread(Runnable action) {
        godot.runOnUiThread(action);
    }

    /**
     * Delegates to the host stub, which checks argument count but not types, unlike Godot.
     */
    protected void emitSignal(String signalName, Object... args) {
        godot.emitSignal(this, signalName, args);
    }
}
