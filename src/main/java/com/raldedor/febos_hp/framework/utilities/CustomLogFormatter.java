/*
 * Formats each java.util.logging record as a US-locale timestamp taken when formatting runs, not
 * the record's own time, then the message and CRLF, then the throwable's toString (class and
 * message, no stack trace) when one is attached.
 */
package com.raldedor.febos_hp.framework.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class CustomLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.US);
		String date = formatter.format(new java.util.Date());

		String message = date + " - "
				+ record.getMessage()
				+ "\r\n";

		Throwable throwable = record.getThrown();

		// Append the throwable if present
		if (throwable != null) {
			message = message + throwable.toString();
		}

		return message;
	}

}
