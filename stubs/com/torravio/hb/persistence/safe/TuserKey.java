// Stand-in for the core-banking platform's key of Tuser (tusuarios). Not the platform's code.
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
public class TuserKey implements Serializable {

	private String cusuario;
	private Timestamp fhasta;

}
