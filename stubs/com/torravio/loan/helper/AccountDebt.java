// Plain stand-in for the loan module's debt of an account at a date; no job reads it. Not the
// platform's code.
package com.torravio.loan.helper;

import java.sql.Date;

public class AccountDebt {

	public AccountDebt(Integer company, String account, Date date) {
	}

	public OverdueCategoryHelper getOverdueCategoryHelper() {
		return new OverdueCategoryHelper();
	}

}
