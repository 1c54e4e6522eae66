/*
 * Takes text shared from another app, translates it between Turkish and English, shows the words
 * of its English side as selectable chips and saves the chosen words through ShareApiClient.
 * onCreate splits off the first URL, reads the stored sign-in token, builds the screen and starts
 * the translation. Chips load at once for English text but only after the translation for Turkish
 * text. Network answers arrive through callbacks and are moved onto the UI thread before any view
 * is touched. A login-required answer from any call disables saving and shows a sign-in button
 * that opens MainActivity.
 */
package app.renvalor.share;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.renvalor.BuildConfig;
import app.renvalor.MainActivity;
import app.renvalor.SharedKeychainStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Share sheet for shared text: translates it, offers the English text's words as chips and saves the
 * chosen ones to the backend.
 */
public class ShareActivity extends AppCompatActivity {

    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private ShareApiClient api;
    private String text;
    private String sourceUrl;
    private String lang;
    /**
     * Null until the translation succeeds; loadChips and save pass it to ShareLanguage as it
     * stands, so a save made without a translation passes null here.
     */
    private String translated;
    /**
     * Null when nothing is stored or the stored token is expired; every request then goes out with
     * a null token.
     */
    private String token;
    /** One key per shared text, so a retried save is not stored twice. */
    private final String idempotencyKey = UUID.randomUUID().toString();

    private TextView englishPane;
    private TextView turkishPane;
    private LinearLayout chips;
    private GradientButton save;
    private TextView status;
    private GradientButton login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A renvalor.api.base system property, when set, replaces the build-time base;
        // ShareActivityTest sets it to reach its local server, and it is read only once, here.
        api = new ShareApiClient(System.getProperty("renvalor.api.base", BuildConfig.RENVALOR_API_BASE));

        String shared = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        shared = shared == null ? "" : shared;
        Matcher url = URL.matcher(shared);
        sourceUrl = url.find() ? url.group() : null;
        // String.replace drops every copy of that URL, not just the first, and trim removes the
        // space it leaves, giving "Kedi büyük bir kitap okur" in the example above.
        text = (sourceUrl == null ? shared : shared.replace(sourceUrl, "")).trim();

        SharedKeychainStore.StoredToken stored = SharedKeychainStore.read(this);
        token = stored == null || stored.isExpired() ? null : stored.idToken;

        // Must come before showPanes and any callback, since they write into the views made here.
        buildViews();
        lang = ShareLanguage.detect(text);
        showPanes("Çevriliyor…");
        api.fetchTranslation(text, lang, ShareLanguage.translationTarget(lang), token,
                new ShareApiClient.TranslationCallback() {
                    @Override public void onTranslated(String translatedText) {
                        runOnUiThread(() -> {
                            translated = translatedText;
                            showPanes(translatedText);
                            // Turkish text gets its chips from the English translation, so the
                            // chunk request waits for it; when translation fails, no chips are
                            // requested.
                            if (ShareLanguage.TR.equals(lang)) loadChips();
                        });
                    }

                    @Override public void onFailed(boolean needsLogin) {
                        runOnUiThread(() -> {
                            showPanes("—");
                            if (needsLogin) showLogin();
                            else showStatus("Çeviri alınamadı.", Brand.ERROR);
                        });
                    }
                });
        // English text is its own chunk source, so its chips are requested at once, alongside the
        // translation.
        if (!ShareLanguage.TR.equals(lang)) loadChips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.shutdown();
    }

    private void buildViews() {
        int pad = Brand.dp(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Brand.BG);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        int logoSize = Brand.dp(this, 36);
        header.addView(new RenvalorLogoView(this), new LinearLayout.LayoutParams(logoSize, logoSize));
        TextView title = new TextView(this);
        title.setText("Renvalor");
        title.setTextSize(18f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Brand.TEXT);
        title.setPadding(Brand.dp(this, 10), 0, 0, 0);
        header.addView(title);
        root.addView(header);

        // Views are stacked in the order they are added: header, English pane, Turkish pane, chip
        // row, save, status, sign-in button.
        englishPane = pane(root);
        turkishPane = pane(root);

        chips = new LinearLayout(this);
        HorizontalScrollView chipRow = new HorizontalScrollView(this);
        chipRow.addView(chips);
        root.addView(chipRow, spaced());

        save = new GradientButton(this);
        save.setText("Kaydet");
        save.setEnabled(false);
        save.setOnClickListener(v -> save());
        root.addView(save, spaced());

        status = new TextView(this);
        status.setTextColor(Brand.TEXT_SOFT);
        root.addView(status, spaced());

        login = new GradientButton(this);
        login.setText("Giriş yap");
        login.setVisibility(View.GONE);
        login.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        root.addView(login, spaced());

        setContentView(root);
    }

    private TextView pane(LinearLayout root) {
        TextView pane = new TextView(this);
        pane.setBackground(Brand.softPane(this));
        int pad = Brand.dp(this, 12);
        pane.setPadding(pad, pad, pad, pad);
        pane.setTextColor(Brand.TEXT);
        root.addView(pane, spaced());
        return pane;
    }

    private LinearLayout.LayoutParams spaced() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Brand.dp(this, 12);
        return lp;
    }

    /**
     * ShareLanguage places the original text and this value by language, so a placeholder such as
     * "Çevriliyor…" lands in the pane of the target language.
     */
    private void showPanes(String translation) {
        englishPane.setText("English: " + ShareLanguage.englishPane(lang, text, translation));
        turkishPane.setText("Türkçe: " + ShareLanguage.turkishPane(lang, text, translation));
    }

    private void loadChips() {
        api.fetchChunks(ShareLanguage.chunkSource(lang, text, translated), token,
                result -> runOnUiThread(() -> showChips(result)));
    }

    private void showChips(ShareApiClient.ChipsResult result) {
        if (result.status == ShareApiClient.ChipsStatus.LOGIN_REQUIRED) {
            showLogin();
            return;
        }
        if (result.status == ShareApiClient.ChipsStatus.FAILED) {
            showStatus("Kelimeler alınamadı.", Brand.ERROR);
            return;
        }
        // An empty list only sets the notice; the loop then adds nothing and saving stays
        // disabled.
        if (result.words.isEmpty()) showStatus("Kaydedilecek kelime bulunamadı.", Brand.TEXT_MUTE);
        for (String word : result.words) {
            ChipView chip = new ChipView(this, word);
            chip.setOnClickListener(v -> {
                chip.setChipSelected(!chip.isChipSelected());
                // Enabled state is recomputed from all chips, so it turns off again once the last
                // selected chip is cleared.
                save.setEnabled(!selectedWords().isEmpty());
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = Brand.dp(this, 8);
            chips.addView(chip, lp);
        }
    }

    /**
     * Casts each child, so the chip row must hold only ChipView children; words come in chip
     * order, which is the order the server returned them.
     */
    private List<String> selectedWords() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            ChipView chip = (ChipView) chips.getChildAt(i);
            if (chip.isChipSelected()) words.add(chip.getLabel());
        }
        return words;
    }

    private void save() {
        // Stays disabled while the request runs; only a FAILED answer or a later chip tap enables
        // it again.
        save.setEnabled(false);
        showStatus("Kaydediliyor…", Brand.TEXT_SOFT);
        // Every attempt from this sheet sends the same idempotencyKey, including a retry after
        // FAILED.
        api.batchSave(selectedWords(), ShareLanguage.batchSentence(lang, text, translated), sourceUrl,
                idempotencyKey, token, result -> runOnUiThread(() -> showSaved(result)));
    }

    private void showSaved(ShareApiClient.BatchResult result) {
        if (result.status == ShareApiClient.BatchStatus.LOGIN_REQUIRED) {
            showLogin();
            return;
        }
        if (result.status == ShareApiClient.BatchStatus.FAILED) {
            showStatus("Kaydedilemedi, tekrar deneyin.", Brand.ERROR);
            save.setEnabled(true);
            return;
        }
        // Only items with status "error" count as failed; any other status counts as saved. Three
        // items with one error give "2 kelime kaydedildi. Kaydedilemeyen: …" in the warning
        // colour.
        List<String> failed = new ArrayList<>();
        for (ShareApiClient.BatchItem item : result.items) {
            if ("error".equals(item.status)) failed.add(item.originalText);
        }
        String saved = (result.items.size() - failed.size()) + " kelime kaydedildi.";
        if (failed.isEmpty()) showStatus(saved, Brand.SUCCESS);
        else showStatus(saved + " Kaydedilemeyen: " + String.join(", ", failed), Brand.WARNING);
    }

    private void showLogin() {
        showStatus("Kelimeleri kaydetmek için Renvalor'a giriş yapın.", Brand.WARNING);
        // Saving stays off until a chip is tapped again, and the sign-in button is not hidden
        // again on this sheet.
        save.setEnabled(false);
        login.setVisibility(View.VISIBLE);
    }

    private void showStatus(String message, int color) {
        status.setText(message);
        status.setTextColor(color);
    }
}
