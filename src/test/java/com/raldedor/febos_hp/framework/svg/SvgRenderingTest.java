/*
 * Each test parses an SVG string with SVGBuilder, draws the resulting Picture or Drawable into an
 * ARGB bitmap, and reads single pixels to check fills, strokes, opacity, the colour swap, viewBox
 * scaling and parse failures. svgText passes the string in through Resources.openRawResource, so
 * no real raw resource is needed. The native graphics mode makes Robolectric actually draw, so
 * getPixel returns rendered colours.
 */
package com.raldedor.febos_hp.framework.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;

import com.raldedor.febos_hp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * SVG images read by SVGBuilder and drawn into bitmaps: shapes, colours, the colour swap, the
 * size and the parse errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgRenderingTest {

    /** Resources whose every raw resource is the given SVG text. */
    private Resources svgText(final String svg) {
        // The subclass keeps the application's assets, metrics and configuration and overrides
        // only openRawResource, so every id yields the same text, including the 0 passed below.
        Resources appResources = RuntimeEnvironment.getApplication().getResources();
        return new Resources(appResources.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // A new stream on each call lets one Resources object be parsed several times, as
                // the colour-swap test does.
                return new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static Bitmap draw(Picture picture) {
        // The bitmap takes the picture's own size, so pixel positions are in output units after
        // any viewBox scaling, and pixels that nothing covers read 0.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return bitmap;
    }

    @Test
    public void shapesAreFilledAndStrokedWithTheirColours() {
        Bitmap bitmap = draw(new SVGBuilder().readFromResource(svgText(
                "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='40'>"
                + "<g fill='#00f'><rect x='0' y='0' width='20' height='20'/></g>"
                + "<circle cx='30' cy='10' r='8' fill='red'/>"
                + "<polygon points='0,20 20,20 20,40 0,40' fill='none' stroke='#00ff00' stroke-width='4'/>"
                + "<path d='m22 22 h16 v16 H22 z' style='fill:#ffff00;opacity:0.5'/>"
                + "</svg>"), 0).build().getPicture());

        assertEquals(40, bitmap.getWidth());
        assertEquals(Color.BLUE, bitmap.getPixel(10, 10));
        assertEquals(Color.RED, bitmap.getPixel(30, 10));
        // x 20 is just past the blue square, which covers 0 to 19, and before the circle, whose
        // left edge is 30 - 8 = 22, so nothing covers it.
        assertEquals(0, bitmap.getPixel(20, 0));
        // The unfilled square's 4-wide stroke is centred on y 20 and covers 18 to 22, so row 21 is
        // green while its inside at (10, 30) stays empty.
        assertEquals(Color.GREEN, bitmap.getPixel(10, 21));
        assertEquals(0, bitmap.getPixel(10, 30));
        // The path closes a square from (22, 22) to (38, 38). Opacity 0.5 gives an alpha of about
        // 255 * 0.5 = 128, with 2 of slack for rounding.
        int halfYellow = bitmap.getPixel(30, 30);
        assertEquals(0xFFFF00, halfYellow & 0xFFFFFF);
        assertEquals(128, Color.alpha(halfYellow), 2);
    }

    @Test
    public void theSwapReplacesTheSearchedRgbKeepingTheSvgOpacity() {
        Resources res = svgText("<svg width='20' height='10'>"
                + "<rect width='10' height='10' fill='#000000'/>"
                + "<rect x='10' width='10' height='10' fill='#000' fill-opacity='0.5'/></svg>");

        // a replacement with alpha 0, as NavigationBar passes 0xEFEFEF, still shows opaque
        Bitmap bitmap = draw(new SVGBuilder().readFromResource(res, 0).setColorSwap(Color.BLACK, 0xEFEFEF).build().getPicture());
        // The opaque black rect takes the RGB 0xEFEFEF with full alpha.
        assertEquals(0xFFEFEFEF, bitmap.getPixel(5, 5));
        // The half-transparent rect keeps its 0.5 fill-opacity, about 128, under the new RGB.
        assertEquals(0xEFEFEF, bitmap.getPixel(15, 5) & 0xFFFFFF);
        assertEquals(128, Color.alpha(bitmap.getPixel(15, 5)), 2);

        // the searched colour's alpha does not matter, and other colours stay
        bitmap = draw(new SVGBuilder().readFromResource(res, 0).setColorSwap(0x00000000, Color.RED).build().getPicture());
        // Only the RGB of the searched colour is compared, so transparent black still matches the
        // black rect.
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        bitmap = draw(new SVGBuilder().readFromResource(res, 0).setColorSwap(Color.WHITE, Color.RED).build().getPicture());
        assertEquals(Color.BLACK, bitmap.getPixel(5, 5));
    }

    @Test
    public void theViewBoxIsScaledOntoWidthAndHeight() {
        String rightHalf = "<rect x='20' y='0' width='20' height='20' fill='#0000ff'/></svg>";

        Picture scaled = new SVGBuilder().readFromResource(svgText(
                "<svg width='20px' height='10' viewBox='0 0 40 20'>" + rightHalf), 0).build().getPicture();
        // A width of 20px and a height of 10 map the 40 by 20 viewBox at half scale. The rect at x
        // 20 to 40 therefore lands on x 10 to 20: pixel 5 is empty and pixel 15 is blue.
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        Bitmap bitmap = draw(scaled);
        assertEquals(0, bitmap.getPixel(5, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(15, 5));

        // without width and height the viewBox gives the size
        Drawable drawable = new SVGBuilder().readFromResource(svgText("<svg viewBox='10 0 30 20'>" + rightHalf), 0).build().getDrawable();
        // With no width or height, the viewBox's third and fourth numbers, 30 and 20, become the
        // size; its x offset of 10 does not.
        assertEquals(30, drawable.getIntrinsicWidth());
        assertEquals(20, drawable.getIntrinsicHeight());
    }

    @Test
    public void unreadableImagesThrowParseErrors() {
        // An unclosed tag, a root other than svg, an svg with no size at all, a path with a C
        // segment, a two-digit colour and a non-numeric width.
        String[] broken = {
                "<svg width='10' height='10'><rect width='5'",
                "<html width='10' height='10'/>",
                "<svg><rect width='5' height='5'/></svg>",
                "<svg width='10' height='10'><path d='M0 0 C1 1 2 2 3 3'/></svg>",
                "<svg width='10' height='10'><rect width='5' height='5' fill='#12'/></svg>",
                "<svg width='ten' height='10'/>",
        };
        for (String svg : broken) {
            try {
                new SVGBuilder().readFromResource(svgText(svg), 0).build();
                // fail throws an AssertionError, which the catch below does not take. So an image
                // that parses ends the test, as does any exception other than SVGParseException.
                fail("no error for " + svg);
            } catch (SVGParseException expected) {
            }
        }
    }

    @Test
    public void navigationIconsAreRecolouredThroughTheCache() {
        // NavigationBar's call for a button that is not the current one
        Drawable icon = SvgCache.getSvgPictureDrawable(RuntimeEnvironment.getApplication().getResources(), R.raw.nb_home, -1, 0xEFEFEF);
        assertTrue(icon.getIntrinsicWidth() > 0);

        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // A Drawable draws into its bounds, which start empty, so they are set to the whole bitmap
        // first.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        // The centre of the icon is expected to be opaque 0xEFEFEF, although the replacement
        // colour was passed with alpha 0.
        assertEquals(0xFFEFEFEF, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
