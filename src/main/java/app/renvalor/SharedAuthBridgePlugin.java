/*
 * Exposes three calls to the web layer that write, read and clear the token record held by
 * SharedKeychainStore. Each method takes its arguments from the PluginCall and passes them, with
 * the plugin's Context, to the store's static methods. It answers with a JSObject through resolve,
 * or through reject for a missing argument or a failed write.
 */
package app.renvalor;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Capacitor plugin: Web TS -> native bridge.
 * Token'lari SharedKeychainStore (encrypted pref file) uzerinden yazar/okur/siler.
 */
@CapacitorPlugin(name = "SharedAuthBridge")
public class SharedAuthBridgePlugin extends Plugin {

    @PluginMethod
    public void writeToken(PluginCall call) {
        String idToken = call.getString("idToken");
        if (idToken == null || idToken.isEmpty()) {
            call.reject("idToken zorunlu");
            return;
        }
        // expiresAt arrives as a JavaScript number, so it is read as a Double and truncated toward
        // zero; 1000.9 becomes 1000.
        Double expiresAtSecDouble = call.getDouble("expiresAt");
        if (expiresAtSecDouble == null) {
            call.reject("expiresAt zorunlu (unix epoch seconds)");
            return;
        }
        long expiresAtSec = expiresAtSecDouble.longValue();
        String userId = call.getString("userId");

        String refreshToken = call.getString("refreshToken");
        String apiKey = call.getString("apiKey");

        // An empty or missing userId, refreshToken or apiKey makes the store remove that key, so
        // each write replaces the whole record rather than merging with it.
        boolean ok = SharedKeychainStore.write(getContext(), idToken, expiresAtSec, userId, refreshToken, apiKey);
        if (!ok) {
            call.reject("Encrypted store yazma başarısız");
            return;
        }
        JSObject ret = new JSObject();
        ret.put("success", true);
        call.resolve(ret);
    }

    @PluginMethod
    public void clearToken(PluginCall call) {
        // A failed clear still resolves, so the caller learns of the failure only from success
        // being false.
        boolean ok = SharedKeychainStore.clear(getContext());
        JSObject ret = new JSObject();
        ret.put("success", ok);
        call.resolve(ret);
    }

    @PluginMethod
    public void readToken(PluginCall call) {
        SharedKeychainStore.StoredToken t = SharedKeychainStore.read(getContext());
        JSObject ret = new JSObject();
        // When there is no stored token or the store cannot be opened, this resolves an empty
        // object rather than rejecting, so callers must test for idToken.
        if (t == null) {
            call.resolve(ret);
            return;
        }
        // refreshToken and apiKey are not returned here; the result holds only idToken, expiresAt
        // as a double, userId when present, and the computed isExpired flag.
        ret.put("idToken", t.idToken);
        ret.put("expiresAt", (double) t.expiresAtSec);
        if (t.userId != null) ret.put("userId", t.userId);
        ret.put("isExpired", t.isExpired());
        call.resolve(ret);
    }
}
