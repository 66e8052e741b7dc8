package com.raldedor.febos_hp.framework.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes a vendor: its device configurations, its features and its default preferences.
 */
public class Vendor {
	
	/** The id. */
	private String id;
	
	/** The description. */
	private String description;
	
	/** The element. */
	private Element element;
	
	/** The device configurations. */
	private HashMap<String, DeviceConfiguration> deviceConfigurations = new HashMap<String, DeviceConfiguration>();
	
	/** The features. */
	private HashMap<String, Boolean> features = new HashMap<String, Boolean>();
	
	/**
	 * Load.
	 * 
	 * @param element the element
	 * 
	 * @throws XPathExpressionException the x path expression exception
	 */
	public void load(Element element) throws XPathExpressionException {
		this.id = element.getAttribute("id");
		this.description = element.getAttribute("description");
		
		this.element = element;
		
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList list = (NodeList) xPath.compile("devices/*").evaluate(element, XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			Element currentDeviceConfigurationElement = (Element)list.item(i);
			DeviceConfiguration currentDeviceConfiguration = new DeviceConfiguration();
			currentDeviceConfiguration.load(currentDeviceConfigurationElement);
			this.deviceConfigurations.put(currentDeviceConfiguration.getDeviceType(), currentDeviceConfiguration);
		}
		
		//read the list of vendor features
		xPath = XPathFactory.newInstance().newXPath();
		NodeList featureNodes = (NodeList) xPath.compile("features/*").evaluate(element, XPathConstants.NODESET);
		for (int i = 0; i < featureNodes.getLength(); i++) {
			String name = featureNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
			boolean enabled = featureNodes.item(i).getAttributes().getNamedItem("enabled").getNodeValue().equals("true");
			this.features.put(name, enabled);
		}
	}
	
	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return this.description;
	}
	
	/**
	 * Gets the device configuration.
	 * 
	 * @param deviceType the device type
	 * 
	 * @return the device configuration
	 */
	public DeviceConfiguration getDeviceConfiguration(String deviceType) {
		return this.deviceConfigurations.get(deviceType);
	}
	
	/**
	 * Load default preferences.
	 * 
	 * @param context the context
	 * 
	 * @throws XPathExpressionException the x path expression exception
	 */
	public void loadPreferences(Context context) throws XPathExpressionException {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList list = (NodeList) xPath.compile("preferences/*").evaluate(this.element, XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			//read name, default value and type
			String preferenceName = list.item(i).getAttributes().getNamedItem("name").getNodeValue();
			String preferenceDefaultValue = list.item(i).getAttributes().getNamedItem("defaultValue").getNodeValue();
			String preferenceType = list.item(i).getAttributes().getNamedItem("type").getNodeValue();

			if (preferenceType.equals("string")) {
				editor.putString(preferenceName, preferenceDefaultValue);
			} else if (preferenceType.equals("integer")) {
				editor.putInt(preferenceName, Integer.parseInt(preferenceDefaultValue));
			} else if (preferenceType.equals("boolean")) {
				editor.putBoolean(preferenceName, Boolean.parseBoolean(preferenceDefaultValue));				
			} 				
		}
		
		editor.commit();
	}
}
