/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served by
 * Maven Central): writes the outgoing SoapObject as a SOAP 1.2 envelope and reads the reply's body
 * into nested SoapObjects (leaf elements become their text).
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET services take children in the method's namespace, which is what is written. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * dotNet is never read, so children always take the method's namespace; in ksoap2 that flag
	 * decides.
	 */
	public byte[] createRequestData() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV12).append("\"><v:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			String name = request.names.get(i);
			Object value = request.values.get(i);
			xml.append('<').append(name).append('>')
					.append(escape(value == null ? "" : value.toString()))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	public void parseResponse(byte[] data) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			NodeList bodies = document.getElementsByTagNameNS(ENV12, "Body");
			if (bodies.getLength() == 0)
				throw new IOException("no SOAP 1.2 body in the reply");
			Element content = firstElement(bodies.item(0));
			if (content == null)
				throw new IOException("empty SOAP body");
			// A fault is thrown as an IOException, where ksoap2 keeps it in bodyIn as a SoapFault.
			if ("Fault".equals(content.getLocalName()) && ENV12.equals(content.getNamespaceURI()))
				throw new IOException("SOAP fault: " + content.getTextContent().trim());
			bodyIn = read(content);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Object read(Element element) {
		if (firstElement(element) == null)
			return element.getTextContent();
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				object.addProperty(child.getLocalName(), read((Element) child));
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
