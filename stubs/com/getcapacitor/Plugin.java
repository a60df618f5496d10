// Stand-in for the Capacitor bridge, not the library.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Plugin {
    BridgeActivity activity;
    PluginCall savedCall;
    String callbackName;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        savedCall = call;
        this.callbackName = callbackName;
        // Request code is the plugin's list index, unlike Capacitor's registered result launchers.
        activity.startActivityForResult(intent, activity.plugins.indexOf(this));
    }
}
