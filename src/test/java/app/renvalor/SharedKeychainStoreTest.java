/*
 * Checks SharedKeychainStore directly against the test application context: a rewrite replaces
 * every optional field, expiry is judged with a sixty-second margin, and the preferences file
 * holds neither values nor key names in plain text.
 */
package app.renvalor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedKeychainStoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void rewriteWithoutOptionalFieldsRemovesThem() {
        assertTrue(SharedKeychainStore.write(ctx, "tok-1", 2000000000L, "u1", "r1", "k1"));
        // The four-argument write with a null userId must clear userId, refreshToken and apiKey
        // left by the six-argument write.
        assertTrue(SharedKeychainStore.write(ctx, "tok-2", 2000000000L, null));
        SharedKeychainStore.StoredToken t = SharedKeychainStore.read(ctx);
        assertNull(t.userId);
        assertNull(t.refreshToken);
        assertNull(t.apiKey);
    }

    @Test
    public void tokenCountsAsExpiredSixtySecondsEarly() {
        long now = System.currentTimeMillis() / 1000L;
        // 59 seconds ahead is inside the margin and 120 is outside it; now is in epoch seconds, as
        // expiresAt is.
        assertTrue(new SharedKeychainStore.StoredToken("t", now + 59, null, null, null).isExpired());
        assertFalse(new SharedKeychainStore.StoredToken("t", now + 120, null, null, null).isExpired());
    }

    @Test
    public void fileOnDiskHoldsNoPlainValue() throws Exception {
        assertTrue(SharedKeychainStore.write(ctx, "secret-id-token", 2000000000L, "user-42", "secret-refresh", null));
        File file = new File(ctx.getDataDir(), "shared_prefs/group.app.renvalor.shared.xml");
        String xml = new String(Files.readAllBytes(file.toPath()));
        assertTrue(xml.contains("<string"));
        // "idToken" is a key name, so keys as well as values must be unreadable in the XML.
        for (String plain : new String[] {"secret-id-token", "user-42", "secret-refresh", "idToken"}) {
            assertFalse(plain, xml.contains(plain));
        }
    }
}
