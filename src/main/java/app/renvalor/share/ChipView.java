/*
 * Draws a pill-shaped text label that switches between a gradient look and an outlined look.
 * Selection lives in a field, and applyStyle rebuilds the background whenever the selection or the
 * size changes. The touch listener only animates a slight shrink, so clicks still go to any click
 * listener.
 */
package app.renvalor.share;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Seçilebilir chip.
 */
public final class ChipView extends AppCompatTextView {
    private final String label;
    /**
     * Kept apart from View's own selected state; only setChipSelected changes it.
     */
    private boolean selected;

    public ChipView(Context ctx, String label) {
        super(ctx);
        this.label = label;
        setText(label);
        setTextSize(13f);
        setTypeface(getTypeface(), android.graphics.Typeface.NORMAL);
        int ph = Brand.dp(ctx, 12), pv = Brand.dp(ctx, 6);
        setPadding(ph, pv, ph, pv);
        setIncludeFontPadding(false);
        setSingleLine(true);
        setTextColor(Brand.TEXT);
        applyStyle();

        // Returning false leaves the event unconsumed, so normal click handling still runs.
        setOnTouchListener((v, e) -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    animateScale(0.97f); break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateScale(1f); break;
            }
            return false;
        });
    }

    public String getLabel() { return label; }
    public boolean isChipSelected() { return selected; }

    public void setChipSelected(boolean s) {
        selected = s;
        applyStyle();
    }

    /**
     * Recomputes the radius once the real height is known.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyStyle();
    }

    private void applyStyle() {
        // Before layout the height is 0, so a very large radius is used, which the drawable limits
        // to a pill shape; after layout, half the height gives round ends, for example 28px on a
        // 56px chip.
        float radius = (getHeight() == 0) ? Brand.dp(getContext(), 999f) : (getHeight() / 2f);
        if (selected) {
            setBackground(Brand.chipSelected(getContext(), radius));
            setTextColor(Color.WHITE);
        } else {
            setBackground(Brand.chipUnselected(getContext(), radius));
            setTextColor(Brand.TEXT);
        }
    }

    private void animateScale(float s) {
        animate().scaleX(s).scaleY(s).setDuration(80).start();
    }
}
