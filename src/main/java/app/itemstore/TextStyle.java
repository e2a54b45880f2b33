/*
 * Plain field holder that a TextRenderer reads once, when it is constructed.
 */
package app.itemstore;

/**
 * How a TextRenderer draws a label: an asset font, its size and colour in screen pixels, and an
 * outline of strokeWidth pixels in shadowColor.
 */
public class TextStyle {
	public String fontName;
	public int size;
	public int color;
	public int shadowColor;
	public int strokeWidth;
}
