/*
 * Draws the logo as a rounded gradient square carrying a white four-point sparkle and two dots.
 * onSizeChanged rebuilds all the geometry for the new size: the gradient shader, the rounded
 * background path and the glyph path. onDraw only paints those cached paths, so the paths stay
 * empty until a size has been set.
 */
package app.renvalor.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Renvalor sparkle logo'sunun vektör çizimi.
 *
 * Path: 4-yaprak sparkle + 2 yıldız parçacığı, gradient rounded kare üzerinde.
 */
public final class RenvalorLogoView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sparklePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bgPath = new Path();
    private final Path glyphPath = new Path();
    private final RectF bgRect = new RectF();

    public RenvalorLogoView(Context ctx) { super(ctx); init(); }
    public RenvalorLogoView(Context ctx, AttributeSet a) { super(ctx, a); init(); }

    private void init() {
        sparklePaint.setColor(Color.WHITE);
        sparklePaint.setStyle(Paint.Style.FILL);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader spans the view's diagonal, so it must be recreated whenever the width or
        // height changes.
        bgPaint.setShader(new LinearGradient(0, 0, w, h,
                Brand.PRIMARY, Brand.ACCENT,
                Shader.TileMode.CLAMP));
        bgRect.set(0, 0, w, h);
        float radius = Brand.dp(getContext(), 8f);
        bgPath.reset();
        bgPath.addRoundRect(bgRect, radius, radius, Path.Direction.CW);
        buildGlyphPath(w, h);
    }

    /**
     * Glyph 320×320 viewBox koordinatlarından view genişliğine ölçeklenir.
     */
    private void buildGlyphPath(int w, int h) {
        glyphPath.reset();
        // The scale uses only the width, so in a non-square view the glyph keeps its proportions
        // but may not fit the height; for a 96px view s is 0.3 and the sparkle tips sit 39px from
        // the centre.
        float s = w / 320f;
        float cx = w / 2f, cy = h / 2f;

        // Ana 4-yaprak sparkle
        float ctrlAcross = 8f;
        // tip is the distance from the centre to each point; control points 50 along an axis and 8
        // across it pull each curve toward the axes, giving thin concave sides.
        float ctrlAlong = 50f, tip = 130f;

        glyphPath.moveTo(cx, cy - tip * s);  // top
        // 4 kıvrım (top → right → bottom → left → top)
        // Top kıvrımı:
        glyphPath.cubicTo(cx + ctrlAcross * s, cy - ctrlAlong * s,
                cx + ctrlAlong * s, cy - ctrlAcross * s,
                cx + tip * s, cy);
        // Right kıvrımı (bottom'a kadar):
        glyphPath.cubicTo(cx + ctrlAlong * s, cy + ctrlAcross * s,
                cx + ctrlAcross * s, cy + ctrlAlong * s,
                cx, cy + tip * s);
        // Bottom kıvrımı:
        glyphPath.cubicTo(cx - ctrlAcross * s, cy + ctrlAlong * s,
                cx - ctrlAlong * s, cy + ctrlAcross * s,
                cx - tip * s, cy);
        // Left kıvrımı:
        glyphPath.cubicTo(cx - ctrlAlong * s, cy - ctrlAcross * s,
                cx - ctrlAcross * s, cy - ctrlAlong * s,
                cx, cy - tip * s);
        glyphPath.close();

        // Sağ üst yıldız parçacık (r=18)
        float p1x = cx + 92f * s, p1y = cy - 92f * s, p1r = 18f * s;
        // The circles are added to the same path, so they are filled together with the sparkle in
        // one draw call.
        glyphPath.addCircle(p1x, p1y, p1r, Path.Direction.CW);

        // Sol alt küçük yıldız (r=14)
        float p2x = cx - 92f * s, p2y = cy + 92f * s, p2r = 14f * s;
        glyphPath.addCircle(p2x, p2y, p2r, Path.Direction.CW);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background rounded gradient kare
        canvas.drawPath(bgPath, bgPaint);
        // Sparkle glyph (white filled), merkezden 28/48 oranında küçültülmüş
        canvas.save();
        // Scaling about the view centre keeps the glyph centred; in the 96px example the 39px tip
        // distance shrinks to about 22.75px, and save/restore stops the scale from affecting later
        // drawing.
        canvas.scale(0.58333333f, 0.58333333f, getWidth() / 2f, getHeight() / 2f);
        canvas.drawPath(glyphPath, sparklePaint);
        canvas.restore();
    }
}
