/*
 * Drives the SharedAuthBridge plugin through MainActivity's Capacitor bridge the way page script
 * would, posting raw message JSON and parsing the JavaScript reply. Each test opens a fresh
 * activity and checks that writeToken, readToken and clearToken agree: a valid write reads back
 * without the refresh token or API key, a write missing idToken or expiresAt stores nothing, and
 * clearing leaves readToken with an empty object.
 */
package app.renvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.renvalor.stubs.WebLayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedAuthBridgeTest {

    private WebLayer web;

    @Before
    public void openApp() {
        web = new WebLayer(Robolectric.buildActivity(MainActivity.class).setup().get().getBridge());
    }

    /** Posts a SharedAuthBridge call as the web layer does and returns the parsed reply. */
    private JSONObject call(String method, String options) throws Exception {
        // options is spliced in as raw JSON text, so callers must pass a valid object literal such
        // as "{}".
        String reply = web.post("{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"SharedAuthBridge\","
                + "\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        String prefix = "window.Capacitor.fromNative(";
        assertTrue(reply, reply.startsWith(prefix));
        // Cuts the prefix and the closing parenthesis to leave the JSON argument of fromNative.
        return new JSONObject(reply.substring(prefix.length(), reply.length() - 1));
    }

    @Test
    public void writeThenReadGivesTokenWithoutSecrets() throws Exception {
        JSONObject written = call("writeToken", "{\"idToken\":\"tok-1\",\"expiresAt\":2000000000,"
                + "\"userId\":\"u1\",\"refreshToken\":\"r1\",\"apiKey\":\"k1\"}");
        assertTrue(written.getJSONObject("data").getBoolean("success"));

        JSONObject data = call("readToken", "{}").getJSONObject("data");
        assertEquals("tok-1", data.getString("idToken"));
        assertEquals(2000000000L, data.getLong("expiresAt"));
        assertEquals("u1", data.getString("userId"));
        // expiresAt is in epoch seconds, and 2000000000 lies after the current time, so the token
        // reads as not expired.
        assertFalse(data.getBoolean("isExpired"));
        assertFalse(data.has("refreshToken"));
        assertFalse(data.has("apiKey"));
    }

    @Test
    public void writeWithoutIdTokenOrExpiresAtIsRejected() throws Exception {
        JSONObject noIdToken = call("writeToken", "{\"expiresAt\":2000000000}");
        assertFalse(noIdToken.getBoolean("success"));
        assertEquals("idToken zorunlu", noIdToken.getJSONObject("error").getString("message"));

        JSONObject noExpiry = call("writeToken", "{\"idToken\":\"tok-1\"}");
        assertFalse(noExpiry.getBoolean("success"));
        // An empty data object means the rejected writes left nothing stored.
        assertEquals(0, call("readToken", "{}").getJSONObject("data").length());
    }

    @Test
    public void clearThenReadGivesEmptyObject() throws Exception {
        call("writeToken", "{\"idToken\":\"tok-1\",\"expiresAt\":2000000000}");
        assertTrue(call("clearToken", "{}").getJSONObject("data").getBoolean("success"));
        assertEquals(0, call("readToken", "{}").getJSONObject("data").length());
    }
}
