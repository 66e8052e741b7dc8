/*
 * Drives application self-update over a SOAP service: checkForUpdate asks whether a newer package
 * exists for this device and signature, and downloadPackage fetches the bytes for a given
 * signature. performApplicationUpdate chains both, writes the bytes to an APK file and opens the
 * system installer. The two public wrappers turn failures into null, while
 * performApplicationUpdate maps them to a result code; call method names are fixed in the
 * constructor.
 */
package com.raldedor.febos_hp.framework.webservices.updateservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class UpdateService extends WebServiceBase {
	private static final String TAG = "E4Y4NTUpdateService";

	private String methodCheckUpdate,methodDownloadUpdate;
	
	public UpdateService(Context context) {
		super(context);

		// Sets the SOAP action on the inherited configuration before any call goes through
		// callWebService.
		configuration.setSoapAction("ApplicationUpdate.asmx");
		methodCheckUpdate = "CheckUpdate";
		methodDownloadUpdate = "GetPackageExtended";
	}
	
	public UpdateCheckResponse updateAvailable(String currentVersionSignature)
	{
		// Any exception from the call or the parse yields null, so null means the check did not
		// complete.
		try {
			return checkForUpdate(methodCheckUpdate, currentVersionSignature);
		} catch (Exception e) {
		}
		return null;
	}
	
	public byte [] downloadPackageToBytes(String newVersionSignature)
	{
		try {
			UpdateDownloadResponse response = downloadPackage(methodDownloadUpdate, SystemUtilities.getDeviceId(context), newVersionSignature);
			return response.getBinaryData();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public UpdateServiceResult performApplicationUpdate(String currentVersionSignature, String destinationDir)
	{
		String destinationUpdateFileName = "E4Y_UPDATE.apk";
		try{
			LogBridge.d(TAG, "performUpdate(): START");

			UpdateCheckResponse checkRes = checkForUpdate(methodCheckUpdate, currentVersionSignature);
			// checkForUpdate never returns null, so errors arrive as exceptions and are caught
			// below as FAIL.
			if(!checkRes.isNeedUpdate())
				return UpdateServiceResult.UPDATE_NOT_NEED;

			UpdateDownloadResponse downloadRes = downloadPackage(methodDownloadUpdate, SystemUtilities.getDeviceId(context), checkRes.getNewVersionSignature());

			//save file and install:
			String pathToFile = destinationDir + "/" + destinationUpdateFileName;
			File file = new File(pathToFile);
			// Removing any old file first means the append-mode stream below starts from an empty
			// file.
			if(file.exists())
				file.delete();

			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				fos.write(downloadRes.getBinaryData());
				fos.flush();
			} finally {
				fos.close();
			}

			// Waits 1.5 seconds after the file is closed before starting the installer.
			Thread.sleep(1500);

			Uri uri = Uri.fromFile(new File(destinationDir, destinationUpdateFileName));
			Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(uri,"application/vnd.android.package-archive");
			// OK below only means the install screen was requested; the install itself happens
			// outside this method.
			context.startActivity(promptInstall);

		}
		catch (Exception ex)
		{
			LogBridge.d(TAG, "Exception: " + ex.getMessage());
			return UpdateServiceResult.FAIL;
		}

		LogBridge.d(TAG, "performUpdate(): FINISHED");
		return UpdateServiceResult.OK;
	}

	/**
	 * Sends the device id, a "*" guid and the caller's signature; the reply supplies needUpdate
	 * and the new signature passed to downloadPackage.
	 */
	private UpdateCheckResponse checkForUpdate(String callMethod, String currentVersionSignature) throws Exception
	{
		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();
		properties.add(new WebServiceCallProperty("imei",SystemUtilities.getDeviceId(context)));
		properties.add(new WebServiceCallProperty("guid","*"));
		properties.add(new WebServiceCallProperty("currentPackageSignature",currentVersionSignature));

		UpdateCheckResponse updateResponse = new UpdateCheckResponse();
		SoapObject soapResponse = callWebService(callMethod, properties);
		updateResponse.parseSoapResponse(soapResponse);

		return updateResponse;
	}

	public UpdateDownloadResponse downloadPackage(String callMethod, String imei, String newVersionSignature) throws Exception
	{
		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();
		properties.add(new WebServiceCallProperty("imei", imei));
		properties.add(new WebServiceCallProperty("packageSignature", newVersionSignature));

		UpdateDownloadResponse downloadResponse = new UpdateDownloadResponse();
		downloadResponse.parseSoapResponse(callWebService(callMethod, properties));

		return downloadResponse;
	}
}
