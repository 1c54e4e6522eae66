/*
 * Persists one auth token record in an encrypted preferences file and rebuilds it as an immutable
 * StoredToken. Every public operation reopens the file through open(), which builds an AES256-GCM
 * master key and wraps the file with EncryptedSharedPreferences. If that setup throws, write and
 * clear return false and read returns null. Writes commit synchronously, so their result tells
 * whether the record reached storage, and expiry checks subtract a fixed margin so tokens count as
 * stale slightly early.
 */
package app.renvalor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Renvalor shared encrypted store için Android implementasyonu.
 *
 * Pref file-name: "group.app.renvalor.shared".
 *
 * Encryption: AndroidX Security EncryptedSharedPreferences (AES256_GCM master
 * key scheme + AES256_SIV pref key / AES256_GCM pref value encryption).
 *
 * KEYS:
 *   - idToken: ID token
 *   - expiresAt: unix epoch seconds (number)
 *   - userId: opsiyonel
 *   - refreshToken: opsiyonel
 *   - apiKey: opsiyonel
 */
public final class SharedKeychainStore {

    private static final String TAG = "SharedKeychainStore";
    private static final String PREF_FILE = "group.app.renvalor.shared";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_EXPIRES_AT = "expiresAt";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_API_KEY = "apiKey";
    // Expiry safety margin — token bitmeden 60s önce expired say
    private static final long EXPIRY_SAFETY_MARGIN_SEC = 60L;

    private SharedKeychainStore() {}

    /**
     * Uses the application context so the key and file are not tied to a short-lived Activity; any
     * exception from key creation or file opening is logged and turned into null, which each
     * caller checks.
     */
    private static SharedPreferences open(Context ctx) {
        try {
            MasterKey masterKey = new MasterKey.Builder(ctx.getApplicationContext())
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
            return EncryptedSharedPreferences.create(
                ctx.getApplicationContext(),
                PREF_FILE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception ex) {
            Log.w(TAG, "EncryptedSharedPreferences init failed", ex);
            return null;
        }
    }

    /** refreshToken/apiKey olmadan yazar; bu key'ler temizlenir. */
    public static boolean write(Context ctx, String idToken, long expiresAtSec, String userId) {
        return write(ctx, idToken, expiresAtSec, userId, null, null);
    }

    public static boolean write(Context ctx, String idToken, long expiresAtSec, String userId, String refreshToken, String apiKey) {
        // A null or empty idToken is rejected before the file is touched, so write never stores an
        // empty idToken.
        if (idToken == null || idToken.isEmpty()) return false;
        SharedPreferences prefs = open(ctx);
        if (prefs == null) return false;
        SharedPreferences.Editor ed = prefs.edit()
            .putString(KEY_ID_TOKEN, idToken)
            .putLong(KEY_EXPIRES_AT, expiresAtSec);
        // Each optional field is either set or removed within the same edit, so no value from an
        // earlier write survives alongside a new token.
        if (userId != null && !userId.isEmpty()) ed.putString(KEY_USER_ID, userId);
        else ed.remove(KEY_USER_ID);
        // Null/empty gelirse key'i temizle, eski değer kalmasın.
        if (refreshToken != null && !refreshToken.isEmpty()) ed.putString(KEY_REFRESH_TOKEN, refreshToken);
        else ed.remove(KEY_REFRESH_TOKEN);
        if (apiKey != null && !apiKey.isEmpty()) ed.putString(KEY_API_KEY, apiKey);
        else ed.remove(KEY_API_KEY);
        // commit() blocks until the write finishes and returns whether it succeeded, which the
        // plugin reports to the web layer.
        return ed.commit();
    }

    public static StoredToken read(Context ctx) {
        SharedPreferences prefs = open(ctx);
        if (prefs == null) return null;
        String idToken = prefs.getString(KEY_ID_TOKEN, null);
        // A missing or empty idToken means no record, and the other keys are ignored even if they
        // are present.
        if (idToken == null || idToken.isEmpty()) return null;
        // A missing expiresAt yields 0, which isExpired treats as already expired.
        long expiresAtSec = prefs.getLong(KEY_EXPIRES_AT, 0L);
        String userId = prefs.getString(KEY_USER_ID, null);
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);
        String apiKey = prefs.getString(KEY_API_KEY, null);
        return new StoredToken(idToken, expiresAtSec, userId, refreshToken, apiKey);
    }

    public static boolean clear(Context ctx) {
        SharedPreferences prefs = open(ctx);
        if (prefs == null) return false;
        // This removes every key in the file, not just the five token keys.
        return prefs.edit().clear().commit();
    }

    /**
     * Holds a snapshot of one read; its fields are final, and userId, refreshToken and apiKey may
     * be null.
     */
    public static final class StoredToken {
        public final String idToken;
        public final long expiresAtSec;
        public final String userId;
        /** Null olabilir. */
        public final String refreshToken;
        /** Null olabilir. */
        public final String apiKey;

        StoredToken(String idToken, long expiresAtSec, String userId, String refreshToken, String apiKey) {
            this.idToken = idToken;
            this.expiresAtSec = expiresAtSec;
            this.userId = userId;
            this.refreshToken = refreshToken;
            this.apiKey = apiKey;
        }

        public boolean isExpired() {
            long nowSec = System.currentTimeMillis() / 1000L;
            // The token counts as expired once now reaches expiresAt minus 60 seconds; with
            // expiresAt 1000 it is expired from second 940 on.
            return nowSec >= (expiresAtSec - EXPIRY_SAFETY_MARGIN_SEC);
        }
    }
}
