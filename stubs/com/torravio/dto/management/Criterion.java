// Stand-in for the core-banking platform's Criterion: a filter on a table, compared with its
// condition ("=" when none is given). Not the platform's code.
package com.torravio.dto.management;

import com.torravio.common.BeanManager;

import java.io.Serializable;

import lombok.Data;

@Data
public class Criterion implements Serializable {

	private String name;
	private Object value;
	private String condition = "=";

	public String getStringValue() {
		return BeanManager.convertObject(value, String.class);
	}

}
