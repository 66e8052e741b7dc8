package com.raldedor.febos_hp.data.analysis;

/**
 * One computed analysis value with its key and the way the table shows it: prefix, the value
 * through the format and suffix. The value is a Float, or a text such as "--" with the "%s"
 * format.
 */
public class Property
{
	private static final String DEFAULT_FORMAT = "%.2f";

	private PropertyType property;
	private Object value;
	private String format;
	private String prefix;
	private String suffix;

	public Property(PropertyType property, Object value)
	{
		this(property, value, DEFAULT_FORMAT);
	}

	public Property(PropertyType property, Object value, String format)
	{
		this(property, value, format, null, null);
	}

	/**
	 * prefix and suffix may be null, e.g. (CASH_GAIN, 12.5f, "%.2f", "€ ", null) shows "€ 12.50".
	 */
	public Property(PropertyType property, Object value, String format, String prefix, String suffix)
	{
		this.property = property;
		this.value = value;
		this.format = format;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public PropertyType getProperty()
	{
		return property;
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Throws ClassCastException when the value is a text such as "--".
	 */
	public float getFloat()
	{
		return (Float) value;
	}

	public String getFormattedValue()
	{
		return (prefix == null ? "" : prefix) + String.format(format, value) + (suffix == null ? "" : suffix);
	}
}
