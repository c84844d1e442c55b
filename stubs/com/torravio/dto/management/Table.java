// Stand-in for the core-banking platform's Table: criteria, records and paging of one table of a
// request. A special table is filled by a command, not by the generic query. Not the platform's
// code.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Table implements Serializable {

	private String name;
	private String alias;
	private List<Criterion> criteria = new ArrayList<Criterion>();
	private List<Record> records = new ArrayList<Record>();
	private int requestedRecords;
	private int pageNumber = 1;
	private String hasMorePages = "0";
	private boolean special;

	public Table(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public Criterion findCriterionByName(String name) {
		for (Criterion criterion : criteria)
			if (criterion.getName().equals(name))
				return criterion;
		return null;
	}

	public void clearRecords() {
		records.clear();
	}

	public int getRecordCount() {
		return records.size();
	}

	public void addRecord(Record record) {
		records.add(record);
	}

}
