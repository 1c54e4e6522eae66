package app.renvalor.stubs;

import static org.robolectric.Shadows.shadowOf;

import app.renvalor.MainActivity;

import com.getcapacitor.Bridge;

import java.lang.reflect.Field;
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
 * web layer: it posts each plugin message in order and prints the reply.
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
    }
}
