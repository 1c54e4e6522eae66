/*
 * Starts the Capacitor bridge activity with the SharedAuthBridge plugin registered, so web code
 * can reach the encrypted token store.
 */
package app.renvalor;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Custom plugin'i register et (super.onCreate öncesi).
        registerPlugin(SharedAuthBridgePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
