package com.raldedor.febos_hp.framework.environment;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Class Environment.
 */
public class Environment {
	
	/** The vendors. */
	private HashMap<String, Vendor> vendors;
	
	/** The features. */
	private HashMap <String, Boolean> features;
	
	/**
	 * Instantiates a new environment.
	 * 
	 * @param context the context
	 * @param resourceName the resource name
	 */
	public Environment(Context context, String resourceName) {
		try {
			Resources resources = context.getResources();
			int id = resources.getIdentifier(resourceName, "raw", context.getPackageName());
			InputStream in = resources.openRawResource(id);
			this.load(in);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Load.
	 * 
	 * @param xmlStream the xml stream
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the sAX exception
	 * @throws XPathExpressionException the x path expression exception
	 */
	private void load(InputStream xmlStream) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
		DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document xmlDocument = dBuilder.parse(xmlStream);
		
		this.vendors = new HashMap<String, Vendor>();
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList vendorNodes = (NodeList) xPath.compile("environment/vendors/*").evaluate(xmlDocument, XPathConstants.NODESET);
		for (int i = 0; i < vendorNodes.getLength(); i++) {
			Element vendorNode = (Element)vendorNodes.item(i);
			Vendor newVendor = new Vendor();
			newVendor.load(vendorNode);
			this.vendors.put(newVendor.getId(), newVendor);
		}
		
		//read the list of environment features
		this.features = new HashMap<String, Boolean>();
		xPath = XPathFactory.newInstance().newXPath();
		NodeList featureNodes = (NodeList) xPath.compile("environment/features/*").evaluate(xmlDocument, XPathConstants.NODESET);
		for (int i = 0; i < featureNodes.getLength(); i++) {
			String name = featureNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
			boolean enabled = featureNodes.item(i).getAttributes().getNamedItem("enabled").getNodeValue().equals("true");
			this.features.put(name, enabled);
		}
	}
	
	/**
	 * Gets the vendors.
	 * 
	 * @return an array of all the vendors managed by this environment
	 */
	public Vendor[] getVendors() {
		return this.vendors.values().toArray(new Vendor[0]);
	}
	
	/**
	 * Exists vendor.
	 * 
	 * @param vendorId the vendor id
	 * 
	 * @return true, if the current environment manages the specified vendor
	 */
	public boolean existsVendor(String vendorId) {
		return this.vendors.containsKey(vendorId);
	}
	
	/**
	 * Gets the vendor.
	 * 
	 * @param vendorId the vendor id
	 * 
	 * @return a reference to the vendor specified by parameter if it exist, null otherwise
	 */
	public Vendor getVendor(String vendorId) {
		return this.vendors.get(vendorId);
	}
	
    /**
     * Indicates if the specified feature is enabled on the environment
     * @param featureName the name of the feature to be checked
     * @return true if the feature is enabled on this environment
     */
    public boolean isFeatureEnabled(String featureName) {
        return this.features.get(featureName);
    }
    
    /**
     * Verify if an environment feature is known
     * @param featureName the name of the feature to be checked
     * @return true if the feature is known for this environment
     */
    public boolean hasFeature(String featureName) {
        return this.features.containsKey(featureName);
    }
}
