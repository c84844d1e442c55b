// Stand-in for the core-banking platform's TransactionHelper: holds the thread's transaction data.
// Not the platform's code.
package com.torravio.fin.helper;

public class TransactionHelper {

	private static final ThreadLocal<TransactionData> DATA = new ThreadLocal<TransactionData>();

	public static void setTransactionData(TransactionData data) {
		DATA.set(data);
	}

}
