/*
 * Holds the server's answer to an update check, filled by parseSoapResponse from the first child
 * object of a SOAP reply. Until that call runs, the getters return null, and isNeedUpdate returns
 * false.
 */
package com.raldedor.febos_hp.framework.webservices.updateservice;

import org.ksoap2.serialization.SoapObject;

public class UpdateCheckResponse {
	private boolean needUpdate=false;
	private String imei, guid, newVersionSignature;
	

	public boolean isNeedUpdate() {
		return needUpdate;
	}
	public void setNeedUpdate(boolean value) {
		this.needUpdate = value;
	}
	public String getImei() {
		return imei;
	}
	public String getGuid() {
		return guid;
	}
	public String getNewVersionSignature() {
		return newVersionSignature;
	}
	public String getNewVersion() {
		// skips the first dot-separated part of the signature and joins the next three
		String[] items=newVersionSignature.split("\\.");
		// For "a.1.4.2" this returns "1.4.2"; fewer than four dot-separated parts throws
		// ArrayIndexOutOfBoundsException, and a null signature throws NullPointerException.
		return items[1] +"."+ items[2] +"."+ items[3];
	}
	
	public void parseSoapResponse(SoapObject response) throws Exception {
		SoapObject obj = (SoapObject) response.getProperty(0);

		Object sp=obj.getProperty("NeedUpdate");
		String value=sp.toString();
		// Only a case-insensitive "true" sets the flag; any other text leaves it false.
		needUpdate = value.equalsIgnoreCase("true");

		sp=obj.getProperty("Guid");
		this.guid=sp.toString();
		
		sp=obj.getProperty("Imei");
		this.imei=sp.toString();

		sp=obj.getProperty("NewVersionSignature");
		this.newVersionSignature = sp.toString();
	}

}
