/*
 * Draws a block of newline-separated text on a Canvas with an outline, optionally alternating fill
 * colours between lines. setText splits the text into the cached lines array, which getWidth,
 * getHeight and draw iterate; the block's size comes from measuring each line with the shared
 * Paint, and getDrawingRect places that box relative to anchorPoint according to anchorType. Both
 * constructors build the Paint in initialize, so setTextSize and setTextAlignment can update it
 * directly. anchorPoint has no default and must be set before draw or getDrawingRect.
 */
package com.raldedor.febos_hp.framework.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldedor.febos_hp.framework.utilities.Utilities;

public class MultilineText {
	/**
	 * When true, draw fills even-indexed lines with textFillColor and odd-indexed ones with
	 * textFillColor2.
	 */
	public boolean alternateColor = true;

	/**
	 * Codes 1 to 9 run row by row, so getDrawingRect derives the column as (code-1)%3 and the row
	 * as (code-1)/3.
	 */
	public enum AnchorType
	{
		TOP_LEFT(1),
		TOP_CENTER(2),
		TOP_RIGHT(3),
		MIDDLE_LEFT(4),
		MIDDLE_CENTER(5),
		MIDDLE_RIGHT(6),
		BOTTOM_LEFT(7),
		BOTTOM_CENTER(8),
		BOTTOM_RIGHT(9);

		private int code;

		AnchorType(int code)
		{
			this.code=code;
		}
		public int getCode()
		{
			return code;
		}
	}

	private float xScale = 1;
	private float yScale = 1;

	private String[] lines = {};

	private String text = null;
	private float lineSpacing = .01f;
	private float textSize = .04f;
	private int textFillColor = 0xffe2e2e2;
	private int textFillColor2 = 0xff0088ff;
	private int textBorderColor = 0xdd222222;

	private PointF anchorPoint;
	private AnchorType anchorType = AnchorType.MIDDLE_CENTER;
	private Paint.Align textAlignment = Paint.Align.CENTER;

	private Paint paintText = null;

	public MultilineText()
	{
		initialize();
	}
	public MultilineText(String text)
	{
		// setText only splits the string and does not touch paintText, so it may run before
		// initialize creates the Paint.
		setText(text);
		initialize();
	}

	public float getXScale()
	{
		return xScale;
	}
	public void setXScale(float xScale)
	{
		this.xScale = xScale;
	}

	public float getYScale()
	{
		return yScale;
	}
	public void setYScale(float yScale)
	{
		this.yScale = yScale;
	}

	public String getText()
	{
		return  text;
	}
	public void setText(String text)
	{
		this.text = text;
		// Text is only changed here, so the cached lines stay in step with it.
		lines = getLines();
	}

	public float getLineSpacing()
	{
		return lineSpacing;
	}
	public void setLineSpacing(float lineSpacing)
	{
		this.lineSpacing = lineSpacing;
	}

	public float getTextSize()
	{
		return textSize;
	}
	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
		paintText.setTextSize(textSize);
	}

	public int getTextFillColor()
	{
		return textFillColor;
	}
	public void setTextFillColor(int textFillColor)
	{
		this.textFillColor = textFillColor;
	}

	public int getTextFillColor2()
	{
		return textFillColor2;
	}
	public void setTextFillColor2(int textFillColor2)
	{
		this.textFillColor2 = textFillColor2;
	}

	public int getTextBorderColor()
	{
		return textBorderColor;
	}
	public void setTextBorderColor(int textBorderColor)
	{
		this.textBorderColor = textBorderColor;
	}

	public PointF getAnchorPoint()
	{
		return anchorPoint;
	}
	public void setAnchorPoint(PointF anchorPoint)
	{
		this.anchorPoint = anchorPoint;
	}

	public AnchorType getAnchorType()
	{
		return anchorType;
	}
	public void setAnchorType(AnchorType anchorType)
	{
		this.anchorType = anchorType;
	}

	public Paint.Align getTextAlignment()
	{
		return textAlignment;
	}
	public void setTextAlignment(Paint.Align textAlignment)
	{
		this.textAlignment = textAlignment;
		paintText.setTextAlign(textAlignment);
	}

	private void initialize()
	{
		paintText = new Paint();
		paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintText.setColor(textFillColor);
		paintText.setAntiAlias(true);
		paintText.setTextAlign(textAlignment);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(textSize);
		paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	public String[] getLines()
	{
		if(text == null)
			return new String[0];

		// String.split drops trailing empty strings, so "a\nb\n" gives two lines, while "" gives
		// one empty line.
		return text.split("\n");
	}
	public float getWidth()
	{
		float width=0;

		for(String line:lines)
		{
			// Width is that of the widest line, each measured with the current paint and xScale.
			width = Math.max(width, Utilities.getTextWidthByBounds(line, paintText, xScale));
		}

		return width;
	}
	public float getHeight()
	{
		float height=0;

		for(String line:lines)
		{
			height += Utilities.getTextHeightByBounds(line, paintText, yScale) + lineSpacing;
		}

		return height;
	}

	public void draw(Canvas canvas)
	{
		RectF rect = getDrawingRect();
		// x follows the alignment so that the Paint's own alignment pins each line to the matching
		// edge or centre of the rect.
		float x = textAlignment == Paint.Align.LEFT ? rect.left : textAlignment == Paint.Align.RIGHT ? rect.right : rect.centerX();

		float y = rect.top;

		// first pass: text border
		paintText.setStyle(Paint.Style.STROKE);
		paintText.setColor(textBorderColor);
		paintText.setStrokeWidth(.0065f);

		for(String line:lines)
		{
			// y advances before drawing, so each line's baseline sits at the bottom of its slot,
			// using the same steps getHeight sums.
			y += Utilities.getTextHeightByBounds(line, paintText, yScale) + lineSpacing;
			Utilities.drawTextOnCanvasWithMagnifier(canvas, line, x, y, paintText);
		}

		// second pass: text fill
		y = rect.top;

		// Filling after the stroke pass lays the fill over the outline's inner edge, leaving the
		// border visible around the glyphs.
		paintText.setStyle(Paint.Style.FILL);
		paintText.setColor(textFillColor);

		int index = 0;
		for(String line:lines)
		{
			if(alternateColor) {
				//these will alternate every time
				if(index++ % 2 == 1)
					paintText.setColor(textFillColor2);
				else
					paintText.setColor(textFillColor);
			}
			y += Utilities.getTextHeightByBounds(line, paintText, yScale) + lineSpacing;
			Utilities.drawTextOnCanvasWithMagnifier(canvas, line, x, y, paintText);
		}
	}

	public RectF getDrawingRect()
	{
		RectF rect = new RectF();

		float width = getWidth();
		float height = getHeight();

		float left=0;
		float top=0;

		// For BOTTOM_RIGHT (code 9), column 8%3=2 and row 8/3=2 give left = x - width and top = y
		// - height; TOP_LEFT (code 1) keeps the anchor as the top-left corner, and code 5 would
		// match the MIDDLE_CENTER case.
		switch(anchorType)
		{
			case MIDDLE_CENTER:
				top=anchorPoint.y - height/2f;
				left=anchorPoint.x - width/2f;
				break;
			default:
				// the code's column (left, center, right) and row (top, middle, bottom)
				left=anchorPoint.x - width * ((anchorType.getCode() - 1) % 3) / 2f;
				top=anchorPoint.y - height * ((anchorType.getCode() - 1) / 3) / 2f;
				break;
		}

		rect.set(left, top, left + width, top + height);

		return rect;
	}
}
