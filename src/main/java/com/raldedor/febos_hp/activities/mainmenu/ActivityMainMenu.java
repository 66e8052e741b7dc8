/*
 * Shows the app's main menu as a list of icon rows and turns each tap into navigation or
 * application exit. initMenuItems builds itemList with one map per row holding text, description,
 * icon and an action code from the MENU_ constants. initListView must run after it, because the
 * adapter and the click listener both read that list. Taps look up the row's action by position,
 * and several entries show a message instead while demo mode is on. Exit runs ExitApplicationTask,
 * which an AUTO_EXECUTE extra of EXIT_APP also starts directly from onCreate.
 */
package com.raldedor.febos_hp.activities.mainmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.ActivitiesManager;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.IContextHelpActivity;
import com.raldedor.febos_hp.activities.diagnostic.ActivityDiagnostic;
import com.raldedor.febos_hp.activities.helpdesk.ActivityHelpDesk;
import com.raldedor.febos_hp.activities.settings.application.ActivityApplicationSettings;
import com.raldedor.febos_hp.activities.settings.installation.ActivityInstallationSettings;
import com.raldedor.febos_hp.activities.update.ActivityUpdate;
import com.raldedor.febos_hp.activities.wizard.ActivityWiFiWizardSelectConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.widgets.navigationbar.NavigationBar;
import com.raldedor.febos_hp.wizard.ExitAction;
import com.raldedor.febos_hp.wizard.WizardActivity;
import com.raldedor.febos_hp.wizard.WizardConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//----------------------------------------------------------------------------------------------------------------------
public class ActivityMainMenu extends BaseActivity implements IContextHelpActivity {
	//----------------------------------------------------------------------------------------------------------------------
	// Members Declarations
	//----------------------------------------------------------------------------------------------------------------------
	public final static int MENU_APPLICATION_SETTINGS 	= 1;
	/**
	 * Action codes stored under each row's action key; their values do not follow row order.
	 * MENU_CLOUD has no row in initMenuItems, and its click case does nothing.
	 */
	public final static int MENU_UPDATE 				= 2;
	public final static int MENU_EXIT 					= 3;
	public final static int MENU_INSTALLATION_SETTINGS 	= 4;
	public final static int MENU_CONFIGURATION_WIZARD	= 5;
	public final static int MENU_DIAGNOSTIC				= 6;
	public final static int MENU_HELP_DESK				= 7;
	public final static int MENU_CLOUD					= 8;

    private NavigationBar navigationBar;
	/**
	 * One map per visible row, in display order; the position passed to the click listener indexes
	 * this list directly.
	 */
	private List<HashMap<String, Object>> itemList;
	/**
	 * A single builder is reused for every error message. Each use sets the message before show,
	 * so each dialog shows the text set just before it.
	 */
	private AlertDialog.Builder alertDialog;
	private SimpleAdapter adapter;

	//----------------------------------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // Recupera i pulsanti di navigazione e inizializza il pulsante corrente
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MENU);

        // Imposta il titolo della barra di stato
		setStatusBarTitle(getText(R.string.activity_main_menu_title));

		// Imposta l'alert dialog per la visualizzazzione dei messaggi di errore
		alertDialog = new AlertDialog.Builder(this);
		// The OK button only cancels the dialog; nothing else follows an error message.
		alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Inizializza gli elementi del menu
		initMenuItems();
		// Order matters: initListView hands itemList to the adapter and reads it on clicks, so the
		// list must already be filled.
		initListView();

		String action = getIntent().getStringExtra("AUTO_EXECUTE");
		// A launch intent with AUTO_EXECUTE set to EXIT_APP starts the exit sequence at once, as
		// tapping the exit row does. Any other value, or no extra, only builds the menu.
		if (action != null && action.equals("EXIT_APP")) {
			ExitApplicationTask exitApplicationTask = new ExitApplicationTask();

			exitApplicationTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//----------------------------------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------------------------------
	public void initListView() {
		ListView listView = (ListView) super.findViewById(R.id.listViewMainMenu);
		                                     
		// MainMenuAdapter fills text, description and icon itself from each map's keys, so the
		// name entry in the from array does not choose what is shown. The adapter only uses that
		// array's length.
		adapter = new MainMenuAdapter(
		    listView.getContext(), 
			itemList,
			R.layout.activity_main_menu_item,
			new String[] {"name"}, 
			new int[] { R.id.menuItemText } 
		);

		listView.setAdapter(adapter);

		// Imposta l'handler per click
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int p, long id) {
				// p is the row position. With the order built in initMenuItems, p = 3 reads action
				// 2, MENU_UPDATE. An action that matches no case does nothing.
				switch ((Integer) itemList.get(p).get("action")) {
				case ActivityMainMenu.MENU_APPLICATION_SETTINGS:
					startActivity(new Intent(getBaseContext(), ActivityApplicationSettings.class));
					break;

				case ActivityMainMenu.MENU_INSTALLATION_SETTINGS:
					// Alle condizioni di esecuzione è demo mostra un messaggio di errore
					if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
						// Demo mode blocks this entry, and likewise help desk, diagnostic and the
						// wizard. Application settings and update stay reachable in demo mode.
						alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
						alertDialog.show();
						return ;
					}
					
					// Se la configurazione del device non è stata aggiornata impedisce l'accesso alle impostazioni dell'installazione
					if (!DeviceManager.getDeviceConfiguration().isUpdated()) {
						// Installation settings also require DeviceManager's device configuration
						// to report isUpdated; until then the user is told to wait.
						alertDialog.setMessage(getString(R.string.activity_settings_installation_wait_for_device));
						alertDialog.show();
						return ;
					}

					startActivity(new Intent(getBaseContext(), ActivityInstallationSettings.class));
					break;

				case ActivityMainMenu.MENU_UPDATE:
					startActivity(new Intent(getBaseContext(), ActivityUpdate.class));
					break;

				case ActivityMainMenu.MENU_CLOUD:
					break;

				case ActivityMainMenu.MENU_HELP_DESK:
					if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
						alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
						alertDialog.show();
						return ;
					}
					startActivity(new Intent(getBaseContext(), ActivityHelpDesk.class));
					break;

				case ActivityMainMenu.MENU_DIAGNOSTIC:
					if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
						alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
						alertDialog.show();
						return ;
					}
					startActivity(new Intent(getBaseContext(), ActivityDiagnostic.class));
					break;

				case ActivityMainMenu.MENU_CONFIGURATION_WIZARD:
					// Alle condizioni di esecuzione è demo mostra un messaggio di errore
					if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
						alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
						alertDialog.show();
						return ;
					}

					WizardConfiguration wizardConfiguration = new WizardConfiguration();

					// Both exit actions are set to DO_NOTHING before the wizard starts at the
					// connection-type step.
					wizardConfiguration.setAbortAction(ExitAction.DO_NOTHING);
					wizardConfiguration.setCompleteAction(ExitAction.DO_NOTHING);
					WizardActivity.startWizard(ActivityMainMenu.this, ActivityWiFiWizardSelectConnectionType.class, wizardConfiguration);
					break;

				case ActivityMainMenu.MENU_EXIT:
					// Same exit sequence as the AUTO_EXECUTE path in onCreate.
					ExitApplicationTask exitApplicationTask = new ExitApplicationTask();

					exitApplicationTask.execute();

					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplied on every resume, not only in onCreate, so the MENU button is selected and
		// disabled again when the user comes back from another screen.
		navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MENU);
	}

	public void initMenuItems() {
		// Crea e popola la lista di elementi visibili nel menu
        itemList = new ArrayList<HashMap<String, Object>>();

        // Wizard di configurazione
        HashMap<String, Object> menuItem = new HashMap<String, Object>();

        // Each row map holds its text and description as resource texts, an icon drawn from a raw
        // SVG resource through SvgCache (with the same two colour arguments for every row), and
        // the action code that the click listener switches on.
        menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_install_wizard_title));
        menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_install_wizard_description));
        menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_wizard, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_CONFIGURATION_WIZARD);
		itemList.add(menuItem);
		
		// Wizard di configurazione dell'implant
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_implant_configuration_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_implant_configuration_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_implant_settings, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_INSTALLATION_SETTINGS);
		itemList.add(menuItem);

		// Settings dell'applicazione
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_app_configuration_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_app_configuration_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_application_settings, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_APPLICATION_SETTINGS);
		itemList.add(menuItem);
		
		// Aggiornamento dell'installazione
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_update_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_update_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_update, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_UPDATE);
		itemList.add(menuItem);
		
		// Diagnostica
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_diagnostic_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_diagnostic_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_diagnostic, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_DIAGNOSTIC);
		itemList.add(menuItem);
				
		// Guide
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_helpdesk_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_helpdesk_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_helpdesk, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_HELP_DESK);
		itemList.add(menuItem);
		
		// Uscita dall'applicazione
		menuItem = new HashMap<String, Object>();
		menuItem.put("text", getBaseContext().getText(R.string.activity_main_menu_exit_title));
		menuItem.put("description", getBaseContext().getText(R.string.activity_main_menu_exit_description));
		menuItem.put("icon", new PictureDrawable(SvgCache.getCachedSvgPicture(getResources(), R.raw.mnu_icon_exit, Color.BLACK, 0xFFEEEEEE)));
		menuItem.put("action", ActivityMainMenu.MENU_EXIT);
		// The exit row is added last, so it is the bottom entry: seven rows in all, at positions 0
		// to 6.
		itemList.add(menuItem);
	}

    private class ExitApplicationTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Sets the inherited exitApplicationOnDestroy flag on the UI thread before any
			// background work starts; the progress dialog is indeterminate.
			ActivityMainMenu.this.exitApplicationOnDestroy = true;
			progressDialog = ProgressDialog.show(ActivityMainMenu.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_exit_application), true);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the UI thread. It disposes the application instance first, then asks
			// ActivitiesManager to finish activities, passing this menu activity.
			FebosHpApplication.getInstance().dispose();
			ActivitiesManager.getInstance().finishActivities(ActivityMainMenu.this);
			try {
				// Keeps the progress dialog up for about 1.5 seconds more; an interruption only
				// cuts the wait short.
				Thread.sleep(1500);
			} catch (InterruptedException ignored) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();

			// Dismisses the dialog, which belongs to this activity, and then calls BaseActivity's
			// finish through super.
			ActivityMainMenu.super.finish();
		}
	}

	@Override
	public String getHelpContext() {
		// Key this screen returns to the context help mechanism.
		return "main_menu";
	}
}
//----------------------------------------------------------------------------------------------------------------------
