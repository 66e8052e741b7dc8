/*
 * Describes a time window for data queries: a preset type code from the DF constants, an optional
 * granularity and optional from/to bounds. The shorter constructors leave the bounds, and possibly
 * the granularity, null, so the bounds must be set before contains is called.
 */
package com.raldedor.febos_hp.framework.data;

import java.util.Date;

public class DateFilter {
    public static final int DF1DAY = 0;
    public static final int DF7DAYS = 1;
    public static final int DF30DAYS = 2;
    public static final int DF1YEAR = 3;
    public static final int DFALL = 4;
    public static final int DFCUSTOM = 5;

    private DataGranularity granularity;
    private int type;
    private Date from;
    private Date to;

    public DataGranularity getGranularity() {
        return granularity;
    }

    public void setGranularity(DataGranularity granularity) {
        this.granularity = granularity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public DateFilter(int type, DataGranularity granularity, Date from, Date to) {
        this.granularity = granularity;
        this.type = type;
        this.from = from;
        this.to = to;
    }

    public DateFilter(int type, DataGranularity granularity) {
        this.granularity = granularity;
        this.type = type;
        this.from = null;
        this.to = null;
    }


    public DateFilter(int type) {
        this.granularity = null;
        this.type = type;
        this.from = null;
        this.to = null;
    }


    /**
     * Both bounds are inclusive: with from 10:00 and to 11:00, both 10:00 and 10:30 match while
     * 11:01 does not. A null dt or from throws.
     */
    public boolean contains(Date dt) {
        return (dt.after(from) && dt.before(to) || dt.equals(from) || dt.equals(to));
    }
}
