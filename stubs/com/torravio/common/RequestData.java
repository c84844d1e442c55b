// Stand-in for the core-banking platform's RequestData: the Detail of the request that the current
// thread serves. Not the platform's code.
package com.torravio.common;

import com.torravio.dto.management.Detail;

public class RequestData {

	private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

	public static Detail getDetail() {
		return DETAIL.get();
	}

	public static void setDetail(Detail detail) {
		DETAIL.set(detail);
	}

}
