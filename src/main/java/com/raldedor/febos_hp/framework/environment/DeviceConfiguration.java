package com.raldedor.febos_hp.framework.environment;

import com.raldedor.febos_hp.framework.devices.Parameter;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Class DeviceConfiguration allows to manage all the intricacies of the configuration
 * of a specific device. It includes the settings of all the configurable parameters.
 */
public class DeviceConfiguration {
	
	/** The device type. */
	private String deviceType;
	
	/** The parameters. */
	private HashMap<String, Parameter> parameters = null;
	
	/**
	 * Load.
	 * 
	 * @param element the element
	 * 
	 * @throws XPathExpressionException the x path expression exception
	 */
	public void load(Element element) throws XPathExpressionException {
		
		deviceType = element.getAttribute("type");
		
		parameters = new HashMap<String, Parameter>();
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList list = (NodeList) xPath.compile("configuration/*").evaluate(element, XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			Element currentParameterElement = (Element)list.item(i);
			Parameter currentParameter = new Parameter(currentParameterElement.getAttribute("name"), currentParameterElement.getAttribute("value"));
			parameters.put(currentParameter.getName(), currentParameter);
		}
	}
	
	/**
	 * Gets the device type.
	 * 
	 * @return the device type
	 */
	public String getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Gets the parameters.
	 * 
	 * @return the parameters configured for the current device configuration
	 */
	public Parameter[] getParameters() {
		return parameters.values().toArray(new Parameter[0]);
	}
}
