package app.renvalor.stubs;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowWebView;

import java.security.Security;

/**
 * Stand-in for the phone's setup, which Robolectric lacks: the Application that robolectric.properties
 * names registers the device keystore's stand-in and gives the WebView a package (Capacitor reads its
 * versionName) before the app runs.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }
}
