package com.raldedor.febos_hp.framework.data;

/**
 * Singleton holding the data visible in the whole application.
 *
 */
public class GlobalDataSet {

    public static final String TAG = "GlobalDataSet";
    private static volatile GlobalDataSet instance;

    /**
     * Every caller of getDataSet gets this same instance.
     */
    private DataSet data = new DataSet();

    /**
     * Returns the application singleton {@link GlobalDataSet}, lazily creating it if necessary.
     * @return the application singleton {@link GlobalDataSet}
     */
    public static GlobalDataSet getInstance() {
        if (null == instance) {
            synchronized (GlobalDataSet.class) {
                // The second null check inside the lock keeps two racing threads from each
                // creating an instance.
                if (null == instance) {
                    instance = new GlobalDataSet();
                }
            }
        }
        return instance;
    }

    public DataSet getDataSet() {
        return data;
    }

}
