// Stand-in for the loan module's account status codes. Not the platform's code.
package com.torravio.loan.acco;

public enum AccountStatusTypes {
	CANCELED("CAN");

	private final String status;

	private AccountStatusTypes(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

}
