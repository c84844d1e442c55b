// Stand-in for the core-banking platform's BeanManager: converts the values that a request or a
// query gives to the type a command asks for, and reads CLOB texts. Not the platform's code.
package com.torravio.common;

import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;

public class BeanManager {

	@SuppressWarnings("unchecked")
	public static <T> T convertObject(Object value, Class<T> type) {
		if (value == null || type.isInstance(value))
			return (T) value;
		String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString().trim();
		if (type == String.class)
			return (T) text;
		if (type == Integer.class)
			return (T) Integer.valueOf(new BigDecimal(text).intValue());
		if (type == Long.class)
			return (T) Long.valueOf(new BigDecimal(text).longValue());
		if (type == BigDecimal.class)
			return (T) new BigDecimal(text);
		if (type == Date.class) {
			if (value instanceof java.util.Date)
				return (T) new Date(((java.util.Date) value).getTime());
			if (value instanceof Number)
				return (T) new Date(((Number) value).longValue());
			return (T) Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
		}
		throw new TorravioException("GEN001", "CONVERSION NO SOPORTADA A {0}", type.getName());
	}

	public static String readClob(Clob clob) throws SQLException {
		return clob == null ? null : clob.getSubString(1, (int) clob.length());
	}

}
