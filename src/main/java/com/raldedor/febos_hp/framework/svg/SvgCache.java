package com.raldedor.febos_hp.framework.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.util.SparseArray;

/**
 * Static cache of parsed SVG pictures, shared by every caller in the process.
 */
public class SvgCache {
    // cached pictures keyed by SVG resource id
    private static SparseArray<Picture> cacheDrawables;
    // colour swap {oldColor, newColor} each cached picture was built with
    private static SparseArray<int[]> cacheColors;
    private static boolean cachingEnabled = true;
    /**
     * Obtain a Picture object associated with an SVG resource. While caching
     * is enabled, calling this more than once with the same resource and colors
     * will yield the same object
     *
     * @param  res       The resources object containing the image data
     * @param  svgResId  The SVG's resource id
     * @param  oldColor  The color to replace
     * @param  newColor  The color to replace with
     * @return The standard Picture with the SVG
     */
    public static Picture getCachedSvgPicture(Resources res, int svgResId, int oldColor, int newColor) {
        // With caching off, every call parses the resource again.
        if (!cachingEnabled) {
            return getSvgPicture(res, svgResId, oldColor, newColor);
        }
        // The cache is created lazily on the first cached request.
        if (cacheDrawables == null) {
            cacheDrawables = new SparseArray<Picture>();
            cacheColors = new SparseArray<int[]>();
        }
        // The key is the resource id. A later call with different colours builds a new Picture
        // and replaces the cached one.
        Picture result = cacheDrawables.get(svgResId);
        int[] colors = cacheColors.get(svgResId);
        if (result == null || colors == null || colors[0] != oldColor || colors[1] != newColor) {
            result = getSvgPicture(res, svgResId, oldColor, newColor);
            cacheDrawables.put(svgResId, result);
            cacheColors.put(svgResId, new int[] {oldColor, newColor});
        }
        return result;
    }

    /**
     * Obtain a new PictureDrawable wrapping the cached Picture of an SVG resource
     *
     * @param  res        The resources object containing the image data
     * @param  svgResId   The SVG's resource id
     * @param  oldColor   The color to replace
     * @param  newColor   The color to replace with
     * @return The standard PictureDrawable with the SVG
     */
    public static PictureDrawable getCachedSvgPictureDrawable(Resources res, int svgResId, int oldColor, int newColor) {
        // Each call wraps the shared cached Picture in a new drawable, so drawing changes to that
        // Picture show in every drawable.
        return new PictureDrawable(getCachedSvgPicture(res, svgResId, oldColor, newColor));
    }

    /**
     * Obtain a Picture object associated for an SVG resource
     * Calling this method will always return a new object
     *
     * @param  res      The resources object containing the image data
     * @param  svgResId The SVG's resource id
     * @param  oldColor The color to replace
     * @param  newColor The color to replace with
     */
    public static Picture getSvgPicture(Resources res, int svgResId, int oldColor, int newColor) {

        // Parses the resource on every call and replaces oldColor with newColor while building.
        return new SVGBuilder()
                .readFromResource(res, svgResId)
                .setColorSwap(oldColor, newColor)
                .build().getPicture();
    }

    /**
     * Obtain a PictureDrawable object associated for an SVG resource.
     * Calling this method will always return a new object
     *
     * @param  res      The resources object containing the image data
     * @param  svgResId The SVG's resource id
     * @param  oldColor The color to replace
     * @param  newColor The color to replace with
     */
    public static PictureDrawable getSvgPictureDrawable(Resources res, int svgResId, int oldColor, int newColor) {
        return new PictureDrawable(getSvgPicture(res, svgResId, oldColor, newColor));
    }

    /**
     * Obtain a Picture object associated for an SVG resource
     * Calling this method will always return a new object
     *
     * @param  res      The resources object containing the image data
     * @param  svgResId The SVG's resource id
     */
    public static Picture getSvgPicture(Resources res, int svgResId) {

        return new SVGBuilder()
                .readFromResource(res, svgResId)
                .build().getPicture();
    }

    /**
     * Create an empty ARGB_8888 Bitmap with the intrinsic size of an SVG resource.
     * Calling this method will always return a new object
     *
     * @param  res      The resources object containing the image data
     * @param  svgResId The SVG's resource id
     */
    public static Bitmap getSvgBitmap(Resources res, int svgResId) {
        PictureDrawable pd = getSvgPictureDrawable(res, svgResId);
        // The bitmap takes the SVG's intrinsic size but stays blank. A zero or negative intrinsic
        // size makes createBitmap throw IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        return bmp;
    }

    /**
     * Obtain a PictureDrawable object associated for an SVG resource.
     * Calling this method will always return a new object
     *
     * @param  res      The resources object containing the image data
     * @param  svgResId The SVG's resource id
     */
    public static PictureDrawable getSvgPictureDrawable(Resources res, int svgResId) {
        return new PictureDrawable(getSvgPicture(res, svgResId));
    }
}
