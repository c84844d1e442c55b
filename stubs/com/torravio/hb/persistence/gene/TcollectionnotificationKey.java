// Stand-in for the core-banking platform's key of Tcollectionnotification (tcobranzasnotificaciones). Not the platform's code.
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
public class TcollectionnotificationKey implements Serializable {

	private String cidioma;
	private Integer ccobranzanotificacion;
	private Timestamp fhasta;

}
