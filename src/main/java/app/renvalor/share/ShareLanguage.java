package app.renvalor.share;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Language heuristics for the share sheet: a Turkish diacritic check
 * plus a word-list score as fallback; translation runs English→Turkish
 * or Turkish→English; and helpers deciding which of the original and
 * translated texts is the English one and which the Turkish one.
 */
public final class ShareLanguage {

    public static final String TR = "tr";
    public static final String EN = "en";

    private ShareLanguage() {}

    /**
     * Turkish-specific diacritics force {@link #TR} immediately;
     * failing that, two word-list scores compare how often common
     * English vs. Turkish markers ("the"/"of" vs. "bir"/"ile") appear
     * as whole tokens (words of five or more letters with a Turkish
     * suffix also count as Turkish), defaulting to {@link #EN} on a
     * tie or when there's too little text to score.
     */
    public static String detect(String text) {
        // Null and empty text default to English.
        if (text == null || text.isEmpty()) return EN;
        // Runs before the length check, so even a one-character Turkish-diacritic string returns
        // TR.
        for (int i = 0; i < text.length(); i++) {
            if (TURKISH_CHARS.indexOf(text.charAt(i)) >= 0) return TR;
        }
        // For example, "hello world" (11 characters, no diacritics) returns EN without scoring.
        if (text.length() < MIN_LENGTH_FOR_SCORING) return EN;

        // Locale.ROOT keeps "I" lowercasing to "i"; any character outside a-z, including digits,
        // splits tokens, so the markers use ASCII spellings like "icin".
        String[] tokens = text.toLowerCase(Locale.ROOT).split("[^a-z]+");
        int enScore = 0;
        int trScore = 0;
        for (String token : tokens) {
            // split gives a leading empty token when the text starts with a separator.
            if (token.isEmpty()) continue;
            if (ENGLISH_MARKERS.contains(token)) enScore++;
            // The suffix test can score English words too: "garden" ends in "den" and counts as
            // Turkish.
            if (TURKISH_MARKERS.contains(token) || (token.length() >= 5 && hasTurkishSuffix(token))) {
                trScore++;
            }
        }
        // Ties go to English: one "the" and one "bir" gives 1 to 1 and returns EN.
        return trScore > enScore ? TR : EN;
    }

    /** @return {@link #EN} when {@code lang} is Turkish, else {@link #TR}. */
    public static String translationTarget(String lang) {
        // Anything other than exactly "tr", including null or "TR", targets Turkish.
        return TR.equals(lang) ? EN : TR;
    }

    public static String englishPane(String lang, String originalText, String translatedText) {
        return TR.equals(lang) ? translatedText : originalText;
    }

    public static String turkishPane(String lang, String originalText, String translatedText) {
        return TR.equals(lang) ? originalText : translatedText;
    }

    /** Which text chunks are drawn from: the English translation when
     *  the share is Turkish, else the original English text. */
    public static String chunkSource(String lang, String originalText, String translatedText) {
        return englishPane(lang, originalText, translatedText);
    }

    /** Like {@link #chunkSource} but falling back to the original
     *  text when that source is null or empty. */
    public static String batchSentence(String lang, String originalText, String translatedText) {
        String source = chunkSource(lang, originalText, translatedText);
        // When the translation is still null or empty, the original text is used instead.
        return (source == null || source.isEmpty()) ? originalText : source;
    }

    /**
     * Matched against the raw text before any lowercasing, so every case form to be caught must be
     * listed here.
     */
    private static final String TURKISH_CHARS = "\u011f\u00fc\u015f\u0131\u00f6\u00e7\u011e\u00dc\u015e\u0130\u00d6\u00c7";
    /**
     * Text shorter than this without diacritics is not scored and counts as English.
     */
    private static final int MIN_LENGTH_FOR_SCORING = 20;

    private static final Set<String> TURKISH_MARKERS = new HashSet<>(Arrays.asList(
            "bir", "bu", "su", "ve", "ile", "ama", "veya", "icin", "gibi", "daha",
            "cok", "kadar", "sonra", "once", "var", "yok", "degil", "olarak", "ise",
            "ki", "de", "da", "mi", "ne", "her", "tum", "bazi", "kendi", "onlar",
            "biz", "siz", "ben", "sen", "sey", "zaman", "ancak", "hem", "yine",
            "diye", "boyle", "soyle", "ozel", "yani"
    ));

    private static final Set<String> ENGLISH_MARKERS = new HashSet<>(Arrays.asList(
            "the", "a", "an", "and", "or", "of", "to", "in", "on", "at", "by", "for",
            "from", "with", "as", "is", "are", "was", "were", "be", "been", "being",
            "that", "this", "these", "those", "it", "its", "have", "has", "had", "not",
            "but", "we", "you", "they", "he", "she", "his", "her", "their", "our",
            "there", "which", "who", "what", "when", "where", "how", "all", "can",
            "will", "would", "could", "should", "do", "does", "did", "about", "into",
            "than", "then", "so", "if"
    ));

    /** Common Turkish suffixes in ASCII spelling, matched against the
     *  end of lowercase tokens. */
    private static final String[] TURKISH_SUFFIXES = {
            "lar", "ler", "dir", "dan", "den", "yor", "mek", "mak",
            "miz", "niz", "lik", "luk", "siz", "ini", "ina", "esi", "isi"
    };

    /**
     * Callers apply this only to tokens of five or more letters, so short words like "dan" on
     * their own never count.
     */
    private static boolean hasTurkishSuffix(String token) {
        for (String suffix : TURKISH_SUFFIXES) {
            if (token.endsWith(suffix)) return true;
        }
        return false;
    }
}
