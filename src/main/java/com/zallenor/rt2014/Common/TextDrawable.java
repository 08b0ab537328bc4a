/*
 * Renders a piece of text as a Drawable. Every setter changes the TextPaint, the alignment or the
 * text, then rebuilds a StaticLayout. That layout's size becomes the intrinsic size, and draw
 * centres it in the bounds. Alpha and colour filter go straight to the paint.
 */
package com.zallenor.rt2014.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one line of text, such as a Font Awesome glyph, as a Drawable. Its size is the size of
 * the text.
 */
public class TextDrawable extends Drawable {
    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text = "";
    /**
     * Rebuilt by measure after every change. It is null until the first setter runs, so
     * getIntrinsicWidth, getIntrinsicHeight and draw need one of the setters called first.
     */
    private StaticLayout layout;

    public TextDrawable(Context context) {
        this.context = context;
        // Not tinted by the bottom bar, so a grey that shows on dark and bright themes alike.
        paint.setColor(Color.GRAY);
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        measure();
    }

    public void setTextAlign(Layout.Alignment align) {
        alignment = align;
        measure();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        measure();
    }

    public void setText(CharSequence text) {
        // Null becomes the empty text, so measure always hands StaticLayout a CharSequence.
        this.text = text == null ? "" : text;
        measure();
    }

    private void measure() {
        // The layout is as wide as the unwrapped text, rounded up, so one line never wraps. The
        // floor of 1 keeps StaticLayout off a zero width: empty text measures 0 and gets width 1.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Offsets by half the spare room on each axis; for example, a 40-wide layout in 100-wide
        // bounds starts at left + 30.
        canvas.translate(bounds.left + (bounds.width() - layout.getWidth()) / 2f,
                bounds.top + (bounds.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
