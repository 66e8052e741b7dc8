package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurationReader;
import com.raldedor.febos_hp.framework.devices.IConfigurationWriter;
import com.raldedor.febos_hp.framework.devices.Parameter;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is a {@link com.raldedor.febos_hp.framework.remotedevice.RemoteDevice} connector class that exposes simple
 * methods to interact with the physical device itself.
 *
 */
public class Elios4youCommandHelper extends CommandHelper implements IConfigurationReader, IConfigurationWriter
{
    /**
     * Creates a command helper for the given device
     */
    public Elios4youCommandHelper(RemoteDevice remoteDevice)
    {
        super(remoteDevice);

        // Set after super() so this device's prefix replaces the base helper's one.
        super.commandPrefix = "@";
    }

    /**
     * The text of an alarm name read from the device, "" when there is none.
     */
    public static String formatAlarmText(String text)
    {
        return text == null ? "" : text.trim();
    }

    /**
     * Gets the specified parameters
     *
     * @param keys the list of parameter key each one identifying a single parameter
     * @return the list of specified parameters
     * @throws ConfigurationException if an error occurs
     */
    @Override
    public Parameter[] read(String[] keys) throws ConfigurationException
    {
        try
        {
            // The whole parameter list is fetched once per call, however few keys are asked for.
            HashMap<String, Parameter> all = getAllParameters();

            List<Parameter> params = new ArrayList<>();

            // Keys the device does not report are skipped silently, so the result can be shorter
            // than keys. The order follows keys, and a duplicate key appears twice.
            for (String s : keys)
            {
                if (all.containsKey(s))
                {
                    // get found parameter
                    params.add(all.get(s));
                }
            }

            return params.toArray(new Parameter[0]);
        }
        catch (ConnectException e)
        {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Gets the full list of the device's parameters
     *
     * @return the list of parameters
     * @throws ConfigurationException if an error occurs
     */
    @Override
    public Parameter[] readAll() throws ConfigurationException
    {
        try
        {
            // Values come from a HashMap, so the order of the array is unspecified.
            HashMap<String, Parameter> all = getAllParameters();

            return all.values().toArray(new Parameter[0]);
        }
        catch (ConnectException e)
        {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Gets a single parameter
     *
     * @param key the parameter key
     * @return the parameter
     * @throws ConfigurationException if an error occurs or the parameter is not found
     */
    @Override
    public Parameter read(String key) throws ConfigurationException
    {
        try
        {
            String[] data = getParameterExtended(key);

            Parameter toret = null;
            // Reply layout: index 2 holds the value and index 3 holds optional extra info. Three
            // or more fields give a parameter. Extra info is taken only with exactly four fields.
            // Two or fewer fields end in ConfigurationException.
            if (data.length > 2)
            {
                toret = new Parameter(key, data[2]);
            }

            if (data.length == 4)
            {
                toret.setExtraInfo(data[3]);
            }

            if (toret == null)
                throw new ConfigurationException();
            else
                return toret;
        }
        catch (ConnectException e)
        {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Sets all device parameters
     *
     * @param params the list of parameters to set
     * @throws ConfigurationException if an error occurs
     */
    @Override
    public void write(Parameter[] params) throws ConfigurationException
    {
        // Defaults to writing only the modified parameters.
        write(params, true);
    }

    /**
     * Sets all device parameters
     *
     * @param params       the list of parameters to set
     * @param modifiedOnly if <code>true</code> only parameters whose modification
     *                     flag is activated will be set
     * @return the number of parameters written
     * @throws ConfigurationException if an error occurs
     */
    @Override
    public int write(Parameter[] params, boolean modifiedOnly) throws ConfigurationException
    {
        // count includes only the parameters actually sent. A failure throws part way through, and
        // parameters before it have already been written.
        int count = 0;

        for (Parameter p : params)
        {
            if (modifiedOnly)
            {
                if (p.isModified())
                {
                    write(p);
                    count++;
                }
            }
            else
            {
                write(p);
                count++;
            }
        }

        return count;
    }

    /**
     * Sets a single parameter
     *
     * @param param the parameter to set
     * @throws ConfigurationException if an error occurs
     */
    @Override
    public void write(Parameter param) throws ConfigurationException
    {
        try
        {
            super.setParameter(param.getName(), param.getValue());
        }
        catch (ConnectException e)
        {
            throw new ConfigurationException(e);
        }
    }
}
