/*
 * Runs ShareActivity end to end under Robolectric against the stub Backend, reading the screen
 * through Screen. Each test stores a token with SharedKeychainStore, shares text through an
 * ACTION_SEND intent and waits for text to appear. The cases cover English text with translation
 * and chip toggling, Turkish text with a URL saved through the backend, and an expired token that
 * shows only the sign-in prompt.
 */
package app.renvalor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.renvalor.MainActivity;
import app.renvalor.SharedKeychainStore;
import app.renvalor.stubs.Backend;
import app.renvalor.stubs.Screen;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Collections.singleton("tok-1"));
        // ShareActivity reads this property in onCreate, so it must be set before share() runs;
        // @After clears it.
        System.setProperty("renvalor.api.base", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("renvalor.api.base");
        backend.stop();
    }

    private ShareActivity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // setup() takes the activity through create, start and resume, which starts the
        // translation and chunk requests.
        return Robolectric.buildActivity(ShareActivity.class, send).setup().get();
    }

    @Test
    public void sharedEnglishTextGivesTranslationAndChipsThatToggleSave() throws Exception {
        SharedKeychainStore.write(RuntimeEnvironment.getApplication(), "tok-1", 2000000000L, null);
        ShareActivity sheet = share("The cat reads a big book.");
        // The stub translates word by word from its glossary and keeps unknown words, so "The" and
        // "a" pass through unchanged.
        String shown = Screen.await(sheet, "Türkçe: The kedi okur a büyük kitap.");
        shown = Screen.await(sheet, "[ ] book");
        assertTrue(shown, shown.contains("<logo>\n  Renvalor\n  English: The cat reads a big book.\n"));
        // Articles are dropped from the chips, leaving cat, reads, big and book, and Kaydet starts
        // disabled.
        assertTrue(shown, shown.contains("  [ ] cat\n  [ ] reads\n  [ ] big\n  [ ] book\n  (Kaydet, disabled)"));

        Screen.tap(sheet, "cat");
        assertTrue(Screen.describe(sheet).contains("  [x] cat\n"));
        assertTrue(Screen.describe(sheet).contains("(Kaydet)"));
        Screen.tap(sheet, "cat");
        assertTrue(Screen.describe(sheet).contains("(Kaydet, disabled)"));
    }

    @Test
    public void saveKeepsPickedWordsWithSentenceAndUrl() throws Exception {
        SharedKeychainStore.write(RuntimeEnvironment.getApplication(), "tok-1", 2000000000L, null);
        // Turkish text: the URL is cut off, and the English translation "cat big bir book reads"
        // becomes both the chip source and the saved source sentence, with "bir" left as is
        // because the stub glossary lacks it.
        ShareActivity sheet = share("Kedi büyük bir kitap okur https://example.com/p/1");
        Screen.await(sheet, "[ ] book");
        Screen.tap(sheet, "cat");
        Screen.tap(sheet, "book");
        Screen.tap(sheet, "Kaydet");
        Screen.await(sheet, "2 kelime kaydedildi.");

        List<JSONObject> saved = backend.saved("tok-1");
        assertEquals(2, saved.size());
        assertEquals("cat", saved.get(0).getString("original_text"));
        assertEquals("book", saved.get(1).getString("original_text"));
        assertEquals("cat big bir book reads", saved.get(0).getString("source_sentence"));
        // Each saved word carries the URL split off the shared text.
        assertEquals("https://example.com/p/1", saved.get(0).getString("source_url"));
    }

    @Test
    public void expiredTokenGivesSignInPromptThatOpensTheAppAndSendsNothing() throws Exception {
        backend.stop();
        backend = new Backend(Collections.singleton("old"));
        System.setProperty("renvalor.api.base", backend.url());
        // expiresAt 1000 is long past, so the sheet drops the stored token and its requests are
        // answered as needing sign-in.
        SharedKeychainStore.write(RuntimeEnvironment.getApplication(), "old", 1000L, null);
        ShareActivity sheet = share("The cat reads a big book.");
        String shown = Screen.await(sheet, "(Giriş yap)");
        assertTrue(shown, shown.contains("Türkçe: —"));
        // No chip appears, since the chunk request with a null token also ends in login required.
        assertFalse(shown, shown.contains("[ ]"));

        Screen.tap(sheet, "Giriş yap");
        Intent next = shadowOf(sheet).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
