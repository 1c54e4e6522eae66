package app.renvalor.stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.renvalor.share.ChipView;
import app.renvalor.share.RenvalorLogoView;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for a user's eyes and finger on the share sheet: reads what the screen shows, taps a chip or
 * a button by its text, and waits for the sheet's network replies to be shown.
 */
public final class Screen {

    private Screen() {}

    /** The visible views in order, one a line: chips as [x] or [ ], buttons in parentheses. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ChipView) {
            ChipView chip = (ChipView) view;
            out.append(chip.isChipSelected() ? "  [x] " : "  [ ] ").append(chip.getLabel()).append('\n');
        } else if (view instanceof Button) {
            Button b = (Button) view;
            out.append("  (").append(b.getText()).append(b.isEnabled() ? ")" : ", disabled)").append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof RenvalorLogoView) {
            out.append("  <logo>\n");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    /** Taps the visible chip or button whose text is given. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.findViewById(android.R.id.content), text);
        if (view == null) throw new IllegalArgumentException("nothing on screen says " + text);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the screen shows the given text, and returns what it shows. */
    public static String await(Activity activity, String expected) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            String shown = describe(activity);
            if (shown.contains(expected)) return shown;
            Thread.sleep(25);
        }
        throw new IllegalStateException("the screen never showed " + expected + ":\n" + describe(activity));
    }

    /** Waits until nothing is pending and the screen has stayed the same for a second. */
    public static String settle(Activity activity) throws InterruptedException {
        String last = "";
        int still = 0;
        for (int i = 0; i < 400 && still < 20; i++) {
            ShadowLooper.idleMainLooper();
            String shown = describe(activity);
            boolean pending = shown.contains("Çevriliyor…") || shown.contains("Kaydediliyor…");
            still = !pending && shown.equals(last) ? still + 1 : 0;
            last = shown;
            Thread.sleep(50);
        }
        return last;
    }
}
