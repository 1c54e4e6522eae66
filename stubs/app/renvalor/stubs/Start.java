package app.renvalor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.renvalor.MainActivity;
import app.renvalor.share.ShareActivity;

import com.getcapacitor.Bridge;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, kept out of the normal test run: `mvn test -Dtest=Start` opens MainActivity in
 * Robolectric, the phone's stand-in, and prints what opened. With -Dmessages='[...]' it then plays the
 * web layer: it posts each plugin message in order and prints the reply. With -Dshare='text' it then
 * shares the text to the share sheet against the backend's stand-in (valid tokens: -Dbackend.tokens),
 * taps the chips named in -Dpick and Save, and prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Bridge bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        System.out.println("MainActivity loaded: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
        System.out.println("Plugins: " + new TreeSet<>(((Map<String, ?>) plugins.get(bridge)).keySet()));

        JSONArray messages = new JSONArray(System.getProperty("messages", "[]"));
        WebLayer web = new WebLayer(bridge);
        for (int i = 0; i < messages.length(); i++) {
            System.out.println("web  -> " + messages.get(i));
            System.out.println("web <-  " + web.post(messages.get(i).toString()));
        }

        String share = System.getProperty("share");
        if (share == null) return;
        String[] tokens = System.getProperty("backend.tokens", "").split(",");
        Backend backend = new Backend(new HashSet<>(Arrays.asList(tokens)));
        System.setProperty("renvalor.api.base", backend.url());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        String shown = Screen.settle(sheet);
        System.out.println("Share sheet:\n" + shown);
        String pick = System.getProperty("pick", "");
        if (!pick.isEmpty() && shown.contains("  [ ] ")) {
            for (String word : pick.split(",")) Screen.tap(sheet, word);
            System.out.println("Picked " + pick + ":\n" + Screen.describe(sheet));
            Screen.tap(sheet, "Kaydet");
            System.out.println("Saved:\n" + Screen.settle(sheet));
            for (String token : tokens) System.out.println("Backend keeps for " + token + ": " + backend.saved(token));
        }
        backend.stop();
    }
}
