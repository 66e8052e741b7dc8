package com.raldedor.febos_hp.activities.wizard;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.environment.DeviceConfiguration;
import com.raldedor.febos_hp.framework.environment.Vendor;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;
import com.raldedor.febos_hp.wizard.OnWizardPageConfirmation;
import com.raldedor.febos_hp.wizard.WizardActivity;

import java.net.ConnectException;

/**
 * Used during a wizard installation process for verify the wifi connection
 * offered by the selected e4u device.
 *
 */
public class ActivityWiFiWizardE4UWiFiIdVerify extends WizardActivity {
	/**
	 * variables wifi
	 */
	private WiFiSettings eliosWifiConfigurationEdit;
	
	/**
	 * Create activity interface
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wizard_wifi_id_verify);

		// Get wifi edit
		eliosWifiConfigurationEdit = WiFiConfigurationManager.getWifiConfigurationEdit();
		// A direct connection ends the wizard on confirm, so the button reads "finish". Other
		// types continue to the network visibility check.
		if (eliosWifiConfigurationEdit.getConnectionType() == WifiConnectionType.DIRECT) {
			getConfirmButton().setText(getResources().getString(R.string.activity_dialog_finish));
		}
		else
		{
			getConfirmButton().setText(getResources().getString(R.string.activity_dialog_foward));
		}
		// Both buttons stay disabled until the task finishes. Success enables only confirm,
		// failure enables only cancel, so confirm cannot be pressed after a failed check.
		setConfirmButtonEnabled(false);
		setCancelButtonEnabled(false);

		// verify connection
		new VerifyConnectivityTask().execute();
	
		// Setup wizard on confirm event
		setOnWizardPageConfirmation(new OnWizardPageConfirmation() {
			
			@Override
			public boolean onWizardPageConfirmationOccours() {
				// use direct connection
				if (eliosWifiConfigurationEdit.getConnectionType() == WifiConnectionType.DIRECT) {
					// Invalidate configuration
					try {
						// Any failure while invalidating is ignored so the user still moves on to
						// the startup check.
						DeviceManager.getDeviceConfiguration().invalidate();
					} catch (Exception e) { }

					// Set the next activity
					wizardConfiguration.setNextActivityClass(ActivityStartupCheck.getCorrectActivityClass(getBaseContext()));
					
					// Goto next activity
					goNextWizardActivity();
				
				}
				// Use a network connection, check if the network is visible
				else
				{
					// Set the next activity
					wizardConfiguration.setNextActivityClass(ActivityWiFiWizardCheckNetworkVisibility.class);
					
					// Goto next activity
					goNextWizardActivity();
				}

				// Both branches navigate themselves and report the confirmation as handled.
				return true;
			}
		});
	
	}
	
	/**
	 * onBackPressed: override the activity standard behaviour.
	 *		needed to disable the confirmation dialog (when exiting from activity)
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();

	    // disable exit confirmation
		setDisableConfirmationOnExit(true);
		finish();
	}

	/**
	 * Execute task to verify device connectiviy
	 *
	 */
    public class VerifyConnectivityTask extends AsyncTask<Void, Void, Result> {
    	
    	/**
    	 * Operation default max duration
    	 */
    	private final static int OPERATION_MAX_DURATION = 30000;
    	
    	/**
    	 * Operation wait time
    	 */
    	private final static int OPERATION_WAIT_TIME = 1000;
    	
    	/**
    	 * Return codes
    	 */
	    private final static int RESULT_OK = 0;
	    private final static int RESULT_WIFI_NOT_ENABLED = 1;
	    private final static int RESULT_DEVICE_NETWORK_NOT_FOUND = 3;
	    private final static int RESULT_CANT_CREATE_NETWORK = 4;
	    private final static int RESULT_BAD_ACTIVE_NETWORK = 5;
	    private final static int RESULT_DEVICE_NOT_ALLOWED = 6;
		
		/**
		 * Wifi manager
		 */
		private WifiManager wifiManager;
		
		/**
		 * Ui vars
		 */
		private TextView textViewStatus;
		private ImageView imageViewPicture;

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
		
	        // The WifiManager comes from the application context so the service does not hold a
	        // reference to this activity.
	        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        
	        //Update UI
	        textViewStatus = (TextView)findViewById(R.id.textViewStatus);
	        textViewStatus.setText(ActivityWiFiWizardE4UWiFiIdVerify.this.getResources().getText(R.string.wifi_wizard_code_verify_text_searching));
	        
	    	imageViewPicture = (ImageView)findViewById(R.id.imageViewPicture);
	    	SystemUtilities.setImageViewLayerType(imageViewPicture);
	    	imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(
	    			getResources(), 
	    			R.raw.wifi_wizard_search_wifi, 
	    			Color.BLACK, 
	    			0xFFEEEEEE));
	    }
        @Override
        protected Result doInBackground(Void ... params) {
        	try {
        	
        		WifiInfo wifiInfo;
		    	
		    	long startTime;
		
		    	//---------------------------------------------------------------
		    	// Step 1: wait for the e4u network
		    	//---------------------------------------------------------------
		
        		// Wait for the e4u network
    			boolean bResult = false;
    			boolean bExit = false;				
    			startTime = System.currentTimeMillis();
    			
    			while(!bExit) {
    				try {
	    				wifiInfo = wifiManager.getConnectionInfo();
	    				// Android reports the SSID in double quotes, so they are stripped first. A
	    				// null SSID throws here and is handled like a mismatch: wait one second
	    				// and retry.
	    				String wifiName = wifiInfo.getSSID().replace("\"", "");
	    				// Check if remote device found
	    				if (wifiName.contains("E4U-")) {
	    						
	    					// The serial code is the network name without its prefix
	    					String serialCode = wifiName.replace("E4U-", "");
	    					
	    					// The SSID keeps the full name, the serial code takes the stripped name. The
	    					// address and port come from a setting, because every E4U device is
	    					// reached at the same point on its own network.
	    					eliosWifiConfigurationEdit.setSSID(wifiName);
	    					eliosWifiConfigurationEdit.setSerialCode(serialCode);
	        				
	    					// Target access point address
	    					String[] accessPoint = FebosHpApplication.getInstance().getLocalSettings().getDeviceAccessPointAddress().split(":");
	    					eliosWifiConfigurationEdit.setRemoteDeviceAddress(accessPoint[0]);
	    					eliosWifiConfigurationEdit.setRemoteDevicePort(accessPoint[1]);
	    					
	    					// Save configuration
	    					eliosWifiConfigurationEdit.save(getApplicationContext());
	    					
	    					// Reload active configuration
	    					WiFiConfigurationManager.getActiveWifiConfiguration().load(getApplicationContext());
	    					
	    					bExit = true;
	    					bResult = true;
	    				}
	    				else {
	    					Thread.sleep(OPERATION_WAIT_TIME);
	    				}
    				} catch (Exception e) {
						Thread.sleep(OPERATION_WAIT_TIME);
					}
    				// Operation timed out
    				if (!bExit && System.currentTimeMillis() - startTime >= OPERATION_MAX_DURATION) {
    					// Polling at 1000 ms for 30000 ms gives about 30 attempts. The last check
    					// can overrun the limit by up to one wait.
    					bExit = true;
    				}
    				
    			}
    			
    			// Device network not found
    			if (!bResult) {
    		        // A missing E4U network after the 30 s window is reported as
    		        // RESULT_BAD_ACTIVE_NETWORK with empty extraInfo.
    		        return new Result(RESULT_BAD_ACTIVE_NETWORK);
    			}
        		
		    	//---------------------------------------------------------------
		    	// Step 2: try to connect to elios
		    	//---------------------------------------------------------------
				Configuration deviceConfiguration = new com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration();
				// These parameters come from the values saved in step 1, so step 1 must succeed
				// before this runs.
				deviceConfiguration.addParameter("connectionType", ConnectionType.TCP_DIRECT);
				deviceConfiguration.addParameter("port", eliosWifiConfigurationEdit.getRemoteDevicePort());
				deviceConfiguration.addParameter("address", eliosWifiConfigurationEdit.getRemoteDeviceAddress());
				deviceConfiguration.addParameter("serialCode", eliosWifiConfigurationEdit.getSerialCode());
				deviceConfiguration.addParameter("wifiName", eliosWifiConfigurationEdit.getSSID());
				
				// Try to open connection to the remote device
				bResult = false;
				bExit = false;		
				startTime = System.currentTimeMillis();
    			while (!bExit) {
    				try
					{
    					// Any exception counts as a failed attempt. Attempts repeat every second
    					// within their own 30 s window, measured from this step's start.
    					DeviceManager.startRemoteDevice(deviceConfiguration);
    					bResult = true;
					} catch (Exception e)
					{
						Thread.sleep(OPERATION_WAIT_TIME);
					}
    				// Done or operation timed out
    				if (bResult || System.currentTimeMillis() - startTime >= OPERATION_MAX_DURATION) {
    					bExit = true;
    				}
    			}
    				
				// Can't create remote device
				if (!bResult)
				{
			        return new Result(RESULT_CANT_CREATE_NETWORK, "Can't start remote device");				
				}
			
		    	//---------------------------------------------------------------
		    	// Step 3: get device informations
		    	//---------------------------------------------------------------
				bResult = false;
				bExit = false;		
				startTime = System.currentTimeMillis();
				HardwareInfo hwInfo = null;
    			while (!bExit) {
    				// Try to read hw info
    				try
					{
    					// Only ConnectException is retried here. Any other exception leaves the
    					// task through the outer catch and ends it as RESULT_CANT_CREATE_NETWORK.
    					hwInfo = DeviceManager.getRemoteDevice().getCommandHelper().getHardwareInfo();
					} catch (ConnectException e1)
					{
					}
    				
    				// Once a HardwareInfo is read, the vendor lookup below can rely on hwInfo
    				// being non-null.
    				if (hwInfo != null) {
    					bResult = true;
    				}
										
    				// Done or operation timed out
    				if (bResult || System.currentTimeMillis() - startTime >= OPERATION_MAX_DURATION) {
    					bExit = true;
    				}
    			}
				
				// Can't get HardwareInfo
				if (!bResult)
				{
			        return new Result(RESULT_CANT_CREATE_NETWORK, "Can't get HW info");				
				}
    	    	//---------------------------------------------------------------
    	    	// Step 4 (optional): set default environment parameters
    	    	//---------------------------------------------------------------
				if (FebosHpApplication.getInstance().getEnvironmnet().isFeatureEnabled("mandatory_vendor_id"))
				{
					Vendor vendor = FebosHpApplication.getInstance().getEnvironmnet().getVendor(hwInfo.getVendorId());
					// Undefined vendor
					if (vendor == null)
					{
				        // The unknown vendor id travels in extraInfo, so the user sees it in the
				        // status text.
				        return new Result(RESULT_DEVICE_NOT_ALLOWED, "Vendor: " + hwInfo.getVendorId());							
					} 
					// Vendor found -> Get vendor parameters
					else
					{
						DeviceConfiguration deviceParameters = vendor.getDeviceConfiguration(DeviceManager.getRemoteDevice().getSignature());
						// Set default values...
						if (deviceParameters != null) {
							// This cast requires the remote device to implement IConfigurable. A
							// ClassCastException ends the task through the outer catch.
							IConfigurable configurableDevice = (IConfigurable)DeviceManager.getRemoteDevice();
							// Parameters are written to the device only when override returns
							// true. Otherwise step 4 adds nothing and the task succeeds.
							if (configurableDevice.getConfiguration().override(deviceParameters.getParameters())) {
				    			bResult = false;
				    			bExit = false;		
				        		
				    			// The timeout keeps counting from the start of step 3
				    			while (!bExit) {
				    				try
									{
				    					// Write parameters
										configurableDevice.getConfiguration().write(true);
										bResult = true;
									} catch (ConfigurationException e)
									{
										Thread.sleep(OPERATION_WAIT_TIME);
									}
				    				// Done or operation timed out
				    				if (bResult || System.currentTimeMillis() - startTime >= OPERATION_MAX_DURATION) {
				    					bExit = true;
				    				}
				    			}
								// PArametrs initialization fails
								if (!bResult)
								{
							        return new Result(RESULT_CANT_CREATE_NETWORK, "Can't initialize device parameters");				
								}
							}
						}
					}
				}
				
				return new Result(RESULT_OK);
        	} catch (Exception e)
			{
        		Log.d("WIZ", String.valueOf(e.getMessage()));
		        // This catches everything not handled above, including an interrupted sleep. The
		        // exception's class name becomes extraInfo.
		        return new Result(RESULT_CANT_CREATE_NETWORK, e.getClass().getCanonicalName());
			}
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            
            // Did it went fine?
            if (result.result == RESULT_OK)
            {
            	// Change icon
		        textViewStatus.setText(ActivityWiFiWizardE4UWiFiIdVerify.this.getResources().getText(R.string.wifi_wizard_code_verify_text_found));
		    	imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(
		    			getResources(), 
		    			R.raw.wifi_wizard_search_wifi_ok, 
		    			Color.BLACK, 
		    			0xFFEEEEEE));

				// Direct connection
				if (eliosWifiConfigurationEdit.getConnectionType() == WifiConnectionType.DIRECT) {
					// Mark installation as completed
					FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(true);
				}
				// Use a network connection, check if the network is visible
				else {
					// Mark installation as not completed, it will be completed at the end of the wizard
					FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(false);
					
					// Set the next activity
					wizardConfiguration.setNextActivityClass(ActivityWiFiWizardCheckNetworkVisibility.class);
					
					// Goto next activity
					goNextWizardActivity();
				}
				
				// Enable buttons
				setCancelButtonEnabled(false);					
				// For a direct connection the user must still press finish. For other types
				// navigation has already happened above, so confirm repeats the same transition.
				setConfirmButtonEnabled(true);		
				
            }
            else
            {
            	// Change icon
            	String strResult;
            	switch (result.result) {
            		case RESULT_WIFI_NOT_ENABLED: strResult = "RESULT_WIFI_NOT_ENABLED"; break;
            		case RESULT_DEVICE_NETWORK_NOT_FOUND: strResult = "RESULT_DEVICE_NETWORK_NOT_FOUND"; break;
            		case RESULT_CANT_CREATE_NETWORK: strResult = "RESULT_CANT_CREATE_NETWORK"; break;
            		case RESULT_BAD_ACTIVE_NETWORK: strResult = "RESULT_BAD_ACTIVE_NETWORK"; break;
            		case RESULT_DEVICE_NOT_ALLOWED: strResult = "RESULT_DEVICE_NOT_ALLOWED"; break;
            		default: strResult = "";
            	}
            	
				// Mark installation as not completed
				FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(false);
            	
            	String strMessage;
            	
            	// Handle specific case
            	if (result.result == RESULT_DEVICE_NOT_ALLOWED) {
            		strMessage = getResources().getString(R.string.activity_device_check_hardware_not_allowed);
            	}
            	else {
            		strMessage = getResources().getString(R.string.wifi_wizard_code_verify_text_not_found);
            	}
            	
            	// Results built with one argument carry an empty extraInfo. For example, the text
            	// ends in "(RESULT_BAD_ACTIVE_NETWORK: )". An unlisted code shows as " (: ...)".
            	textViewStatus.setText(strMessage + " (" + strResult + ": " + result.extraInfo + ")");
		    	imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(
		    			getResources(), 
		    			R.raw.wifi_wizard_search_wifi_fail, 
		    			Color.BLACK, 
		    			0xFFEEEEEE));
				
            	// Enable buttons
				setCancelButtonEnabled(true);
				// After a failure the activity can be left without the exit confirmation dialog.
				setDisableConfirmationOnExit(true);
            }

        }
    }
    

    /**
     * Carries a RESULT_* code from the background thread to onPostExecute. extraInfo is an empty
     * string, never null, when built with the code alone.
     */
    private class Result
    {
    	public int result;
    	public String extraInfo;
    	
    	public Result(int result)
    	{
    		this.result = result;
    		this.extraInfo = "";
    	}

    	public Result(int result, String extraInfo)
    	{
    		this.result = result;
    		this.extraInfo = extraInfo;

    	}
    }
}
