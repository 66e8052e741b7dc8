package com.raldedor.febos_hp.framework.svg;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an SVG image and records it into a Picture. It draws the subset the app's images use:
 * a root svg with width/height and an optional viewBox, g, rect, circle, ellipse, polygon,
 * polyline and path (M, L, H, V, Z and their relative forms), with fill, stroke, stroke-width,
 * opacity, fill-opacity and stroke-opacity given as attributes or in style="...".
 * A colour swap replaces every colour whose RGB equals the searched colour's RGB; the
 * replacement's alpha is ignored and the SVG's own opacity is kept.
 */
public class SVGBuilder {

	private InputStream data;
	private boolean colorSwap = false;
	private int searchColor;
	private int replaceColor;

	public SVGBuilder readFromResource(Resources resources, int resId) {
		this.data = resources.openRawResource(resId);
		return this;
	}

	public SVGBuilder setColorSwap(int searchColor, int replaceColor) {
		this.colorSwap = true;
		this.searchColor = searchColor;
		this.replaceColor = replaceColor;
		return this;
	}

	/**
	 * @throws SVGParseException when no source was read, the XML is malformed, the root is not an
	 * svg element, the size is missing, or a number, colour or path command cannot be read.
	 */
	public SVG build() throws SVGParseException {
		if (data == null) {
			throw new SVGParseException("No SVG source was read");
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(data, null);
			return new SVG(parse(parser));
		} catch (XmlPullParserException e) {
			throw new SVGParseException(e);
		} catch (IOException e) {
			throw new SVGParseException(e);
		} finally {
			try {
				data.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Inherited drawing properties of one element.
	 */
	private static class Style {
		Integer fill = Color.BLACK;
		Integer stroke = null;
		float strokeWidth = 1;
		float opacity = 1;
		float fillOpacity = 1;
		float strokeOpacity = 1;

		Style copy() {
			Style s = new Style();
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			s.opacity = opacity;
			s.fillOpacity = fillOpacity;
			s.strokeOpacity = strokeOpacity;
			return s;
		}
	}

	private Picture parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Picture picture = null;
		Canvas canvas = null;
		ArrayList<Style> styles = new ArrayList<Style>();
		styles.add(new Style());

		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				styles.remove(styles.size() - 1);
				continue;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			Map<String, String> attributes = readAttributes(parser);
			Style style = applyStyle(styles.get(styles.size() - 1).copy(), attributes);
			styles.add(style);

			if (canvas == null) {
				if (!"svg".equals(name)) {
					throw new SVGParseException("The root element is <" + name + ">, not <svg>");
				}
				picture = new Picture();
				canvas = beginRecording(picture, attributes);
			} else if ("rect".equals(name)) {
				float x = number(attributes, "x", 0), y = number(attributes, "y", 0);
				RectF rect = new RectF(x, y, x + number(attributes, "width", 0), y + number(attributes, "height", 0));
				float rx = number(attributes, "rx", number(attributes, "ry", 0));
				float ry = number(attributes, "ry", rx);
				Path path = new Path();
				path.addRoundRect(rect, rx, ry, Path.Direction.CW);
				draw(canvas, path, style);
			} else if ("circle".equals(name) || "ellipse".equals(name)) {
				float cx = number(attributes, "cx", 0), cy = number(attributes, "cy", 0);
				float rx = number(attributes, "circle".equals(name) ? "r" : "rx", 0);
				float ry = number(attributes, "circle".equals(name) ? "r" : "ry", 0);
				Path path = new Path();
				path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
				draw(canvas, path, style);
			} else if ("polygon".equals(name) || "polyline".equals(name)) {
				String points = attributes.get("points");
				draw(canvas, parsePath("M" + (points == null ? "" : points) + ("polygon".equals(name) ? "Z" : "")), style);
			} else if ("path".equals(name)) {
				String d = attributes.get("d");
				draw(canvas, parsePath(d == null ? "" : d), style);
			}
		}
		if (picture == null) {
			throw new SVGParseException("No <svg> element");
		}
		picture.endRecording();
		return picture;
	}

	/**
	 * The size comes from width/height, else from the viewBox; a viewBox maps onto that size.
	 */
	private static Canvas beginRecording(Picture picture, Map<String, String> attributes) {
		float[] viewBox = null;
		if (attributes.get("viewBox") != null) {
			viewBox = numbers(attributes.get("viewBox"));
			if (viewBox.length != 4 || viewBox[2] <= 0 || viewBox[3] <= 0) {
				throw new SVGParseException("Bad viewBox: " + attributes.get("viewBox"));
			}
		}
		float width = number(attributes, "width", viewBox == null ? 0 : viewBox[2]);
		float height = number(attributes, "height", viewBox == null ? 0 : viewBox[3]);
		if (width <= 0 || height <= 0) {
			throw new SVGParseException("The SVG has no size");
		}
		Canvas canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
		if (viewBox != null) {
			canvas.scale(width / viewBox[2], height / viewBox[3]);
			canvas.translate(-viewBox[0], -viewBox[1]);
		}
		return canvas;
	}

	private static Map<String, String> readAttributes(XmlPullParser parser) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i).trim());
		}
		// style="fill:#fff;stroke:none" overrides the presentation attributes
		String css = attributes.get("style");
		if (css != null) {
			for (String declaration : css.split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0) {
					attributes.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
				}
			}
		}
		return attributes;
	}

	private static Style applyStyle(Style style, Map<String, String> attributes) {
		if (attributes.containsKey("fill")) {
			style.fill = color(attributes.get("fill"));
		}
		if (attributes.containsKey("stroke")) {
			style.stroke = color(attributes.get("stroke"));
		}
		style.strokeWidth = number(attributes, "stroke-width", style.strokeWidth);
		// group opacity is approximated by multiplying it into every shape of the group
		style.opacity *= number(attributes, "opacity", 1);
		style.fillOpacity = number(attributes, "fill-opacity", style.fillOpacity);
		style.strokeOpacity = number(attributes, "stroke-opacity", style.strokeOpacity);
		return style;
	}

	private void draw(Canvas canvas, Path path, Style style) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (style.fill != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(paintColor(style.fill, style.opacity * style.fillOpacity));
			canvas.drawPath(path, paint);
		}
		if (style.stroke != null && style.strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.strokeWidth);
			paint.setColor(paintColor(style.stroke, style.opacity * style.strokeOpacity));
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The RGB, swapped when it matches the searched RGB, with the alpha of the SVG's opacity.
	 */
	private int paintColor(int rgb, float opacity) {
		if (colorSwap && (rgb & 0xFFFFFF) == (searchColor & 0xFFFFFF)) {
			rgb = replaceColor;
		}
		int alpha = Math.round(255 * Math.max(0, Math.min(1, opacity)));
		return (alpha << 24) | (rgb & 0xFFFFFF);
	}

	/**
	 * null for "none"; "#rgb", "#rrggbb" or a colour name otherwise.
	 */
	private static Integer color(String value) {
		if ("none".equals(value)) {
			return null;
		}
		if (value.matches("#[0-9a-fA-F]{3}")) {
			value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
		}
		try {
			return Color.parseColor(value) & 0xFFFFFF;
		} catch (IllegalArgumentException e) {
			throw new SVGParseException("Bad colour: " + value, e);
		}
	}

	/**
	 * A number attribute; a unit after the number (px) is ignored.
	 */
	private static float number(Map<String, String> attributes, String name, float defaultValue) {
		String value = attributes.get(name);
		if (value == null) {
			return defaultValue;
		}
		float[] n = numbers(value.replaceFirst("(px|pt)$", ""));
		if (n.length != 1) {
			throw new SVGParseException("Bad number in " + name + ": " + value);
		}
		return n[0];
	}

	private static float[] numbers(String text) {
		String[] parts = text.trim().split("[\\s,]+");
		if (parts.length == 1 && parts[0].isEmpty()) {
			return new float[0];
		}
		float[] n = new float[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				n[i] = Float.parseFloat(parts[i]);
			}
		} catch (NumberFormatException e) {
			throw new SVGParseException("Bad number list: " + text, e);
		}
		return n;
	}

	/**
	 * Path data with M, L, H, V, Z in absolute (upper case) and relative (lower case) form. The
	 * pairs after M are lines, as the SVG rules say.
	 */
	private static Path parsePath(String d) {
		Path path = new Path();
		// split before every command letter (e and E belong to numbers), keeping it
		String[] chunks = d.trim().split("(?=[A-DF-Za-df-z])");
		float x = 0, y = 0, startX = 0, startY = 0;
		for (String chunk : chunks) {
			if (chunk.trim().isEmpty()) {
				continue;
			}
			char command = chunk.charAt(0);
			float[] n = numbers(chunk.substring(1).replaceAll("(?<=[0-9.])-", " -"));
			boolean relative = Character.isLowerCase(command);
			switch (Character.toUpperCase(command)) {
				case 'M':
				case 'L':
					if (n.length == 0 || n.length % 2 != 0) {
						throw new SVGParseException("Bad path: " + d);
					}
					for (int i = 0; i < n.length; i += 2) {
						x = (relative ? x : 0) + n[i];
						y = (relative ? y : 0) + n[i + 1];
						if (i == 0 && Character.toUpperCase(command) == 'M') {
							path.moveTo(x, y);
							startX = x;
							startY = y;
						} else {
							path.lineTo(x, y);
						}
					}
					break;
				case 'H':
				case 'V':
					if (n.length == 0) {
						throw new SVGParseException("Bad path: " + d);
					}
					for (float v : n) {
						if (Character.toUpperCase(command) == 'H') {
							x = (relative ? x : 0) + v;
						} else {
							y = (relative ? y : 0) + v;
						}
						path.lineTo(x, y);
					}
					break;
				case 'Z':
					path.close();
					x = startX;
					y = startY;
					break;
				default:
					throw new SVGParseException("Unsupported path command " + command + " in: " + d);
			}
		}
		return path;
	}
}
