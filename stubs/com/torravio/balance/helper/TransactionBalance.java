// Stand-in for the core-banking platform's TransactionBalance: holds the thread's balance data. Not
// the platform's code.
package com.torravio.balance.helper;

public class TransactionBalance {

	private static final ThreadLocal<BalanceData> DATA = new ThreadLocal<BalanceData>();

	public static void setBalanceData(BalanceData data) {
		DATA.set(data);
	}

}
