/*
 * Serves each endpoint through handle, which checks the method before the token, so a non-POST
 * request gets 405 even without a token. It then parses the body as JSON and runs the endpoint
 * while holding the instance lock, and any exception becomes 400 with its message. The same lock
 * guards saved, so tests can read stored words while requests are served.
 */
package app.renvalor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Renvalor backend: an HTTP server on 127.0.0.1 serving the three endpoints that
 * ShareApiClient calls. Chunks are the sentence's words; translation is word by word from a small
 * English–Turkish glossary, unknown words unchanged; saved words are kept per token, and a repeated
 * Idempotency-Key gets the stored answer again. Sign-in is not rebuilt: the valid tokens are its setting,
 * and any other gets 401.
 */
public final class Backend {

    private static final String[][] GLOSSARY = {
        {"cat", "kedi"}, {"dog", "köpek"}, {"book", "kitap"}, {"house", "ev"}, {"water", "su"},
        {"reads", "okur"}, {"drinks", "içer"}, {"big", "büyük"}, {"small", "küçük"}, {"good", "iyi"},
        {"day", "gün"}, {"friend", "arkadaş"}, {"school", "okul"}, {"city", "şehir"}, {"and", "ve"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final Set<String> validTokens;
    private final HttpServer server;
    /** Saved words per token: original_text, word_id, source_sentence, source_url. */
    private final Map<String, List<JSONObject>> words = new HashMap<>();
    private final Map<String, String> answers = new HashMap<>();

    public Backend(Set<String> validTokens) throws IOException {
        this.validTokens = validTokens;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/sentence/chunk", ex -> handle(ex, this::chunk));
        server.createContext("/api/v1/translate", ex -> handle(ex, this::translate));
        server.createContext("/api/v1/words/batch", ex -> handle(ex, body -> batch(ex, body)));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> saved(String token) {
        return new ArrayList<>(words.getOrDefault(token, new ArrayList<>()));
    }

    private interface Endpoint {
        JSONObject answer(JSONObject body) throws Exception;
    }

    private void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
        int code = 200;
        String reply;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                reply = "{\"error\":\"method not allowed\"}";
            } else if (auth == null || !auth.startsWith("Bearer ") || !validTokens.contains(auth.substring(7))) {
                code = 401;
                reply = "{\"error\":\"unauthorized\"}";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    reply = endpoint.answer(new JSONObject(body)).toString();
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject chunk(JSONObject body) throws Exception {
        JSONArray chunks = new JSONArray();
        for (String part : body.getString("sentence").trim().split("\\s+")) {
            String text = part.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "");
            if (!text.isEmpty()) chunks.put(new JSONObject().put("text", text));
        }
        return new JSONObject().put("chunks", chunks);
    }

    private JSONObject translate(JSONObject body) throws Exception {
        boolean toTurkish = "tr".equals(body.getString("target_lang"));
        Matcher word = WORD.matcher(body.getString("text"));
        StringBuilder out = new StringBuilder();
        while (word.find()) {
            String lower = word.group().toLowerCase(new Locale(toTurkish ? "en" : "tr"));
            String found = word.group();
            for (String[] pair : GLOSSARY) {
                if (pair[toTurkish ? 0 : 1].equals(lower)) found = pair[toTurkish ? 1 : 0];
            }
            word.appendReplacement(out, Matcher.quoteReplacement(found));
        }
        word.appendTail(out);
        return new JSONObject().put("text", out.toString());
    }

    private JSONObject batch(HttpExchange ex, JSONObject body) throws Exception {
        String token = ex.getRequestHeaders().getFirst("Authorization").substring(7);
        String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
        String answerKey = token + " " + key;
        if (key != null && answers.containsKey(answerKey)) {
            return new JSONObject(answers.get(answerKey));
        }
        List<JSONObject> kept = words.computeIfAbsent(token, t -> new ArrayList<>());
        JSONArray items = body.getJSONArray("items");
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String text = items.getJSONObject(i).optString("original_text", "").trim();
            JSONObject result = new JSONObject().put("original_text", text);
            JSONObject existing = null;
            for (JSONObject w : kept) {
                if (w.getString("original_text").equalsIgnoreCase(text)) existing = w;
            }
            if (text.isEmpty()) {
                result.put("status", "error").put("error_message", "original_text is empty");
            } else if (existing != null) {
                result.put("status", "exists").put("word_id", existing.getString("word_id"));
            } else {
                JSONObject word = new JSONObject()
                        .put("word_id", "w" + (kept.size() + 1))
                        .put("original_text", text)
                        .put("source_sentence", body.optString("source_sentence"))
                        .put("source_url", body.optString("source_url", null))
                        .put("source_type", body.optString("source_type"));
                kept.add(word);
                result.put("status", "created").put("word_id", word.getString("word_id"));
            }
            results.put(result);
        }
        JSONObject answer = new JSONObject().put("items", results);
        if (key != null) answers.put(answerKey, answer.toString());
        return answer;
    }
}
