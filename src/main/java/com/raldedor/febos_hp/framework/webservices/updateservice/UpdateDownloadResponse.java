/*
 * Reads a package download reply: the first child of the SOAP response carries a signature string
 * and the package as Base64 text, which parseSoapResponse decodes into raw bytes for
 * getBinaryData.
 */
package com.raldedor.febos_hp.framework.webservices.updateservice;

import android.util.Base64;

import org.ksoap2.serialization.SoapObject;

public class UpdateDownloadResponse {

	private byte[] binaryData;
	private String packageSignature;

	public byte[] getBinaryData()
	{
		return binaryData;
	}

	public String getPackageSignature()
	{
		return packageSignature;
	}

	public void parseSoapResponse(SoapObject response) throws Exception {
		SoapObject obj = (SoapObject) response.getProperty(0);
		Object sp=obj.getProperty("PackageSignature");
		packageSignature = sp.toString();
		sp=obj.getProperty("BinaryData");
		binaryData = Base64.decode(sp.toString(), Base64.DEFAULT);
	}
}
