// Stand-in for the core-banking platform's Detail: the request a command is called with and the
// response it returns (header, fields and tables). Not the platform's code.
package com.torravio.dto.management;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.SerializationUtils;

@Getter
@Setter
public class Detail extends FieldList {

	private Date accountingDate;
	private Integer company;
	private String language;
	private List<Table> tables = new ArrayList<Table>();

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

	public void addTable(Table table) {
		tables.add(table);
	}

	public void removeTable(String name) {
		tables.remove(findTableByName(name));
	}

	public void removeFields() {
		getFields().clear();
	}

	public void removeTables() {
		tables.clear();
	}

	public Detail cloneMe() {
		return (Detail) SerializationUtils.clone(this);
	}

}
