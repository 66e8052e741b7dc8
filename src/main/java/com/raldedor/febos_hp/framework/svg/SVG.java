package com.raldedor.febos_hp.framework.svg;

import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG image, recorded into a Picture of the image's size. Made by SVGBuilder.
 */
public class SVG {

	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}

	/**
	 * A new PictureDrawable over the shared Picture; its intrinsic size is the SVG's size.
	 */
	public Drawable getDrawable() {
		return new PictureDrawable(picture);
	}
}
