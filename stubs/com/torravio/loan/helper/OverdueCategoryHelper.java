// Plain stand-in for the loan module's overdue categories of an account; no job reads it. Not the
// platform's code.
package com.torravio.loan.helper;

public class OverdueCategoryHelper {
}
