/*
 * Pins ShareLanguage's rules: Turkish letters decide at once, marker words decide longer text, and
 * ties, short text and null fall back to English. The language also picks which of original and
 * translation fills each pane and which feeds chunking and saving.
 */
package app.renvalor.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShareLanguageTest {

    @Test
    public void diacriticsGiveTurkishEvenInShortText() {
        assertEquals(ShareLanguage.TR, ShareLanguage.detect("ş"));
        // One dotted capital İ is enough to outweigh seven English words.
        assertEquals(ShareLanguage.TR, ShareLanguage.detect("İSTANBUL IS A CITY THAT NEVER SLEEPS"));
    }

    @Test
    public void markerScoresDecideLongerText() {
        assertEquals(ShareLanguage.TR, ShareLanguage.detect("bu kitap ve kalem icin cok guzel"));
        assertEquals(ShareLanguage.TR, ShareLanguage.detect("Arkadaslarimiz okuldan geliyorlar"));
        assertEquals(ShareLanguage.EN, ShareLanguage.detect("The cat is on the table with a book"));
    }

    @Test
    public void tiesAndShortTextGiveEnglish() {
        assertEquals(ShareLanguage.EN, ShareLanguage.detect("the kalem, bir pencil xx"));
        assertEquals(ShareLanguage.EN, ShareLanguage.detect("bu ve ile ama icin"));
        assertEquals(ShareLanguage.EN, ShareLanguage.detect(null));
    }

    @Test
    public void panesAndSourcesFollowTheLanguage() {
        assertEquals(ShareLanguage.EN, ShareLanguage.translationTarget(ShareLanguage.TR));
        assertEquals(ShareLanguage.TR, ShareLanguage.translationTarget(ShareLanguage.EN));
        // For Turkish text the English pane shows the translation and the Turkish pane the
        // original; English text is the reverse.
        assertEquals("cat", ShareLanguage.englishPane("tr", "kedi", "cat"));
        assertEquals("kedi", ShareLanguage.turkishPane("tr", "kedi", "cat"));
        assertEquals("cat", ShareLanguage.englishPane("en", "cat", "kedi"));
        assertEquals("kedi", ShareLanguage.turkishPane("en", "cat", "kedi"));
        assertEquals("cat", ShareLanguage.chunkSource("tr", "kedi", "cat"));
        // With no translation, the Turkish original is used as the sentence.
        assertEquals("kedi", ShareLanguage.batchSentence("tr", "kedi", null));
    }
}
