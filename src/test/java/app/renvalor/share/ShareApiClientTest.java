/*
 * Exercises ShareApiClient against the stub Backend, which accepts only "tok-1", turning each
 * callback into a CompletableFuture that the test waits on for up to ten seconds. The tests pin
 * the client-side filtering of chunks, the mapping of a rejected token to login required on all
 * three calls, and that an empty sentence is answered before any token check.
 */
package app.renvalor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.renvalor.stubs.Backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareApiClientTest {

    private final Backend backend = new Backend(Collections.singleton("tok-1"));
    /**
     * The base URL is given with a trailing slash. JUnit builds a new instance per test, so each
     * test gets its own server and client; the constructor declares Exception because Backend's
     * does.
     */
    private final ShareApiClient client = new ShareApiClient(backend.url() + "/");

    public ShareApiClientTest() throws Exception {}

    @After
    public void stop() {
        client.shutdown();
        backend.stop();
    }

    private ShareApiClient.ChipsResult chunks(String sentence, String token) throws Exception {
        CompletableFuture<ShareApiClient.ChipsResult> result = new CompletableFuture<>();
        client.fetchChunks(sentence, token, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void chunksDropArticlesDuplicatesAndLetterlessAndStopAtTwenty() throws Exception {
        // The stub returns each word stripped of punctuation; the client drops "The", "the", "a",
        // "an", the repeats "CAT" and "cat" and the letterless "42", keeping cat, and, dogs in
        // first-seen order.
        ShareApiClient.ChipsResult result = chunks("The cat, the CAT and 42 dogs: a an the cat!", "tok-1");
        assertEquals(ShareApiClient.ChipsStatus.OK, result.status);
        assertEquals(Arrays.asList("cat", "and", "dogs"), result.words);

        StringBuilder many = new StringBuilder();
        for (char c = 'a'; c <= 'z'; c++) many.append("w").append(c).append(' ');
        // Twenty-six words, wa to wz, go in and twenty come back.
        assertEquals(20, chunks(many.toString(), "tok-1").words.size());
    }

    @Test
    public void unknownTokenGetsLoginRequiredFromEveryEndpoint() throws Exception {
        ShareApiClient.ChipsResult chips = chunks("The cat", "stale");
        assertEquals(ShareApiClient.ChipsStatus.LOGIN_REQUIRED, chips.status);
        assertNull(chips.words);

        CompletableFuture<Boolean> needsLogin = new CompletableFuture<>();
        client.fetchTranslation("The cat", "en", "tr", "stale", new ShareApiClient.TranslationCallback() {
            @Override public void onTranslated(String translatedText) { needsLogin.complete(false); }
            @Override public void onFailed(boolean login) { needsLogin.complete(login); }
        });
        assertTrue(needsLogin.get(10, TimeUnit.SECONDS));

        CompletableFuture<ShareApiClient.BatchResult> saved = new CompletableFuture<>();
        client.batchSave(Arrays.asList("cat"), "The cat", null, "key-1", "stale", saved::complete);
        assertEquals(ShareApiClient.BatchStatus.LOGIN_REQUIRED, saved.get(10, TimeUnit.SECONDS).status);
        // The HTTP status of the rejection is kept on the result.
        assertEquals(401, saved.get().httpCode);
    }

    @Test
    public void emptySentenceGivesNoChipsBeforeTheTokenCheck() throws Exception {
        ShareApiClient.ChipsResult result = chunks("   ", null);
        assertEquals(ShareApiClient.ChipsStatus.OK, result.status);
        assertTrue(result.words.isEmpty());
        assertEquals(ShareApiClient.ChipsStatus.LOGIN_REQUIRED, chunks("The cat", null).status);
    }
}
