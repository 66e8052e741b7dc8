/*
 * Holds the device settings as Parameter objects in the inherited parameters map, keyed by short
 * device codes, and exposes them through typed getters and setters. The constructor fills the map
 * with defaults; loadDemoValues replaces them with locale-based demo data; read merges everything
 * the reader returns and sets the updated flag, which invalidate clears. write sends the map
 * through the writer, and copyFrom merges another configuration's parameters and adopts its reader
 * and writer. Most getters call get on the map directly, so a key that is absent makes them throw
 * NullPointerException.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.DynamicConfiguration;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;
import com.raldedor.febos_hp.framework.devices.Parameter;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class represents an Elios4you configuration
 *
 */
public class Elios4youConfiguration extends DynamicConfiguration
{
    public static final String TAG = "E4UConfiguration";

    /**
     * These are the values stored under HOL by loadDemoValues and returned by
     * getCountryByAndroidLanguage; no constant is defined for 2.
     */
    public static final int COUNTRY_ITALY = 0;
    public static final int COUNTRY_UK = 1;
    public static final int COUNTRY_FLAT = 3;

    /**
     * Maps to the BIL parameter: SINGLE is 0 and DOUBLE is 1.
     */
    public enum ProductionBillingType
    {
        /**
         * Single rate billing
         */
        SINGLE,
        /**
         * Double rate billing
         */
        DOUBLE
    }

    public static String[] timeZones = {"Europe/Berlin", "Europe/Paris"};

    /**
     * Volatile so a value set by read on one thread is seen by isUpdated on another; only read
     * sets it true and only invalidate sets it false.
     */
    private volatile boolean updated = false;

    //
    // default constructor
    //
    public Elios4youConfiguration()
    {
        this.parameters = new HashMap<String, Parameter>();
        loadDefaults();
    }

    //
    // parameters getters and setters
    //

    public int getLanguageId()
    {
        return parameters.get("LANG").getValueAsInt();
    }

    public void setLanguageId(int value)
    {
        parameters.get("LANG").setValue(value);
    }

    public int getCurrency()
    {
        try
        {
            // CUR is not among the defaults, so until a read brings it, or when its text is not a
            // whole number, this returns 0.
            return Integer.valueOf(parameters.get("CUR").getValue());
        }
        catch (Exception exc)
        {
            return 0;
        }
    }

    public void setCurrency(int value)
    {
        try
        {
            // When CUR is absent the setter silently does nothing.
            parameters.get("CUR").setValue(value);
        }
        catch (Exception exc)
        {
        }
    }

    public int getCountry()
    {
        return parameters.get("HOL").getValueAsInt();
    }

    public void setCountry(int value)
    {
        parameters.get("HOL").setValue(value);
    }

    public String getTimeZoneId()
    {
        return parameters.get("ZONE").getValue();
    }

    public void setTimeZoneId(String value)
    {
        parameters.get("ZONE").setValue(value);
    }

    public float getGenerationCapacity()
    {
        return parameters.get("NOM").getValueAsFloat();
    }

    public void setGenerationCapacity(float value)
    {
        parameters.get("NOM").setValue(value);
    }

    public float getExchangePower()
    {
        return parameters.get("SPWR").getValueAsFloat();
    }

    public void setExchangePower(float value)
    {
        parameters.get("SPWR").setValue(value);
    }

    public ProductionBillingType getProductionBillingType()
    {
        int value = parameters.get("BIL").getValueAsInt();

        // Any non-zero value counts as double, e.g. 2 also gives DOUBLE.
        if (value != 0) // =0 single, =1 double
        {
            return ProductionBillingType.DOUBLE;
        }

        return ProductionBillingType.SINGLE;
    }

    public void setProductionBillingType(ProductionBillingType value)
    {
        // A null value makes this switch throw NullPointerException; DOUBLE and any other case
        // share the branch that stores 1.
        switch (value)
        {
            case SINGLE:
                parameters.get("BIL").setValue(0);
                break;
            case DOUBLE:
            default:
                parameters.get("BIL").setValue(1);
                break;
        }
    }

    public float getProductionBillingFirstTariff()
    {
        return parameters.get("PRI").getValueAsFloat();
    }

    public void setProductionBillingFirstTariff(float value)
    {
        parameters.get("PRI").setValue(value);
    }

    public float getProductionBillingSecondTariff()
    {
        return parameters.get("PRA").getValueAsFloat();
    }

    public void setProductionBillingSecondTariff(float value)
    {
        parameters.get("PRA").setValue(value);
    }

    public int getWithdrawnTariffType()
    {
        return parameters.get("VTT").getValueAsInt();
    }

    public void setWithdrawnTariffType(int value)
    {
        parameters.get("VTT").setValue(value);
    }

    public float getWithdrawnTariffF1()
    {
        return parameters.get("PF1").getValueAsFloat();
    }

    public void setWithdrawnTariffF1(float value)
    {
        parameters.get("PF1").setValue(value);
    }

    public float getWithdrawnTariffF23()
    {
        return parameters.get("PF23").getValueAsFloat();
    }

    public void setWithdrawnTariffF23(float value)
    {
        parameters.get("PF23").setValue(value);
    }

    public float getAuxHeaterCost()
    {
        // AUXPRI and AUXN are added only by loadDemoValues or a device read, not by loadDefaults.
        return parameters.get("AUXPRI").getValueAsFloat();
    }

    public void setAuxHeaterCost(float value)
    {
        parameters.get("AUXPRI").setValue(value);
    }

    public float getAuxHeaterEfficency()
    {
        return parameters.get("AUXN").getValueAsFloat();
    }

    public void setAuxHeaterEfficency(float value)
    {
        parameters.get("AUXN").setValue(value);
    }

    public long getTimeSlots1()
    {
        return parameters.get("TS1").getValueAsLong();
    }

    public void setTimeSlots1(long value)
    {
        parameters.get("TS1").setValue(value);
    }

    public long getTimeSlots2()
    {
        return parameters.get("TS2").getValueAsLong();
    }

    public void setTimeSlots2(long value)
    {
        parameters.get("TS2").setValue(value);
    }

    public long getTimeSlots3()
    {
        return parameters.get("TS3").getValueAsLong();
    }

    public void setTimeSlots3(long value)
    {
        parameters.get("TS3").setValue(value);
    }

    public long getTimeSlots4()
    {
        return parameters.get("TS4").getValueAsLong();
    }

    public void setTimeSlots4(long value)
    {
        parameters.get("TS4").setValue(value);
    }

    public String getAlarm1Name()
    {
        return parameters.get("ALR1").getValue();
    }

    public void setAlarm1Name(String name)
    {
        parameters.get("ALR1").setValue(name);
    }

    public String getAlarm2Name()
    {
        return parameters.get("ALR2").getValue();
    }

    public void setAlarm2Name(String name)
    {
        parameters.get("ALR2").setValue(name);
    }

    public String getRelayBalanceServerAddress()
    {
        return parameters.get("BAL").getValue();
    }

    public void setRelayBalanceServerAddress(String value)
    {
        parameters.get("BAL").setValue(value);
    }

    public String getRelayBalanceServerPort()
    {
        return parameters.get("BPORT").getValue();
    }

    public void setRelayBalanceServerPort(String value)
    {
        parameters.get("BPORT").setValue(value);
    }

    public int getPwmMode()
    {
        try
        {
            // PWM_MOD is never set locally, so this returns -1 until a read brings the key, and
            // also when it cannot be read as an int.
            return parameters.get("PWM_MOD").getValueAsInt();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Initializes the configuration parameters with default values
     */
    private void loadDefaults()
    {
        // The default keys exclude CUR, AUXPRI, AUXN and PWM_MOD.
        parameters.put("LANG", new Parameter("LANG", 0));
        parameters.put("HOL", new Parameter("HOL", 0));
        parameters.put("ZONE", new Parameter("ZONE", "Europe/Rome"));

        parameters.put("NOM", new Parameter("NOM", 3));
        parameters.put("SPWR", new Parameter("SPWR", 3));
        parameters.put("BIL", new Parameter("BIL", 0));
        parameters.put("PRI", new Parameter("PRI", 0));
        parameters.put("PRA", new Parameter("PRA", 0));

        parameters.put("VTT", new Parameter("VTT", 0));
        parameters.put("PF1", new Parameter("PF1", 0));
        parameters.put("PF23", new Parameter("PF23", 0));

        parameters.put("TS1", new Parameter("TS1", 0));
        parameters.put("TS2", new Parameter("TS2", 0));
        parameters.put("TS3", new Parameter("TS3", 0));
        parameters.put("TS4", new Parameter("TS4", 0));

        parameters.put("ALR1", new Parameter("ALR1", "Alarm1"));
        parameters.put("ALR2", new Parameter("ALR2", "Alarm2"));

        parameters.put("BAL", new Parameter("BAL", "relay.vendor.example"));
        parameters.put("BPORT", new Parameter("BPORT", 1433));
    }

    /**
     * Stores new Parameter objects, so any modification flags on the replaced ones are lost;
     * argument 0 selects Italian demo data, 1 British, and any other value the flat country
     * setting.
     */
    public void loadDemoValues(int language)
    {
        switch (language)
        {
            case 0:
                parameters.put("HOL", new Parameter("HOL", 0));
                parameters.put("ZONE", new Parameter("ZONE", "Europe/Rome"));
                parameters.put("ALR1", new Parameter("ALR1", "Allarme esterno 1"));
                parameters.put("ALR2", new Parameter("ALR2", "Allarme esterno 2"));
                break;
            case 1:
                parameters.put("HOL", new Parameter("HOL", 1));
                parameters.put("ZONE", new Parameter("ZONE", "Europe/London"));
                parameters.put("ALR1", new Parameter("ALR1", "Ext. alarm 1"));
                parameters.put("ALR2", new Parameter("ALR2", "Ext. alarm 2"));
                break;
            default:
                parameters.put("HOL", new Parameter("HOL", 3));
                parameters.put("ZONE", new Parameter("ZONE", "Europe/London"));
                parameters.put("ALR1", new Parameter("ALR1", "Ext. alarm 1"));
                parameters.put("ALR2", new Parameter("ALR2", "Ext. alarm 2"));
                break;
        }

        // LANG follows the Android locale, not the argument: e.g. argument 0 with a French locale
        // stores LANG 3 alongside HOL 0.
        parameters.put("LANG", new Parameter("LANG", Integer.valueOf(getLanguageIdByAndroidLanguage()).intValue()));

        parameters.put("NOM", new Parameter("NOM", 3));
        parameters.put("SPWR", new Parameter("SPWR", 3));
        parameters.put("BIL", new Parameter("BIL", 0));
        parameters.put("PRI", new Parameter("PRI", 0.208f));
        parameters.put("PRA", new Parameter("PRA", 0.126f));

        parameters.put("VTT", new Parameter("VTT", 0));
        parameters.put("PF1", new Parameter("PF1", 0.22f));
        parameters.put("PF23", new Parameter("PF23", 0.12f));

        parameters.put("TS1", new Parameter("TS1", 37926));
        parameters.put("TS2", new Parameter("TS2", 13230));
        parameters.put("TS3", new Parameter("TS3", 0));
        parameters.put("TS4", new Parameter("TS4", 0));

        parameters.put("BAL", new Parameter("BAL", "relay.vendor.example"));
        parameters.put("BPORT", new Parameter("BPORT", 1433));

        parameters.put("AUXPRI", new Parameter("AUXPRI", 208f));
        parameters.put("AUXN", new Parameter("AUXN", 85f));
    }

    //
    // IConfiguration section
    //
    @Override
    public void clearModificationFlag()
    {
        for (Parameter param : parameters.values())
        {
            param.clearModificationFlag();
        }
    }

    /**
     * Reads the configuration parameters from the device
     *
     * @param force not used; the data is always invalidated and read again
     */
    @Override
    public void read(boolean force) throws ConfigurationException
    {
        // The flag is ignored; invalidate runs first, so if read throws the configuration stays
        // not updated.
        invalidate();
        read();
    }

    /**
     * Reads the configuration parameters from the device
     */
    @Override
    public void read() throws ConfigurationException
    {
        if (reader == null)
        {
            throw new ConfigurationException("Configuration reader is null");
        }

        // get all parameters from the device
        Parameter[] params = reader.readAll();

        // add them to internal parameters list
        for (Parameter p : params)
        {
            // Keys returned by the device replace local ones; keys the device does not return keep
            // their current values.
            parameters.put(p.getName(), p);
        }

        // Set only after every parameter is merged, since an exception from readAll leaves this
        // line unreached.
        updated = true;
    }

    @Override
    public int write(boolean modifiedOnly) throws ConfigurationException
    {
        if (writer == null)
        {
            throw new ConfigurationException("Configuration writer is null");
        }
        else
        {
            // write all parameters to the device
            return writer.write(parameters.values().toArray(new Parameter[0]), modifiedOnly);
        }
    }

    @Override
    public void write() throws ConfigurationException
    {
        // Sends every parameter whatever its modification flag.
        write(false);
    }

    public static String getLanguageByAndroidLanguage()
    {
        // getDisplayLanguage() names the language in the default locale's own language, e.g.
        // "italiano" for an Italian locale, which is why native names are compared.
        String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();

        if (lang.equals("italiano"))
            return "it";
        else if (lang.equals("english"))
            return "en";
        else if (lang.equals("deutsch"))
            return "de";
        else if (lang.equals("fran\u00e7ais"))
            return "fr";
        else
            return "en";
    }

    /**
     * Gets the language id for the Android display language:
     * Italian (0), English (1), German (2), French (3); English otherwise.
     */
    public static int getLanguageIdByAndroidLanguage()
    {
        // These ids are the LANG values that loadDemoValues stores.
        String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();

        if (lang.equals("italiano"))
            return 0;
        else if (lang.equals("english"))
            return 1;
        else if (lang.equals("deutsch"))
            return 2;
        else if (lang.equals("fran\u00e7ais"))
            return 3;
        else
            return 1;
    }

    public static int getCountryByAndroidLanguage()
    {
        String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();

        // German and French locales fall through to 3, the flat country setting.
        if (lang.equals("italiano"))
            return 0;
        else if (lang.equals("english"))
            return 1;
        else
            return 3;
    }

    /**
     * Gets configuration status
     *
     * @return <code>true</code> if the configuration was already read from the device
     */
    @Override
    public boolean isUpdated()
    {
        return updated;
    }

    /**
     * Copies the parameters of the given configuration on this configuration
     */
    @Override
    public void copyFrom(IDynamicConfiguration from)
    {
        // Keys present only in this configuration stay; the updated flag is not changed.
        for (Parameter p : from.getAllParameters())
        {
            parameters.put(p.getName(), p);
        }

        // Later read and write calls go through the source configuration's reader and writer.
        setWriter(from.getWriter());
        setReader(from.getReader());
    }

    /**
     * Invalidates the internal configuration data
     */
    @Override
    public void invalidate()
    {
        updated = false;
    }

    @Override
    public String toString()
    {
        String result = "";

        if (parameters != null)
        {
            // One "name=value" line per parameter, in the map's iteration order, which HashMap
            // does not define.
            for (String key : parameters.keySet())
            {
                Parameter param = parameters.get(key);
                result += param.getName() + "=" + param.getValue() + "\n";
            }
        }

        return result;
    }
}
