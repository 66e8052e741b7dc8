package com.raldedor.febos_hp.framework.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

public class Utilities {
	/*
	 * Ritorna l'altezza del testo calcolata dalle metriche del font del paint
	 */
	public static float getTextHeight(Paint paint) {

		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting it adds its magnitude. For example, ascent -10 and
		// descent 3 give 13.
		return fm.descent - fm.ascent;
	}

	/**
	 * Measures at size × ratio and divides the result by ratio, so small sizes get finer integer
	 * bounds. The paint's size is restored afterwards. A ratio of 0 gives a non-finite result.
	 */
	public static float getTextHeightByBounds(String ch, Paint p, float ratio) {
		Rect rect = new Rect();

		// salvo la grandezza del font originale
		float originalTextSize = p.getTextSize();

		// applico il ratio passato
		p.setTextSize(p.getTextSize() * ratio);

		// prendo le bounds
		p.getTextBounds(ch, 0, ch.length(), rect);

		float height = ((float) (rect.bottom - rect.top)) / ratio;

		p.setTextSize(originalTextSize);

		return height;
	}

	/**
	 * Same scheme as getTextHeightByBounds, applied to width.
	 */
	public static float getTextWidthByBounds(String ch, Paint p, float ratio) {
		Rect rect = new Rect();

		// salvo la grandezza del font originale
		float originalTextSize = p.getTextSize();

		// applico il ratio passato
		p.setTextSize(p.getTextSize() * ratio);

		// prendo le bounds
		p.getTextBounds(ch, 0, ch.length(), rect);

		float width = ((float) (rect.right - rect.left) / ratio);

		p.setTextSize(originalTextSize);

		return width;
	}

	// Disegna il testo con la stroke scalata della stessa quantità utilizzata
	// per il ridimensionamento del canvas. Agisce solo su SDK > 15; sulle
	// versioni precedenti disegna il testo direttamente.
	public static void drawTextOnCanvasWithMagnifier(Canvas canvas, String text, float x, float y, Paint paint) {
		if (Build.VERSION.SDK_INT <= 15) {
			canvas.drawText(text, x, y, paint);
		} else {
			float fontSize = paint.getTextSize();
			float strokeWidth = paint.getStrokeWidth();

			canvas.save();
			// Shrinks the canvas by 1000 while text size, stroke and position grow by 1000, so the
			// text lands where an unscaled draw would put it.
			canvas.scale(0.001f, 0.001f);

			paint.setTextSize(fontSize * 1000f);
			paint.setStrokeWidth(strokeWidth * 1000f);

			canvas.drawText(text, x * 1000f, y * 1000f, paint);

			canvas.restore();

			// Restores the caller's paint to its original size and stroke.
			paint.setTextSize(fontSize);
			paint.setStrokeWidth(strokeWidth);
		}
	}

}
