// Stand-in for the core-banking platform's key of Tusercompany (tusuarioscompania). Not the platform's code.
package com.torravio.hb.persistence.safe;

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
public class TusercompanyKey implements Serializable {

	private String cusuario;
	private Integer cpersona_compania;
	private Timestamp fhasta;

}
