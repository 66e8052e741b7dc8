package com.raldedor.febos_hp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurationReader;
import com.raldedor.febos_hp.framework.devices.IConfigurationWriter;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;

/**
 * Base for screens that read a configuration in the background, show it, and write it back.
 * Subclasses must set configuration before readConfiguration runs.
 */
public abstract class ActivityConfigurationEditor extends BaseActivity
{
	protected IDynamicConfiguration configuration;
	/**
	 * Shared by the read and write tasks; it holds only the most recently shown dialog.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialog;

	/**
	 * Restituisce la configurazione modificata a schermo
	 * @return
	 */
	protected IDynamicConfiguration getConfiguration()
	{
		return configuration;
	}

	/**
	 * Legge la configurazione in background e la carica a schermo
	 */
	protected void readConfiguration()
	{
		ReadConfiguration r = new ReadConfiguration();
		// The configuration is captured when the task starts. Each call builds a new task because
		// an AsyncTask can execute only once.
		r.execute(new IDynamicConfiguration[] { getConfiguration() });
	}

	/**
	 * Scrive la configurazione a video sulla configurazione dinamica
	 */
	protected void writeConfiguration()
	{
		WriteConfiguration w = new WriteConfiguration();
		w.execute(new IDynamicConfiguration[] { getConfiguration() });
	}

	/**
	 * Evento per il salvataggio dei dati a schermo
	 * @param button
	 */
	public void clickOk(View button)
	{
		// Screen values must be copied into the configuration before the write starts, or stale
		// values are written.
		updateConfiguration();
		writeConfiguration();
	}

	/**
	 * Evento per l'uscita dalla schermata di configurazione
	 * @param button
	 */
	public void clickCancel(View button)
	{
		finish();
	}

	/**
	 * Questo metodo carica a schermo la configurazione letta
	 */
	protected abstract void updateUI();

	/**
	 * Permette di indicare quale IConfigurationWriter utilizzare durante il salvataggio della configurazione
	 * @return
	 */
	protected abstract IConfigurationWriter getConfigurationWriter();

	/**
	 * Permette di indicare quale IConfigurationReader utilizzare durante il caricamento della configurazione
	 * @return
	 */
	protected abstract IConfigurationReader getConfigurationReader();

	/**
	 * Questo metodo aggiorna la configurazione con i valori a schermo
	 */
	protected abstract void updateConfiguration();

	/**
	 * Azione eseguita al termine della scrittura della configurazione
	 * @param success true se qualche parametro è stato modificato
	 */
	public abstract void doActionOnConfigurationWrite(boolean success);

	/**
	 * Classe privata utile per la lettura della configurazione dei dati
	 *
	 */
	private class ReadConfiguration extends AsyncTask<IDynamicConfiguration, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Show dialog as wait the execution
			progressDialog = ProgressDialog.show(
					ActivityConfigurationEditor.this,
					getText(R.string.activity_dialog_generic_title),
					getText(R.string.activity_dialog_wait),
					true);
		}

		/**
		 * Only ConfigurationException maps to false; any other exception is not caught here.
		 */
		protected Boolean doInBackground(IDynamicConfiguration... params)
		{
			try
			{
				// Attempt to read the configuration
				params[0].read();
			}
			catch (ConfigurationException e)
			{
				// Return false, read failed
				return false;
			}

			// Everything worked fine
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			// Remove the progress bar
			progressDialog.dismiss();

			// Check for success
			if (!result)
			{
				// The dialog cannot be cancelled, so the user must either retry or close the
				// editor. Retrying starts a complete new read.
				alertDialog = new AlertDialog.Builder(ActivityConfigurationEditor.this);

				// Disable termination
				alertDialog.setCancelable(false);

				alertDialog.setMessage(getText(R.string.activity_reading_failed_retry));
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Do the reading again
						readConfiguration();
					}
				});

				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Close the editor
						ActivityConfigurationEditor.this.finish();
					}
				});

				alertDialog.show();
			}
			else
			{
				// Show the configuration
				updateUI();
			}
		}
	}

	/**
	 * Classe privata utile per la scrittura della configurazione a schermo
	 *
	 */
	private class WriteConfiguration extends AsyncTask<IDynamicConfiguration, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Show dialog as wait the execution
			progressDialog = ProgressDialog.show(
					ActivityConfigurationEditor.this,
					getText(R.string.activity_dialog_generic_title),
					getText(R.string.activity_dialog_wait),
					true);
		}

		@Override
		protected Integer doInBackground(IDynamicConfiguration... params)
		{
			try
			{
				// Result convention: a negative value means failure, 0 means written with no
				// changes, and a positive value means at least one parameter changed.
				return params[0].write(true);
			}
			catch (ConfigurationException e)
			{
				// Return -1, failure
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// Remove the progress bar
			progressDialog.dismiss();

			// Check for success
			if (result < 0)
			{
				alertDialog = new AlertDialog.Builder(ActivityConfigurationEditor.this);

				// Disable termination
				alertDialog.setCancelable(false);

				alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
				// Retrying resends the configuration as it already stands; updateConfiguration is
				// not called again.
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Do the writing again
						writeConfiguration();
					}
				});

				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Close the editor
						ActivityConfigurationEditor.this.finish();
					}
				});

				alertDialog.show();
			}
			else
			{
				// Eseguire alcune azioni quando viene concluso il salvataggio dei dati quando qualche parametro è stato modificato
				doActionOnConfigurationWrite(result > 0);
			}
		}
	}

}
