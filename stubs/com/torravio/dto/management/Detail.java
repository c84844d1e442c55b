// Stand-in for the core-banking platform's Detail: the request a command is called with and the
// response it returns (header, fields and tables). Not the platform's code.
package com.torravio.dto.management;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang.SerializationUtils;

@Data
public class Detail implements Serializable {

	private Date accountingDate;
	private Integer company;
	private String language;
	private List<Field> fields = new ArrayList<Field>();
	private List<Table> tables = new ArrayList<Table>();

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

	public Table findTableByName(String name) {
		for (Table table : tables)
			if (table.getName().equals(name))
				return table;
		return null;
	}

	public Table findTableByAlias(String alias) {
		for (Table table : tables)
			if (table.getAlias().equals(alias))
				return table;
		return null;
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	public void removeTable(String name) {
		tables.remove(findTableByName(name));
	}

	public void removeFields() {
		fields.clear();
	}

	public void removeTables() {
		tables.clear();
	}

	public Detail cloneMe() {
		return (Detail) SerializationUtils.clone(this);
	}

}
