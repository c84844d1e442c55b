// Stand-in for the core-banking platform's balance data of a thread; nothing here reads it. Not the
// platform's code.
package com.torravio.balance.helper;

public class BalanceData {
}
