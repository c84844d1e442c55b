// Stand-in for the core-banking platform's ApplicationDates: the expiry stamp of current rows and
// the database's date. Not the platform's code.
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

public class ApplicationDates {

	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

	public static Date getDBDate() {
		return (Date) Helper.createSQLQuery("select current_date").uniqueResult();
	}

}
