/*
 * Turns a series of cumulative meter readings into energy totals for a period, taking each total
 * as the last reading minus the first one. Each result is wrapped in a Property and stored in a
 * map keyed by its type, where contains and getProperty look it up. The expected order is load for
 * the rated power, then setRawDataItems, then calculate, which rebuilds the whole map. The map is
 * null until calculate first runs, so contains and getProperty throw NullPointerException before
 * that. The static helpers build row maps for list display and convert between currency codes,
 * symbols and indexes.
 */
package com.raldedor.febos_hp.data.analysis;

import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.util.HashMap;

public abstract class AnalysisManagerBase implements IAnalysisManager {
    
    /**
     * Null until calculate runs; resetProperties replaces it with a new map on every run.
     */
    protected HashMap<PropertyType, Property> properties = null;
    /**
     * Set by load from the generation capacity and used as the divisor for equivalent hours.
     */
    protected float solarInstalltionRatedPower = 0;
    /**
     * calculate reads only the first and last elements for totals and every element for the power
     * peak; a null or empty array makes it throw.
     */
    protected RawDataItem[] rawDataItems = null;
    
    public AnalysisManagerBase() {
        
    }
    
    @Override
    public RawDataItem[] getRawDataItems() {
        return rawDataItems;
    }
    @Override
    public void setRawDataItems(RawDataItem[] rawDataItems) {
        this.rawDataItems = rawDataItems;
    }
    
    @Override
    public boolean contains(PropertyType type) {
        return properties.containsKey(type);
    }
    
    @Override
    public void calculate() throws Exception {
        // Resetting first matters because addProperty throws when a key from a previous run is
        // still present.
        resetProperties();
        
        /* Consumed energy */
        float en = 0;
        float enBase = 0;
        // Consumption is the sum of the three F1 to F3 counters; for example, F1 going from 100 to
        // 120, F2 by 5 and F3 by 0 gives 25.
        en = rawDataItems[rawDataItems.length - 1].consumedEnergyF1 - rawDataItems[0].consumedEnergyF1;
        en += rawDataItems[rawDataItems.length - 1].consumedEnergyF2 - rawDataItems[0].consumedEnergyF2;
        en += rawDataItems[rawDataItems.length - 1].consumedEnergyF3 - rawDataItems[0].consumedEnergyF3;
        // Kept apart because en is reused below and the self-consumed index divides by this
        // consumption total.
        enBase = en;
        addProperty(new Property(GenericProperty.CONSUMED_ENERGY, en));
        
        /* Produced energy */
        en = rawDataItems[rawDataItems.length - 1].producedEnergy - rawDataItems[0].producedEnergy;
        addProperty(new Property(GenericProperty.PRODUCED_ENERGY, en));
        
        /* Intaken energy */
        en = rawDataItems[rawDataItems.length - 1].intakenEnergy - rawDataItems[0].intakenEnergy;
        addProperty(new Property(GenericProperty.INTAKEN_ENERGY, en));
        
        /* Withdrawn energy */
        en = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF1 - rawDataItems[0].withdrawnEnergyF1;
        en += rawDataItems[rawDataItems.length - 1].withdrawnEnergyF2 - rawDataItems[0].withdrawnEnergyF2;
        en += rawDataItems[rawDataItems.length - 1].withdrawnEnergyF3 - rawDataItems[0].withdrawnEnergyF3;
        addProperty(new Property(GenericProperty.WITHDRAWN_ENERGY, en));
        
        /* Self consumed energy */
        en = (rawDataItems[rawDataItems.length - 1].producedEnergy - rawDataItems[0].producedEnergy) - (rawDataItems[rawDataItems.length - 1].intakenEnergy - rawDataItems[0].intakenEnergy);
        addProperty(new Property(GenericProperty.SELF_CONSUMED_ENERGY, en));
    
        /* Energy credit */
        en = (rawDataItems[rawDataItems.length - 1].intakenEnergy - rawDataItems[0].intakenEnergy)
                - ((rawDataItems[rawDataItems.length - 1].withdrawnEnergyF1 - rawDataItems[0].withdrawnEnergyF1)
                + (rawDataItems[rawDataItems.length - 1].withdrawnEnergyF2 - rawDataItems[0].withdrawnEnergyF2)
                + (rawDataItems[rawDataItems.length - 1].withdrawnEnergyF3 - rawDataItems[0].withdrawnEnergyF3));
        addProperty(new Property(GenericProperty.ENERGY_CREDIT, en, "%.2f", null, " kWh"));

        /* % Self consumed index */
        en = (((rawDataItems[rawDataItems.length - 1].producedEnergy - rawDataItems[0].producedEnergy) - (rawDataItems[rawDataItems.length - 1].intakenEnergy - rawDataItems[0].intakenEnergy)) / enBase) * 100F;
        if (Float.isNaN(en) || Float.isInfinite(en)) en = 0;
        addProperty(new Property(GenericProperty.SELF_CONSUMED_INDEX, en, "%.2f", null, " %"));
    
        /* Produced power peak */
        float max = 0F;
        for (RawDataItem item : rawDataItems) {
            max = Math.max(max, item.producedPower);
        }
        addProperty(new Property(GenericProperty.PRODUCED_POWER_PEAK, max, "%.2f", null, " kW"));
        
        /* Energy equivalent hours */
        float eqv = (rawDataItems[rawDataItems.length - 1].producedEnergy - rawDataItems[0].producedEnergy) / solarInstalltionRatedPower;
        addProperty(new Property(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY, eqv, "%.2f"));
    }
    
    @Override
    public void load(Elios4youConfiguration configuration) {
        this.solarInstalltionRatedPower = configuration.getGenerationCapacity();
    }
    
    protected void resetProperties() {
        properties = new HashMap<PropertyType, Property>();
    }
    
    protected void removeProperty(PropertyType type) {
        properties.remove(type);
    }
    
    protected void addProperty(Property property) throws Exception {
        // Within one calculate run each type is added once, so this only throws when subclass code
        // adds a type twice.
        if (properties.containsKey(property.getProperty())) {
            throw new Exception("Key already exists");
        }
        properties.put(property.getProperty(), property);
    }
    
    @Override
    public Property getProperty(PropertyType type) {
        return properties.get(type);
    }
    
    /**
     * Builds a display row whose "type" is "double" when value2 is present and "single" otherwise;
     * highlight is stored as text, so a null Boolean becomes "null".
     */
    public static HashMap<String, Object> getItem(PropertyType key, String text, String value1, String value2, Boolean highlight) {
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put("key", key);
        temp.put("text", text);
        temp.put("value1", value1);
        if (value2 != null) {
            temp.put("value2", value2);
            temp.put("type", "double");
        } else {
            temp.put("type", "single");
        }
        temp.put("highlight", String.valueOf(highlight));
        return temp;
    };
    
    /**
     * Unknown codes give an empty string; a null code throws NullPointerException.
     */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode.equals("EUR")) return "\u20ac";
        if (currencyCode.equals("USD")) return "$";
        if (currencyCode.equals("AUD")) return "$";
        if (currencyCode.equals("CAD")) return "$";
        if (currencyCode.equals("GBP")) return "\u00a3";
        if (currencyCode.equals("DKK")) return "kr.";
        if (currencyCode.equals("NOK")) return "kr.";
        if (currencyCode.equals("SEK")) return "kr.";
        if (currencyCode.equals("TRY")) return "t.";
        if (currencyCode.equals("CZK")) return "Kc";
        return "";
    };
    
    /**
     * Paired with getCurrencyByIndex: "GBP" gives 4 and 4 gives back "GBP"; EUR and any unknown
     * code both give 0, which maps back to "EUR".
     */
    public static int getCurrencyIndex(String currencyCode) {
        if (currencyCode.equals("USD")) return 1;
        if (currencyCode.equals("AUD")) return 2;
        if (currencyCode.equals("CAD")) return 3;
        if (currencyCode.equals("GBP")) return 4;
        if (currencyCode.equals("DKK")) return 5;
        if (currencyCode.equals("NOK")) return 6;
        if (currencyCode.equals("SEK")) return 7;
        if (currencyCode.equals("TRY")) return 8;
        if (currencyCode.equals("CZK")) return 9;
        return 0;
    }
    
    public static String getCurrencyByIndex(int currencyCode) {
        switch (currencyCode) {
            case 1:
                return "USD";
            case 2:
                return "AUD";
            case 3:
                return "CAD";
            case 4:
                return "GBP";
            case 5:
                return "DKK";
            case 6:
                return "NOK";
            case 7:
                return "SEK";
            case 8:
                return "TRY";
            case 9:
                return "CZK";
            // default falls through into case 0, so any index outside 1 to 9 yields "EUR".
            default:
            case 0:
                return "EUR";
        }
    };
}
