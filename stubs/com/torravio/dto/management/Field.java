// Stand-in for the core-banking platform's Field: a named value of a request, a record or a table
// alias. Not the platform's code.
package com.torravio.dto.management;

import com.torravio.common.BeanManager;

import java.io.Serializable;
import java.sql.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Field implements Serializable {

	private String alias;
	private String name;
	private Object value;

	public Field(String name) {
		this.name = name;
	}

	public Field(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Field(String alias, String name, Object value) {
		this.alias = alias;
		this.name = name;
		this.value = value;
	}

	public String getStringValue() {
		return BeanManager.convertObject(value, String.class);
	}

	public Date getRealDateValue() {
		return BeanManager.convertObject(value, Date.class);
	}

}
