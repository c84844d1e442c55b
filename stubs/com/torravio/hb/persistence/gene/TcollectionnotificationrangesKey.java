// Stand-in for the core-banking platform's key of Tcollectionnotificationranges (tcobranzasrangosnotificacion). Not the platform's code.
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
public class TcollectionnotificationrangesKey implements Serializable {

	private Integer cpersona_compania;
	private String csubsistema;
	private String cgrupoproducto;
	private String cproducto;
	private Integer secuencia;
	private Timestamp fhasta;

}
