// Stand-in for the Capacitor bridge, not the library.
package com.getcapacitor;

public @interface PluginMethod {
}
