/*
 * Hosts the Capacitor web app, registering the receipt PDF plugin before super.onCreate builds the
 * bridge.
 */
package ph.gov.ixlelio.hdmplogistics;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(ReceiptFilePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
