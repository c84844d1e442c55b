// Stand-in for the core-banking platform's Record: one numbered row of a table. Not the platform's
// code.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Record implements Serializable {

	private int number;
	private List<Field> fields = new ArrayList<Field>();

	public Record(int number) {
		this.number = number;
	}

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
