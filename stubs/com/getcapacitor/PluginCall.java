// Stand-in for the Capacitor bridge, not the library.
package com.getcapacitor;

public class PluginCall {
    private final JSObject options;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject options) {
        this.options = options;
    }

    public String getString(String key) {
        return options.optString(key, null);
    }

    public void resolve(JSObject result) {
        this.result = result;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    /**
     * Drops the exception; Capacitor's own reject also passes it on.
     */
    public void reject(String message, Exception exception) {
        reject(message);
    }

    public JSObject getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
