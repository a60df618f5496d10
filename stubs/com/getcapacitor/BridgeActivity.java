// Stand-in for the Capacitor bridge, not the library: holds the registered plugins, runs their
// methods for the web layer and hands them activity results.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    // A plugin's index is the request code of what it starts.
    final List<Plugin> plugins = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.activity = this;
            plugins.add(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Stands for the web layer's call.
    public void callPlugin(String pluginName, String methodName, PluginCall call) throws ReflectiveOperationException {
        for (Plugin plugin : plugins) {
            if (plugin.getClass().getAnnotation(CapacitorPlugin.class).name().equals(pluginName)) {
                plugin.getClass().getMethod(methodName, PluginCall.class).invoke(plugin, call);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Plugin plugin = plugins.get(requestCode);
        try {
            Method callback = plugin.getClass().getDeclaredMethod(plugin.callbackName, PluginCall.class, ActivityResult.class);
            callback.setAccessible(true);
            callback.invoke(plugin, plugin.savedCall, new ActivityResult(resultCode, data));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
