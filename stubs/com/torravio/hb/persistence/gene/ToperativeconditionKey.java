// Stand-in for the core-banking platform's key of Toperativecondition (tcondicionesoperativas). Not the platform's code.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class ToperativeconditionKey implements Serializable {

	private String cidioma;
	private String ccondicionoperativa;
	private Timestamp fhasta;

}
