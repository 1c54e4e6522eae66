/*
 * Holds the shared palette and builds the pixel sizes and drawables used by the share views.
 * Colors are parsed once into static ints. The helpers take a Context only to convert dp to pixels
 * through the display metrics. Each drawable helper returns a new GradientDrawable, so callers can
 * change one without affecting another.
 */
package app.renvalor.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;

/** Renvalor brand renkleri ve drawable yardımcıları. */
final class Brand {
    private Brand() {}

    static final int PRIMARY      = Color.parseColor("#6C63FF");
    static final int ACCENT       = Color.parseColor("#FF6B9D");
    static final int BG           = Color.parseColor("#FFFFFF");
    static final int BG_SOFT      = Color.parseColor("#F8F7FF");
    static final int TEXT         = Color.parseColor("#111827");
    static final int TEXT_SOFT    = Color.parseColor("#4B5563");
    static final int TEXT_MUTE    = Color.parseColor("#9CA3AF");
    static final int BORDER       = Color.parseColor("#E5E7EB");
    static final int SUCCESS      = Color.parseColor("#22C55E");
    static final int WARNING      = Color.parseColor("#F59E0B");
    static final int ERROR        = Color.parseColor("#EF4444");

    /**
     * Converts density-independent units to whole pixels, rounding to the nearest; at density 2.0,
     * 12dp gives 24px.
     */
    static int dp(Context c, float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                c.getResources().getDisplayMetrics()));
    }

    /**
     * Fills diagonally from primary at the top-left to accent at the bottom-right; the corner is
     * given in dp, unlike the chip helpers, which take pixels.
     */
    static GradientDrawable gradient(Context c, float cornerDp) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{PRIMARY, ACCENT});
        d.setCornerRadius(dp(c, cornerDp));
        return d;
    }

    static GradientDrawable softPane(Context c) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(BG_SOFT);
        d.setCornerRadius(dp(c, 12));
        d.setStroke(dp(c, 1), BORDER);
        return d;
    }

    /**
     * radius is already in pixels; ChipView passes half its height here so the ends come out fully
     * round.
     */
    static GradientDrawable chipUnselected(Context c, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(BG);
        d.setCornerRadius(radius);
        d.setStroke(dp(c, 1), BORDER);
        return d;
    }

    static GradientDrawable chipSelected(Context c, float radius) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{PRIMARY, ACCENT});
        d.setCornerRadius(radius);
        return d;
    }

    static void setMargins(Drawable bg, int all) {
        // No-op placeholder helper
    }

    /**
     * Wraps a width and height, which may be exact pixels or the MATCH_PARENT and WRAP_CONTENT
     * constants.
     */
    static ViewGroup.MarginLayoutParams mlp(int w, int h) {
        return new ViewGroup.MarginLayoutParams(w, h);
    }
}
