// Stand-in for the Capacitor bridge, not the library.
package com.getcapacitor;

import org.json.JSONObject;

public class JSObject extends JSONObject {
}
