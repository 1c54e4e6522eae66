/*
 * Shows white text over a rounded brand gradient and fades that background to half opacity while
 * the button is disabled.
 */
package app.renvalor.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatButton;

/** Gradient arka planlı Button; disabled iken yarı saydam. */
public final class GradientButton extends AppCompatButton {
    /**
     * Kept as a field so setEnabled can change its alpha without replacing the background.
     */
    private final GradientDrawable bg;

    public GradientButton(Context ctx) {
        super(ctx);
        setAllCaps(false);
        setTextColor(Color.WHITE);
        setTextSize(15f);
        setIncludeFontPadding(false);
        setGravity(android.view.Gravity.CENTER);
        bg = Brand.gradient(ctx, 10);
        setBackground(bg);
        int hp = Brand.dp(ctx, 14), vp = Brand.dp(ctx, 9);
        setPadding(hp, vp, hp, vp);
        // Both minimum-height setters are zeroed so the height comes only from the padding and the
        // text.
        setMinHeight(0);
        setMinimumHeight(0);
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bg.setAlpha(enabled ? 255 : 128);
    }
}
