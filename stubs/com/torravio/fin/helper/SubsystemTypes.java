// Stand-in for the core-banking platform's subsystem codes. Not the platform's code.
package com.torravio.fin.helper;

public enum SubsystemTypes {
	LOAN("06");

	private final String code;

	private SubsystemTypes(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
