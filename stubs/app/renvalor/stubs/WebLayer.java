package app.renvalor.stubs;

import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web layer, which is not in this repository: posts a plugin message to Capacitor's
 * MessageHandler (the androidBridge JavaScript interface) as the web layer does, and returns the reply,
 * the window.Capacitor.fromNative(...) JavaScript that the bridge evaluates in the WebView.
 */
public final class WebLayer {

    private final Bridge bridge;

    public WebLayer(Bridge bridge) {
        this.bridge = bridge;
    }

    public String post(String message) throws InterruptedException {
        ShadowWebView webView = shadowOf(bridge.getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message);
        // Plugin calls run in order on Capacitor's own thread: once this marker has run, so has the call.
        CountDownLatch done = new CountDownLatch(1);
        bridge.execute(done::countDown);
        if (!done.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("no reply to " + message);
        ShadowLooper.idleMainLooper();
        return webView.getLastEvaluatedJavascript();
    }
}
