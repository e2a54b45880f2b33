/*
 * Builds two paints from one TextStyle when it is constructed: a fill paint, and a copy of it
 * turned into a round-joined outline in the shadow colour. drawText draws the same string with
 * both at the same point, outline first, so the fill covers the inner half of the stroke and only
 * an edge shows around each glyph.
 */
package app.itemstore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws one-line labels in a TextStyle: the outline first, then the fill over it. Coordinates
 * are screen pixels; y is the baseline.
 */
public class TextRenderer {
	private Paint fillPaint;
	private Paint strokePaint;

	public TextRenderer(TextStyle style, Context context, boolean bold, boolean centered) {
		// The font is loaded from the app's assets by fontName each time a renderer is built.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), style.fontName);
		Paint.Align align = centered ? Paint.Align.CENTER : Paint.Align.LEFT;
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setTypeface(typeface);
		fillPaint.setTextSize(style.size);
		fillPaint.setColor(style.color);
		fillPaint.setFakeBoldText(bold);
		fillPaint.setTextAlign(align);
		// The copy carries the typeface, size, bold and alignment over, so the outline lines up
		// glyph for glyph with the fill; only the style, width and colour change after it.
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(style.strokeWidth);
		strokePaint.setColor(style.shadowColor);
	}

	public void drawText(Canvas c, String text, int x, int y) {
		// This order matters: drawing the fill first would let the outline cover it.
		c.drawText(text, x, y, strokePaint);
		c.drawText(text, x, y, fillPaint);
	}
}
