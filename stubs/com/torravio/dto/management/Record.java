// Stand-in for the core-banking platform's Record: one numbered row of a table. Not the platform's
// code.
package com.torravio.dto.management;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Record extends FieldList {

	private int number;

	public Record(int number) {
		this.number = number;
	}

}
