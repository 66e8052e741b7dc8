/*
 * Builds the energy table in a ListView. fillList picks a tariff IAnalysisManager from the
 * configured country, runs it over the data set's raw items and binds the row maps it returns
 * through EnergyTableListAdapter. The constructor and reset call it with null to show an empty
 * table, and update calls it with real data, all under the PanelManager lock.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.economy.flat.FlatAnalysisManager;
import com.raldedor.febos_hp.data.economy.it.ItalyAnalysisManager;
import com.raldedor.febos_hp.data.economy.uk.UKAnalysisManager;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.widgets.datefilterbar.DateFilterBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnergyTableListPanelManager extends PanelManager
{
	private static final String TAG = "EnergyTableListPanelManager";
	protected DateFilterBar dateFilterBar;
	private ListView listView;
	private List<HashMap<String, Object>> itemList;
	private SimpleAdapter adapter;
	private TextView textViewTableHeaderCurrency;

	public EnergyTableListPanelManager(Activity activity)
	{
		super(activity);
		
		listView = activity.findViewById(R.id.listViewEnergyData);
		textViewTableHeaderCurrency = activity.findViewById(R.id.textViewTableHEaderCurrency);
		fillList(null);
	}

	public void update(EnergyDataSet data, DataGranularity granularity)
	{
		fillList(data);
	}

	public void reset()
	{
		fillList(null);
	}
	
	public void displayProgress(float progress)
	{
		//nothing to do here
	}

	public void fillList(EnergyDataSet data)
	{
		synchronized (lockObject)
		{
			IAnalysisManager manager = null;
			Elios4youConfiguration configuration = (Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration();
			int country = configuration.getCountry();
			String currency = "";

			if (data != null)
			{
				// 0 = Italy, 1 = UK, 3 = flat tariff
				switch (country)
				{
					case 0:
						manager = new ItalyAnalysisManager();
						currency = "EUR";
						break;
					case 1:
						manager = new UKAnalysisManager();
						currency = "GBP";
						break;
					case 3:
						manager = new FlatAnalysisManager();
						// For the flat tariff the currency comes from the configuration's own
						// currency index rather than a fixed code.
						currency = AnalysisManagerBase.getCurrencyByIndex(configuration.getCurrency());
						break;
				}

				try
				{
					// The order is load, set raw items, calculate, then read rows. A country other
					// than the three cases leaves manager null, so this call throws and the catch
					// below gives an empty table.
					manager.load(configuration);
					manager.setRawDataItems(data.getRawDataItems());
					manager.calculate();
					
					itemList = manager.getListViewItems(activity.getApplicationContext());
				}
				catch (Exception ex)
				{
					LogBridge.d(TAG, ex.getMessage());
					itemList = new ArrayList<HashMap<String, Object>>();
				}

				// Falls back to EUR when no case set a currency, such as for an unmatched country.
				if (currency.equals("")) currency = "EUR";
				textViewTableHeaderCurrency.setText(FlatAnalysisManager.getCurrencySymbol(currency));
			}
			else
			{
				// Null data leaves the currency header as it was and shows an empty table.
				itemList = new ArrayList<HashMap<String, Object>>();
			}

			// A new adapter is built on each fill, and it reads the text, value1, value2, type and
			// highlight keys of each row map itself.
			adapter = new EnergyTableListAdapter(listView.getContext(), itemList, R.layout.activity_analysis_energy_table_list_item, new String[]{"text"}, new int[]{R.id.textViewText} );
			listView.setAdapter(adapter); 				
		}
	}
}
