// Part of the platform's stand-in: the fields that a request and a record hold. Not the platform's
// code.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class FieldList implements Serializable {

	private List<Field> fields = new ArrayList<Field>();

	public Field findFieldByName(String name) {
		for (Field field : fields)
			if (field.getName().equals(name))
				return field;
		return null;
	}

	public Field findFieldByNameCreate(String name) {
		Field field = findFieldByName(name);
		if (field == null) {
			field = new Field(name);
			addField(field);
		}
		return field;
	}

	public void addField(Field field) {
		fields.add(field);
	}

}
