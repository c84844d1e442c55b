// Stand-in for the core-banking platform's key of Tperson (tpersona). Not the platform's code.
package com.torravio.hb.persistence.person;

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
public class TpersonKey implements Serializable {

	private Integer cpersona;
	private Timestamp fhasta;

}
