package app.renvalor.share;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The share-intent HTTP client for three backend endpoints:
 *
 * <ul>
 *   <li>{@code POST /api/v1/sentence/chunk}: up to
 *       {@link #MAX_CHIPS} chips from a sentence.</li>
 *   <li>{@code POST /api/v1/translate}: free-text translation
 *       between the given source and target languages.</li>
 *   <li>{@code POST /api/v1/words/batch}: batch save with an
 *       optional idempotency key.</li>
 * </ul>
 *
 * <p>An absent/empty token yields {@link ChipsStatus#LOGIN_REQUIRED}
 * (or a {@code needsLogin=true} callback) without a network round trip.
 *
 * <p>All network work runs on a cached thread pool ({@link #io});
 * callbacks are delivered from that pool's threads, and the caller is
 * responsible for posting back to the UI thread if it needs to touch
 * views.
 */
public final class ShareApiClient {

    private static final String TAG = "ShareApiClient";

    private static final int DEFAULT_TIMEOUT_MS = 15_000;
    /** The chunk endpoint gets a longer timeout than the other two. */
    private static final int CHUNK_TIMEOUT_MS = 20_000;
    private static final int MAX_CHIPS = 20;

    private final String apiBase;
    /**
     * Each request runs as its own task, so requests can run in parallel and callbacks can arrive
     * in any order.
     */
    private final ExecutorService io = Executors.newCachedThreadPool();

    public ShareApiClient(String apiBase) {
        this.apiBase = apiBase.endsWith("/")
                ? apiBase.substring(0, apiBase.length() - 1)
                : apiBase;
    }

    /**
     * Queued and interrupted requests may never call back, and a fetch submitted after this is
     * rejected and throws on the caller's thread.
     */
    public void shutdown() {
        io.shutdownNow();
    }

    // ---------------------------------------------------------------
    // Chunks.
    // ---------------------------------------------------------------

    public enum ChipsStatus {
        /** Success (or a clean, empty result) — {@link ChipsResult#words}
         *  may still be empty if the sentence has no word-bearing
         *  chunks. */
        OK,
        LOGIN_REQUIRED,
        /** Everything else — error/timeout/non-200/parse failure. */
        FAILED
    }

    public static final class ChipsResult {
        public final ChipsStatus status;
        /** De-duplicated, capped at {@link #MAX_CHIPS}, in server
         *  order. Null unless status is OK. */
        public final List<String> words;

        ChipsResult(ChipsStatus status, List<String> words) {
            this.status = status;
            this.words = words;
        }
    }

    public interface ChipsCallback {
        /** Called exactly once per request. */
        void onResult(ChipsResult result);
    }

    public void fetchChunks(String sentence, String token, ChipsCallback callback) {
        io.submit(() -> {
            // An empty or blank sentence is answered before the token check, so it gives OK with
            // no chips rather than LOGIN_REQUIRED.
            String trimmed = sentence == null ? "" : sentence.trim();
            if (trimmed.isEmpty()) {
                callback.onResult(new ChipsResult(ChipsStatus.OK, new ArrayList<>()));
                return;
            }
            if (token == null || token.isEmpty()) {
                callback.onResult(new ChipsResult(ChipsStatus.LOGIN_REQUIRED, null));
                return;
            }
            // Long selections are clipped to 512 characters before sending.
            String clipped = trimmed.length() > 512 ? trimmed.substring(0, 512) : trimmed;

            try {
                JSONObject body = new JSONObject();
                body.put("sentence", clipped);
                Response response = post("/api/v1/sentence/chunk", body, token, CHUNK_TIMEOUT_MS);
                // 401 is checked before the generic non-200 branch so an expired token maps to
                // LOGIN_REQUIRED rather than FAILED.
                if (response.code == 401) {
                    callback.onResult(new ChipsResult(ChipsStatus.LOGIN_REQUIRED, null));
                    return;
                }
                // Error bodies read for codes of 400 and above are discarded here; only the code
                // matters.
                if (response.code != 200 || response.body == null) {
                    callback.onResult(new ChipsResult(ChipsStatus.FAILED, null));
                    return;
                }
                // Malformed JSON throws and ends in the catch below as FAILED.
                JSONObject json = new JSONObject(response.body);
                JSONArray chunks = json.optJSONArray("chunks");
                if (chunks == null) {
                    // A missing "chunks" array is treated like an empty
                    // result set, not a failure.
                    callback.onResult(new ChipsResult(ChipsStatus.OK, new ArrayList<>()));
                    return;
                }
                callback.onResult(new ChipsResult(ChipsStatus.OK, parseChunks(chunks)));
            } catch (Exception e) {
                Log.w(TAG, "fetchChunks failed", e);
                callback.onResult(new ChipsResult(ChipsStatus.FAILED, null));
            }
        });
    }

    /** Keeps chunks that contain a letter, skipping articles and
     *  case-insensitive duplicates; each is clipped to 64 characters
     *  and the list stops at {@link #MAX_CHIPS}. */
    private static List<String> parseChunks(JSONArray chunks) {
        // Matched against the whole lowercased chunk, so "The" is dropped but "the cat" is kept.
        Set<String> excluded = new HashSet<>();
        excluded.add("a");
        excluded.add("an");
        excluded.add("the");

        Set<String> seen = new HashSet<>();
        List<String> accepted = new ArrayList<>();

        for (int i = 0; i < chunks.length(); i++) {
            JSONObject item = chunks.optJSONObject(i);
            if (item == null) continue;
            String text = item.optString("text", "").trim();
            if (text.isEmpty()) continue;

            // Must contain at least one alphabetic character.
            boolean hasLetter = false;
            // Walks by code point so letters outside the Basic Multilingual Plane are recognised.
            for (int c = 0, n = text.length(); c < n; ) {
                int cp = text.codePointAt(c);
                if (Character.isLetter(cp)) {
                    hasLetter = true;
                    break;
                }
                c += Character.charCount(cp);
            }
            if (!hasLetter) continue;

            String lowered = text.toLowerCase();
            // Duplicates are keyed on the full lowercased text, not the 64-character display form,
            // and the first occurrence's casing is kept.
            if (excluded.contains(lowered) || seen.contains(lowered)) continue;
            seen.add(lowered);
            String display = text.length() > 64 ? text.substring(0, 64) : text;
            accepted.add(display);
            // Checked after adding, so the list never exceeds MAX_CHIPS.
            if (accepted.size() >= MAX_CHIPS) break;
        }
        return accepted;
    }

    // ---------------------------------------------------------------
    // Translate.
    // ---------------------------------------------------------------

    public interface TranslationCallback {
        void onTranslated(String translatedText);

        /** {@code needsLogin} is true when the token is missing or the
         *  backend answered 401. */
        void onFailed(boolean needsLogin);
    }

    public void fetchTranslation(
            String text,
            String sourceLang,
            String targetLang,
            String token,
            TranslationCallback callback
    ) {
        io.submit(() -> {
            // Unlike fetchChunks, the text is not trimmed, so whitespace-only text is still sent.
            if (text == null || text.isEmpty()) {
                callback.onFailed(false);
                return;
            }
            if (token == null || token.isEmpty()) {
                callback.onFailed(true);
                return;
            }
            try {
                JSONObject body = new JSONObject();
                body.put("text", text);
                body.put("source_lang", sourceLang);
                body.put("target_lang", targetLang);
                Response response = post("/api/v1/translate", body, token, DEFAULT_TIMEOUT_MS);
                if (response.code == 401) {
                    callback.onFailed(true);
                    return;
                }
                if (response.code != 200 || response.body == null) {
                    callback.onFailed(false);
                    return;
                }
                JSONObject json = new JSONObject(response.body);
                // A 200 without a non-empty "text" field counts as an ordinary failure, not a
                // login problem.
                String translated = json.optString("text", "");
                if (translated.isEmpty()) {
                    callback.onFailed(false);
                } else {
                    callback.onTranslated(translated);
                }
            } catch (Exception e) {
                Log.w(TAG, "fetchTranslation failed", e);
                callback.onFailed(false);
            }
        });
    }

    // ---------------------------------------------------------------
    // Batch save.
    // ---------------------------------------------------------------

    public enum BatchStatus { OK, LOGIN_REQUIRED, FAILED }

    public static final class BatchResult {
        public final BatchStatus status;
        /** Per-word outcomes as returned by the backend. Null for
         *  FAILED/LOGIN_REQUIRED. */
        public final List<BatchItem> items;
        public final int httpCode;

        BatchResult(BatchStatus status, List<BatchItem> items, int httpCode) {
            this.status = status;
            this.items = items;
            this.httpCode = httpCode;
        }
    }

    public static final class BatchItem {
        public final String originalText;
        /** Defaults to "error" when the backend omits it. */
        public final String status;
        public final String wordId;
        public final String errorMessage;

        BatchItem(String originalText, String status, String wordId, String errorMessage) {
            this.originalText = originalText;
            this.status = status;
            this.wordId = wordId;
            this.errorMessage = errorMessage;
        }
    }

    public interface BatchCallback {
        void onResult(BatchResult result);
    }

    public void batchSave(
            List<String> words,
            String sourceSentence,
            String sourceUrl,
            String idempotencyKey,
            String token,
            BatchCallback callback
    ) {
        io.submit(() -> {
            // httpCode is 0 when no request was made, -1 when an exception ended the call, and
            // otherwise the HTTP status.
            if (token == null || token.isEmpty()) {
                callback.onResult(new BatchResult(BatchStatus.LOGIN_REQUIRED, null, 0));
                return;
            }
            try {
                JSONArray items = new JSONArray();
                // A null word list throws here and is reported as FAILED with httpCode -1; an
                // empty list sends an empty "items" array.
                for (String word : words) {
                    JSONObject entry = new JSONObject();
                    entry.put("original_text", word);
                    items.put(entry);
                }

                JSONObject body = new JSONObject();
                body.put("items", items);
                // source_sentence is clipped to 1024 characters.
                String clippedSentence = sourceSentence == null
                        ? ""
                        : (sourceSentence.length() > 1024
                                ? sourceSentence.substring(0, 1024)
                                : sourceSentence);
                body.put("source_sentence", clippedSentence);
                // An empty URL is left out of the body entirely rather than sent as "".
                if (sourceUrl != null && !sourceUrl.isEmpty()) {
                    body.put("source_url", sourceUrl);
                }
                body.put("source_type", "share_sheet");

                // With a null idempotency key, the header is omitted.
                Response response = post(
                        "/api/v1/words/batch",
                        body,
                        token,
                        DEFAULT_TIMEOUT_MS,
                        idempotencyKey
                );
                if (response.code == 401) {
                    callback.onResult(new BatchResult(BatchStatus.LOGIN_REQUIRED, null, 401));
                    return;
                }
                if (response.code != 200 || response.body == null) {
                    callback.onResult(new BatchResult(BatchStatus.FAILED, null, response.code));
                    return;
                }

                JSONObject json = new JSONObject(response.body);
                JSONArray itemsArray = json.optJSONArray("items");
                List<BatchItem> parsed = new ArrayList<>();
                // A 200 without an "items" array is still OK, with an empty list; non-object
                // entries are skipped.
                if (itemsArray != null) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject obj = itemsArray.optJSONObject(i);
                        if (obj == null) continue;
                        parsed.add(new BatchItem(
                                obj.optString("original_text", ""),
                                obj.optString("status", "error"),
                                obj.optString("word_id", null),
                                obj.optString("error_message", null)
                        ));
                    }
                }
                // Only reachable when response.code is 200.
                callback.onResult(new BatchResult(BatchStatus.OK, parsed, 200));
            } catch (Exception e) {
                Log.w(TAG, "batchSave failed", e);
                callback.onResult(new BatchResult(BatchStatus.FAILED, null, -1));
            }
        });
    }

    // ---------------------------------------------------------------
    // Shared HTTP plumbing.
    // ---------------------------------------------------------------

    private static final class Response {
        final int code;
        /** null when the response body couldn't be read at all.
         *  For status codes of 400 and above this carries the error
         *  stream's body when present. */
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private Response post(String path, JSONObject body, String token, int timeoutMs)
            throws Exception {
        return post(path, body, token, timeoutMs, null);
    }

    private Response post(
            String path,
            JSONObject body,
            String token,
            int timeoutMs,
            String idempotencyKey
    ) throws Exception {
        // apiBase has no trailing slash and every path starts with "/", so plain concatenation
        // gives one separator.
        URL url = new URL(apiBase + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            if (idempotencyKey != null) {
                conn.setRequestProperty("Idempotency-Key", idempotencyKey);
            }
            // Must be set before getOutputStream() for the POST body to be written.
            conn.setDoOutput(true);
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            // Closing the stream finishes the body before getResponseCode() waits for the reply.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(payload);
            }

            // Connection failures and timeouts throw from here and reach the callers' catch
            // blocks, which report FAILED.
            int code = conn.getResponseCode();
            String responseBody = readBody(conn, code);
            return new Response(code, responseBody);
        } finally {
            // Runs on every path, and only after readBody has consumed the stream.
            conn.disconnect();
        }
    }

    /** Reads the error stream for status codes of 400 and above, the
     *  input stream otherwise; returns null if neither can be read. */
    private static String readBody(HttpURLConnection conn, int code) {
        // getErrorStream() can return null when an error has no body; the reader then throws, and
        // this returns null.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(code >= 400 ? conn.getErrorStream() : conn.getInputStream(),
                        StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks; parsed JSON is unchanged, since raw line breaks in JSON
            // can only fall between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
