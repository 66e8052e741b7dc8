/*
 * Turns a series of cumulative meter readings into money and efficiency figures for a summary
 * table, on top of the generic analysis in the base class. load copies the tariffs and the billing
 * scheme from an Elios4youConfiguration into fields. calculate then runs the base calculation and
 * takes last-minus-first differences of the raw readings. It prices those differences with the
 * fields and stores each result as a Property keyed by a RaldedorProperty or GenericProperty
 * constant. getListViewItems reads the stored properties back as table rows, so the calls belong
 * in the order load, calculate, getListViewItems.
 */
package com.raldedor.febos_hp.data.economy.it;

import android.content.Context;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.analysis.AnalysisManagerBase;
import com.raldedor.febos_hp.data.analysis.GenericProperty;
import com.raldedor.febos_hp.data.analysis.Property;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItalyAnalysisManager extends AnalysisManagerBase {
	/**
	 * Billing scheme that selects the branch of the production switch in calculate. It stays null
	 * until load sets it, and switching on a null enum throws NullPointerException, so load must
	 * run first.
	 */
	private TipoContoEnergia tipoContoEnergia = null;
	
	/**
	 * Price per unit of energy withdrawn in band F1; calculate multiplies F1 differences by it and
	 * averages it with the F23 price for appliance consumption.
	 */
	private float withdrawnF1Tariff;
	/**
	 * Price per unit for the combined F2 and F3 bands, which calculate always sums into one F23
	 * quantity.
	 */
	private float withdrawnF23Tariff; 
	/**
	 * Average of the F1 and F23 prices, computed only in load; it values self-consumed energy
	 * under I_IV.
	 */
	private float withdrawnMeanTariff;
	/**
	 * Price for energy fed into the grid under I_IV; load sets it to a constant rather than a
	 * configured value.
	 */
	private float intakenTariff;
	/**
	 * Per-unit price for all produced energy under I_IV, filled from the same configured first
	 * tariff as tariffaOmniComprensiva.
	 */
	private float tariffaUnicaDiProduzione = 0f;
	/**
	 * Per-unit price for fed-in energy under V.
	 */
	private float tariffaOmniComprensiva = 0f;
	/**
	 * Per-unit bonus for self-consumed energy under V, taken from the configured second tariff.
	 */
	private float tariffaPremioAutoconsumo = 0f;
	
	/**
	 * Returns the F1 price per unit, not an amount of money.
	 */
	public float getWithdrawnF1Cost() {
		return withdrawnF1Tariff;
	}

	/**
	 * Replaces the F1 price that calculate reads; load overwrites this field, so a value set
	 * before load is lost.
	 */
	public void setWithdrawnF1Cost(float withdrawnF1Tariff) {
		this.withdrawnF1Tariff = withdrawnF1Tariff;
	}

	public float getWithdrawnF23Cost() {
		return withdrawnF23Tariff;
	}

	public void setWithdrawnF23Cost(float withdrawnF23Tariff) {
		this.withdrawnF23Tariff = withdrawnF23Tariff;
	}

	/**
	 * Every energy figure here is the difference between the last and first entry of rawDataItems,
	 * so the array must hold at least one item; with exactly one item all differences are zero.
	 */
	public void calculate() throws Exception {
		// calcola le proprietà generiche
		super.calculate();
		
		
		// calcola le proprietà specifiche
		
		
		//
		// prelievo
		//
		
		// rileva quanto di prelievo è avvenuto nell'ultima lettura totale
		float withdrawnF1Energy = rawDataItems[rawDataItems.length-1].withdrawnEnergyF1 - rawDataItems[0].withdrawnEnergyF1;
		// F2 and F3 are summed into a single F23 band, e.g. F2 rising by 12 and F3 by 8 gives 20.
		float withdrawnF23Energy = (rawDataItems[rawDataItems.length-1].withdrawnEnergyF2 - rawDataItems[0].withdrawnEnergyF2) +
									 (rawDataItems[rawDataItems.length-1].withdrawnEnergyF3 - rawDataItems[0].withdrawnEnergyF3);
		
		// calcola il prelievo in denaro
		float withdrawnF1Cash = withdrawnF1Tariff * withdrawnF1Energy;
		// Example: 20 units at an F23 price of 0.15 gives 3.0.
		float withdrawnF23Cash = withdrawnF23Tariff * withdrawnF23Energy;
		
		// rileva quanto dei dati consumati è provenuto da prelievo nell'ultima lettura
		float consumedF1Energy = rawDataItems[rawDataItems.length-1].consumedEnergyF1 - rawDataItems[0].consumedEnergyF1;
		// Consumption per band uses the same last-minus-first method as withdrawal.
		float consumedF23Energy = (rawDataItems[rawDataItems.length-1].consumedEnergyF2 - rawDataItems[0].consumedEnergyF2) +
									 (rawDataItems[rawDataItems.length-1].consumedEnergyF3 - rawDataItems[0].consumedEnergyF3);
		
		// memorizza i risultati per dati prelevati
		addProperty(new Property(RaldedorProperty.WITHDRAWN_F1_ENERGY, withdrawnF1Energy));
		addProperty(new Property(RaldedorProperty.WITHDRAWN_F1_CASH, withdrawnF1Cash));
		addProperty(new Property(RaldedorProperty.WITHDRAWN_F23_ENERGY, withdrawnF23Energy));
		addProperty(new Property(RaldedorProperty.WITHDRAWN_F23_CASH, withdrawnF23Cash));
		// Total withdrawn cash is the sum of the two band amounts just computed.
		addProperty(new Property(RaldedorProperty.WITHDRAWN_CASH, withdrawnF1Cash + withdrawnF23Cash));
		
		addProperty(new Property(RaldedorProperty.CONSUMED_F1_ENERGY, consumedF1Energy));
		addProperty(new Property(RaldedorProperty.CONSUMED_F23_ENERGY, consumedF23Energy));
		// Consumption is priced at the withdrawal tariffs, as if all of it came from the grid: 50
		// F1 units at 0.2 plus 30 F23 units at 0.15 gives 14.5.
		addProperty(new Property(RaldedorProperty.CONSUMED_CASH, withdrawnF1Tariff * consumedF1Energy + withdrawnF23Tariff * consumedF23Energy));
		
		float withdrawnTotalEnergy = withdrawnF1Energy + withdrawnF23Energy;
		// Percentage of withdrawn energy that fell in F23; the zero check yields 0 instead of
		// dividing by zero. Example: F1 30 and F23 70 gives 70/100*100 = 70.
		float withdrawnEnergyIndex = withdrawnTotalEnergy == 0 ? 0 : ((float)withdrawnF23Energy/(float)(withdrawnTotalEnergy))*100f;
		
		// Stored with two decimals and a percent suffix for display.
		addProperty(new Property(RaldedorProperty.WITHDRAWN_ENERGY_INDEX, withdrawnEnergyIndex, "%.2f", null, " %"));

		float consumedTotalEnergy = consumedF1Energy + consumedF23Energy;
		// Same F23 share as above, computed on consumption instead of withdrawal.
		float consumedEnergyIndex = consumedTotalEnergy == 0 ? 0 : ((float)consumedF23Energy/(float)(consumedTotalEnergy))*100f;
		
		addProperty(new Property(RaldedorProperty.CONSUMED_ENERGY_INDEX, consumedEnergyIndex, "%.2f", null, " %"));
		
		
		
		//
		// produce
		//

		// conto di produzione in base al soggetto ritiratore impostato
		switch (this.tipoContoEnergia) 
		{
		case V:
	    	// Under V, produced cash is fed-in energy at the all-inclusive tariff plus
	    	// self-consumed energy at the bonus tariff; e.g. 100 units at 0.2 and 40 at 0.05 give
	    	// 20 + 2 = 22.
	    	float producedCash = 
	    					this.tariffaOmniComprensiva * this.getProperty(GenericProperty.INTAKEN_ENERGY).getFloat() +
	    					this.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat() * this.tariffaPremioAutoconsumo;

	    	addProperty(new Property(RaldedorProperty.PRODUCED_CASH, producedCash));
	    	
	    	float intakenCash = 
					this.tariffaOmniComprensiva * this.getProperty(GenericProperty.INTAKEN_ENERGY).getFloat();

	    	addProperty(new Property(RaldedorProperty.INTAKEN_CASH, intakenCash));

	    	float selfConsumedCash = 
					this.tariffaPremioAutoconsumo * this.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat();
	    	
	    	addProperty(new Property(RaldedorProperty.SELF_CONSUMED_CASH, selfConsumedCash));

	    	// Repeats the produced-cash formula, so under V CASH_GAIN equals PRODUCED_CASH and
	    	// also INTAKEN_CASH plus SELF_CONSUMED_CASH.
	    	float cashGain = 
					getProperty(GenericProperty.INTAKEN_ENERGY).getFloat() * 
					this.tariffaOmniComprensiva + 
					this.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat() *
					this.tariffaPremioAutoconsumo;

	    	// Stored with two decimals and a currency prefix.
	    	addProperty(new Property(RaldedorProperty.CASH_GAIN, cashGain, "%.2f", "\u20ac ", null));
			break;

		// Under I_IV the three parts are priced separately and added, e.g. produced 200 at 0.3 =
		// 60, fed-in 100 at 0.11 = 11, self-consumed 40 at a mean of 0.15 = 6, gain 77.
		case I_IV:
	    	// calcolo del conto di produzione
			// quota di energia elettrica prodotta:
			producedCash = 
					getProperty(GenericProperty.PRODUCED_ENERGY).getFloat() * this.tariffaUnicaDiProduzione;
			
			addProperty(new Property(RaldedorProperty.PRODUCED_CASH, producedCash));
			
			
	    	// quota di energia elettrica immessa in rete nell'ausiliario:
			intakenCash = 
					getProperty(GenericProperty.INTAKEN_ENERGY).getFloat() * 
					intakenTariff;
			
			addProperty(new Property(RaldedorProperty.INTAKEN_CASH, intakenCash));
			
			
	    	// quota di energia autoconsumata:
			selfConsumedCash = 
					this.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat() * 
					this.withdrawnMeanTariff;
					
			// Self-consumed energy is valued at the average withdrawal price taken in load.
			addProperty(new Property(RaldedorProperty.SELF_CONSUMED_CASH, selfConsumedCash));

			
			
	    	// calcolo del guadagno globale
			cashGain = 
					producedCash + 
					intakenCash +
					selfConsumedCash;

			addProperty(new Property(RaldedorProperty.CASH_GAIN, cashGain, "%.2f", "\u20ac ", null));
			break;
			
		// Puts a text placeholder with a plain %s format in all four cash properties, so each of
		// these keys still has an entry for the table.
		default:
			// non possible calcolare un conto di produzione in quanto l'utente non ha settato l'opzione
			// oppure potrebbe avere settato un ritiratore/tariffa non compatibile

	    	// calcolo del conto di produzione
			// quota di energia elettrica prodotta:
			addProperty(new Property(RaldedorProperty.PRODUCED_CASH, "--", "%s"));
			
			
	    	// quota di energia elettrica immessa in rete nell'ausiliario:
			addProperty(new Property(RaldedorProperty.INTAKEN_CASH, "--", "%s"));

			
			
	    	// quota di energia autoconsumata:
			addProperty(new Property(RaldedorProperty.SELF_CONSUMED_CASH, "--", "%s"));

			
			
	    	// calcolo del guadagno globale
			addProperty(new Property(RaldedorProperty.CASH_GAIN, "--", "%s"));
			break;
		}
		
		
		//
		// prodotto dalle ripartizioni delle utenze elettriche del prodotto
		//
		
		// stima i consumi delle utenze
		float eerCop;
		
		// Consumption of the socket, auxiliary and pdc loads, plus heat and cool, again comes from
		// last-minus-first differences.
		float socketEnergy = rawDataItems[rawDataItems.length-1].consumedSocketEnergy - rawDataItems[0].consumedSocketEnergy;
		float auxEnergy = rawDataItems[rawDataItems.length-1].consumedAuxEnergy - rawDataItems[0].consumedAuxEnergy;
		float pdcEnergy = rawDataItems[rawDataItems.length-1].consumedPdcEnergy - rawDataItems[0].consumedPdcEnergy;
		float heatEnergy = rawDataItems[rawDataItems.length-1].consumedHeatEnergy - rawDataItems[0].consumedHeatEnergy;
		float coolEnergy = rawDataItems[rawDataItems.length-1].consumedCoolEnergy - rawDataItems[0].consumedCoolEnergy;
		
		// stima quindi l'eer/cop:
		eerCop = (heatEnergy + coolEnergy)/pdcEnergy;
		// If pdcEnergy is 0, the division gives NaN or infinity, and the result is stored as 0.
		// Heat and cold both count as exchanged energy. For example, heat 300, cool 60 and pdc 80
		// gives 360/80 = 4.5.
		eerCop = (!Float.isNaN(eerCop) 
				&& eerCop != Float.POSITIVE_INFINITY 
				&& eerCop != Float.NEGATIVE_INFINITY) ? Math.abs(eerCop) : 0.0f;

		// memorizza i risultati
		addProperty(new Property(RaldedorProperty.CONSUMED_BY_SOCKET_ENERGY, socketEnergy));
		// Appliance consumption is priced at the plain average of the F1 and F23 prices,
		// recomputed here rather than read from withdrawnMeanTariff; e.g. 10 units at (0.2 +
		// 0.1)/2 gives 1.5.
		addProperty(new Property(RaldedorProperty.CONSUMED_BY_SOCKET_CASH, socketEnergy* (withdrawnF1Tariff + withdrawnF23Tariff)/2f));

		addProperty(new Property(RaldedorProperty.CONSUMED_BY_AUX_ENERGY, auxEnergy));
		addProperty(new Property(RaldedorProperty.CONSUMED_BY_AUX_CASH, auxEnergy * (withdrawnF1Tariff + withdrawnF23Tariff)/2f));

		addProperty(new Property(RaldedorProperty.CONSUMED_BY_PDC_ENERGY, pdcEnergy));
		addProperty(new Property(RaldedorProperty.CONSUMED_BY_PDC_CASH, pdcEnergy * (withdrawnF1Tariff + withdrawnF23Tariff)/2f));

		// The raw heat and cool differences are stored with a two-decimal kWh format.
		addProperty(new Property(RaldedorProperty.HEATING_THERMAL_EFFICENCY, heatEnergy, "%.2f", null, " kWh"));
		addProperty(new Property(RaldedorProperty.COOLING_THERMAL_EFFICENCY, coolEnergy, "%.2f", null, " kWh"));
		
		
		// Stored after the check above, so it is finite and not negative, since Math.abs flips any
		// negative ratio.
		addProperty(new Property(RaldedorProperty.EER_COP, eerCop));
	}
	
	/**
	 * Copies the configuration into fields. It must run before calculate, because calculate reads
	 * every tariff field and switches on tipoContoEnergia.
	 */
	public void load(Elios4youConfiguration configuration)
	{
		super.load(configuration);
		
		// conto di produzione:
		tipoContoEnergia = configuration.getProductionBillingType() == Elios4youConfiguration.ProductionBillingType.SINGLE ? 
				TipoContoEnergia.I_IV : TipoContoEnergia.V;
		
		// Both per-scheme production tariffs come from the first configured tariff; calculate
		// reads only the one that matches tipoContoEnergia.
		this.tariffaUnicaDiProduzione = configuration.getProductionBillingFirstTariff();
		this.tariffaOmniComprensiva = configuration.getProductionBillingFirstTariff();
		this.tariffaPremioAutoconsumo = configuration.getProductionBillingSecondTariff();

		// costi:
		this.withdrawnF1Tariff = configuration.getWithdrawnTariffF1();

		this.withdrawnF23Tariff = configuration.getWithdrawnTariffF23();
		
		// Averaged once here, so later calls to the F1 or F23 setters do not change this value.
		this.withdrawnMeanTariff = (this.withdrawnF1Tariff + this.withdrawnF23Tariff) / 2f;
		
		// Fixed value, not read from the configuration.
		this.intakenTariff = 0.11f;
	}
	
	/**
	* ritorna la lista di elementi da mostrare nella tabella del riepilogo dei valori calcolati
	**/
	public List<HashMap<String, Object>> getListViewItems(Context context) {
		// Each getItem call adds one row in display order, pairing a label resource with an energy
		// value and, where given, a cash value. The figures come from properties that calculate
		// stores, so the rows show current results only after calculate has run.
		List<HashMap<String, Object>> listViewItems = new ArrayList<HashMap<String, Object>>();
		
		// produzione:
		listViewItems.add(getItem(GenericProperty.PRODUCED, 
				(String) context.getText(R.string.activity_analysis_energy_table_panel_produced),
				getProperty(GenericProperty.PRODUCED_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.PRODUCED_CASH).getFormattedValue(),true));

		// immesso in rete:
		listViewItems.add(getItem(GenericProperty.INTAKEN,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_intaked),
				getProperty(GenericProperty.INTAKEN_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.INTAKEN_CASH).getFormattedValue(),true));

		// consumo autoprodotto:
		listViewItems.add(getItem(GenericProperty.SELF_CONSUMED,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_selfconsumed),
				getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.SELF_CONSUMED_CASH).getFormattedValue(),true));
		
		// prelievo F1:
		listViewItems.add(getItem(RaldedorProperty.WITHDRAWN_F1,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_withdrawn_f1),
				getProperty(RaldedorProperty.WITHDRAWN_F1_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.WITHDRAWN_F1_CASH).getFormattedValue(),false));

		// prelievo F23:
		listViewItems.add(getItem(GenericProperty.WITHDRAWN,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_withdrawn_f23),
				getProperty(RaldedorProperty.WITHDRAWN_F23_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.WITHDRAWN_F23_CASH).getFormattedValue(),false));

		// prelievo totale:
		listViewItems.add(getItem(GenericProperty.WITHDRAWN, 
				(String) context.getText(R.string.activity_analysis_energy_table_panel_withdrawn),
				getProperty(GenericProperty.WITHDRAWN_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.WITHDRAWN_CASH).getFormattedValue(),true));

		// consumi F1:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_F1,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_consumed_f1),
				getProperty(RaldedorProperty.CONSUMED_F1_ENERGY).getFormattedValue(),
				"",false));

		// consumi F23:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_F23,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_consumed_f23),
				getProperty(RaldedorProperty.CONSUMED_F23_ENERGY).getFormattedValue(),
				"",false));

		// consumi totali::
		listViewItems.add(getItem(GenericProperty.CONSUMED, 
				(String) context.getText(R.string.activity_analysis_energy_table_panel_consumed),
				getProperty(GenericProperty.CONSUMED_ENERGY).getFormattedValue(),
				"",true));
		
		// credito energetico:
		listViewItems.add(getItem(GenericProperty.ENERGY_CREDIT,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_energy_credit),
				getProperty(GenericProperty.ENERGY_CREDIT).getFormattedValue(),
				null,true)); 
		
		// guadagno:
		listViewItems.add(getItem(RaldedorProperty.CASH_GAIN,
				(String) context.getText(R.string.activity_analysis_energy_table_panel_money_gain), 
				getProperty(RaldedorProperty.CASH_GAIN).getFormattedValue(),
				null, true)); 
		
		// picco produzione:
		listViewItems.add(getItem(GenericProperty.PRODUCED_POWER_PEAK, 
				(String) context.getText(R.string.activity_analysis_energy_table_peak),
				getProperty(GenericProperty.PRODUCED_POWER_PEAK).getFormattedValue(), 
				null,true));

		// indice energia di prelievo:
		listViewItems.add(getItem(RaldedorProperty.WITHDRAWN_ENERGY_INDEX, 
				(String) context.getText(R.string.activity_analysis_energy_table_index1),
				getProperty(RaldedorProperty.WITHDRAWN_ENERGY_INDEX).getFormattedValue(),
				null,true)); 
		
		// indice energia consumata:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_ENERGY_INDEX, 
				(String) context.getText(R.string.activity_analysis_energy_table_index2), 
				getProperty(RaldedorProperty.CONSUMED_ENERGY_INDEX).getFormattedValue(), 
				null, true)); 
		
		// indice energia autoconsumata:
		listViewItems.add(getItem(GenericProperty.SELF_CONSUMED_INDEX, 
				(String) context.getText(R.string.activity_analysis_energy_table_index3),
				getProperty(GenericProperty.SELF_CONSUMED_INDEX).getFormattedValue(),
				null,true)); 
		
		// indice ore equivalenti:
		listViewItems.add(getItem(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY, 
				(String) context.getText(R.string.activity_analysis_energy_table_index4), 
				getProperty(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY).getFormattedValue(), null, true));
		
		
		// consumi delle utenze del prodotto:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_BY_SOCKET_ENERGY, 
				(String) context.getText(R.string.raldedor_property_consumed_by_socket),
				getProperty(RaldedorProperty.CONSUMED_BY_SOCKET_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.CONSUMED_BY_SOCKET_CASH).getFormattedValue(),true));

		// consumi delle utenze del prodotto:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_BY_AUX_ENERGY, 
				(String) context.getText(R.string.raldedor_property_consumed_by_aux),
				getProperty(RaldedorProperty.CONSUMED_BY_AUX_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.CONSUMED_BY_AUX_CASH).getFormattedValue(),true));

		// consumi delle utenze del prodotto:
		listViewItems.add(getItem(RaldedorProperty.CONSUMED_BY_PDC_ENERGY, 
				(String) context.getText(R.string.raldedor_property_consumed_by_pdc),
				getProperty(RaldedorProperty.CONSUMED_BY_PDC_ENERGY).getFormattedValue(),
				getProperty(RaldedorProperty.CONSUMED_BY_PDC_CASH).getFormattedValue(),true));
		
		// calore globale scambiato nel riscaldamento
		listViewItems.add(getItem(RaldedorProperty.HEATING_THERMAL_EFFICENCY, 
				(String) context.getText(R.string.raldedor_property_heating_thermal_efficency),
				getProperty(RaldedorProperty.HEATING_THERMAL_EFFICENCY).getFormattedValue(),
				null,true));
		
		// calore globale scambiato nel condizionamento
		listViewItems.add(getItem(RaldedorProperty.COOLING_THERMAL_EFFICENCY, 
				(String) context.getText(R.string.raldedor_property_cooling_thermal_efficency),
				getProperty(RaldedorProperty.COOLING_THERMAL_EFFICENCY).getFormattedValue(),
				null, true));

		// efficienza di condizionamento e riscaldamento:
		listViewItems.add(getItem(RaldedorProperty.EER_COP,
				(String) context.getText(R.string.raldedor_property_eer_cop),
				getProperty(RaldedorProperty.EER_COP).getFormattedValue(), null, true));
		
		// Rows follow insertion order: energy balance, gain, peak, indices, then appliance
		// consumption, exchanged heat and the EER/COP figure.
		return listViewItems;
	}
}
