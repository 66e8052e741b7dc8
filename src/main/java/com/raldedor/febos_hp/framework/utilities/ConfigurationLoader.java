/*
 * Parses an XML configuration stream into a DOM with open(), then answers lookups from it.
 * getString and its typed wrappers run XPath on the stored document, and loadAll copies every
 * setting into the default SharedPreferences. Only open() sets the document and XPath fields, so
 * the other instance methods need it to have succeeded first.
 */
package com.raldedor.febos_hp.framework.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationLoader {
	private Document document;
	private XPath xpath;

	public ConfigurationLoader() {

	}

	public final String TAG = "ConfigurationLoader";

	/**
	 * External general and parameter entities are turned off before parsing when the parser allows
	 * it. Any failure is wrapped in a plain Exception, and the stream is closed in finally whether
	 * parsing worked or not, so callers must not reuse it.
	 */
	public void open(InputStream inputStream) throws Exception {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(inputStream);
			xpath = XPathFactory.newInstance().newXPath();

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			inputStream.close();
		}

	}

	/**
	 * Stores each child element of every configuration element as a preference keyed by its
	 * element name and typed by its type attribute: String, Integer or Boolean, with other types
	 * skipped. A bad integer throws NumberFormatException before commit, so no edit is saved; a
	 * missing type attribute or an empty element throws NullPointerException.
	 */
	public void loadAll(Context context) throws XPathExpressionException {
		SharedPreferences sp;

		sp = PreferenceManager.getDefaultSharedPreferences(context);

		Editor edit = sp.edit();

		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();

		XPathExpression xPathExpr = xPath
				.compile("/configurations/configuration/*");

		NodeList nl = (NodeList) xPathExpr.evaluate(document,
				XPathConstants.NODESET);

		for (int i = 0; i < nl.getLength(); i++) {

			String nodeName = nl.item(i).getNodeName();
			String nodeValue = nl.item(i).getFirstChild().getNodeValue();
			String type = nl.item(i).getAttributes().getNamedItem("type")
					.getNodeValue();

			if (type.equals("String")) {
				edit.putString(nodeName, nodeValue);
			} else if (type.equals("Integer")) {
				int intV = Integer.parseInt(nodeValue);
				edit.putInt(nodeName, intV);
			} else if (type.equals("Boolean")) {
				boolean boolVal = Boolean.parseBoolean(nodeValue);
				edit.putBoolean(nodeName, boolVal);
			}

		}

		edit.commit();

	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so "yes", "1" or a null from
	 * getString all give false.
	 */
	public boolean getBoolean(String configurationProperty) {
		return Boolean.parseBoolean(getString(configurationProperty));
	}

	/**
	 * Throws NumberFormatException when the text is not a decimal int, for example " 5" with a
	 * space, or null.
	 */
	public int getInteger(String configurationProperty) {
		return Integer.parseInt(getString(configurationProperty));
	}

	/**
	 * Requires open() first. Returns the first child's text of /configuration/<property> or
	 * /configurations/configuration/<property>. Null
	 * comes back only for an invalid expression; a missing element throws NullPointerException.
	 */
	public String getString(String configurationProperty) {
		try {
			Node node = (Node) xpath.evaluate("/configuration/"
					+ configurationProperty + " | /configurations/configuration/"
					+ configurationProperty, document, XPathConstants.NODE);
			return node.getChildNodes().item(0).getNodeValue();
		} catch (XPathExpressionException e) {
			
			return null;
		}
	}

	public static InputStream getStreamFromAsset(Context context, String path)
			throws IOException {
		return context.getAssets().open(path);
	}

	/**
	 * getIdentifier returns 0 for an unknown name and openRawResource then throws; that and any
	 * other exception is printed, and null is returned.
	 */
	public static InputStream getStreamFromRawResource(Context context,
			String configFileName) throws IOException {
		InputStream is = null;
		try {
			String package_name = context.getPackageName();
			Resources resources = context.getResources();
			is = resources.openRawResource(resources.getIdentifier(
					configFileName, "raw", package_name));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}
}
