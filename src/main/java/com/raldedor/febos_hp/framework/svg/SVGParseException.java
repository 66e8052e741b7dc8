/*
 * Unchecked exception for SVG parsing failures that carries a message, a cause, or both.
 */
package com.raldedor.febos_hp.framework.svg;

public class SVGParseException extends RuntimeException {

	public SVGParseException(String message) {
		super(message);
	}

	public SVGParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public SVGParseException(Throwable cause) {
		super(cause);
	}
}
