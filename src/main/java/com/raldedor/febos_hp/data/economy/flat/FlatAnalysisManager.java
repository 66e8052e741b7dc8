/*
 * Prices a generic energy analysis at two flat rates. load copies the rates from an
 * Elios4youConfiguration. calculate runs the base analysis, then stores withdrawn cash, produced
 * cash and their difference as FlatProperty values. getListViewItems reads these back, together
 * with the base energies, as display rows, so calculate must run before it.
 */
package com.raldedor.febos_hp.data.economy.flat;

import android.content.Context;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.analysis.AnalysisManagerBase;
import com.raldedor.febos_hp.data.analysis.GenericProperty;
import com.raldedor.febos_hp.data.analysis.Property;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlatAnalysisManager extends AnalysisManagerBase{
	
	/**
	 * Price per unit of withdrawn energy; load sets it from the configuration's F1 withdrawal
	 * tariff.
	 */
	private float withdrawnFlatTariff;
	/**
	 * Price per unit of produced energy; load sets it from the configuration's first production
	 * billing tariff.
	 */
	private float productionFlatTariff;

	public float getWithdrawnFlatTariff() {
		return withdrawnFlatTariff;
	}

	public void setWithdrawnFlatTariff(float tariff) {
		this.withdrawnFlatTariff = tariff;
	}

	public float getProductionFlatTariff() {
		return productionFlatTariff;
	}

	public void setProductionFlatTariff(float tariff) {
		this.productionFlatTariff = tariff;
	}
	
	public void calculate() throws Exception{
		
		// The base analysis runs first, and the energy values read below are taken from its
		// properties.
		super.calculate();
		
		// Each cash figure is the energy multiplied by its flat rate, e.g. 100 withdrawn at 0.20
		// gives 20, and 50 produced at 0.10 gives 5.
		float withdrawnCash = getProperty(GenericProperty.WITHDRAWN_ENERGY).getFloat()*withdrawnFlatTariff;
		float producedCash = getProperty(GenericProperty.PRODUCED_ENERGY).getFloat()*productionFlatTariff;

		addProperty(new Property(FlatProperty.WITHDRAWN_CASH,withdrawnCash));
		addProperty(new Property(FlatProperty.PRODUCED_CASH,producedCash));
		// The gain is produced minus withdrawn cash, so with the figures above it is 5 - 20 = -15;
		// it is negative whenever buying costs more than production earns.
		addProperty(new Property(FlatProperty.CASH_GAIN,producedCash-withdrawnCash));

	}
	
	/**
	 * Loads the base configuration and the two flat tariffs that ActivitySIPFlat writes.
	 */
	public void load(Elios4youConfiguration config){
		
		super.load(config);
		// Only the F1 tariff is used, and it is applied flat to all withdrawn energy.
		setWithdrawnFlatTariff(config.getWithdrawnTariffF1());
		setProductionFlatTariff(config.getProductionBillingFirstTariff());
	}
	
	@Override
	public List<HashMap<String, Object>> getListViewItems(Context context){
		
		// Nine rows in a fixed order: produced, intaken, self-consumed, withdrawn, consumed,
		// energy credit, cash gain, then two performance indexes.
		List<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		
		ret.add(getItem(	(GenericProperty) GenericProperty.PRODUCED, 
							(String)context.getText(R.string.activity_analysis_energy_table_panel_produced), 
							getProperty(GenericProperty.PRODUCED_ENERGY).getFormattedValue(),
							getProperty(FlatProperty.PRODUCED_CASH).getFormattedValue(),
							true));
		
		
		// Rows with no cash figure pass an empty string here, while the credit, gain and index
		// rows below pass null.
		ret.add(getItem(	(GenericProperty) GenericProperty.INTAKEN, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_intaked), 
				getProperty(GenericProperty.INTAKEN_ENERGY).getFormattedValue(),
				"",
				true));

		ret.add(getItem(	(GenericProperty) GenericProperty.SELF_CONSUMED, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_selfconsumed), 
				getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFormattedValue(),
				"",
				true));		
		

		ret.add(getItem(	(GenericProperty) GenericProperty.WITHDRAWN, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_withdrawn), 
				getProperty(GenericProperty.WITHDRAWN_ENERGY).getFormattedValue(),
				getProperty(FlatProperty.WITHDRAWN_CASH).getFormattedValue(),
				true));		
		
		ret.add(getItem(	(GenericProperty)  GenericProperty.CONSUMED_ENERGY, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_consumed), 
				getProperty(GenericProperty.CONSUMED_ENERGY).getFormattedValue(),
				"",
				true));				


		ret.add(getItem(	(GenericProperty)  GenericProperty.ENERGY_CREDIT, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_energy_credit), 
				getProperty(GenericProperty.ENERGY_CREDIT).getFormattedValue(),
				null,
				true));	
		
		// The gain is already a cash amount, so it goes in the value column and the cash column is
		// left null.
		ret.add(getItem(	(FlatProperty)  FlatProperty.CASH_GAIN, 
				(String)context.getText(R.string.activity_analysis_energy_table_panel_money_gain), 
				getProperty(FlatProperty.CASH_GAIN).getFormattedValue(),
				null,
				true));	
		
		
		/**Indici prestazionali.*/
		ret.add(getItem(	(GenericProperty) GenericProperty.SELF_CONSUMED_INDEX, 
									(String)context.getText(R.string.activity_analysis_energy_table_index3), 
									getProperty(GenericProperty.SELF_CONSUMED_INDEX).getFormattedValue(),
									null,
									true));
		
		ret.add(getItem(	(GenericProperty) GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY, 
				(String)context.getText(R.string.activity_analysis_energy_table_index4), 
				getProperty(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY).getFormattedValue(),
				null,
				true));
		return ret;
	}
}
