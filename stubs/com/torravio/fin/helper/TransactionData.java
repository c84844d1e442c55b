// Stand-in for the core-banking platform's transaction data of a thread; nothing here reads it.
// Not the platform's code.
package com.torravio.fin.helper;

public class TransactionData {
}
