// Stand-in for the core-banking platform's exception: an unchecked error with a code and a message
// formatted with its parameters. Not the platform's code.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

	private final String code;

	public TorravioException(String code, String message, Object... parameters) {
		this(code, message, null, parameters);
	}

	public TorravioException(String code, String message, Throwable cause, Object... parameters) {
		super(parameters.length == 0 ? message : MessageFormat.format(message, parameters), cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
