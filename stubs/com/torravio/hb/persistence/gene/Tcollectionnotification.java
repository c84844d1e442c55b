// Stand-in for the core-banking platform's persistence class of tcobranzasnotificaciones. Not the platform's code.
package com.torravio.hb.persistence.gene;

import java.sql.Clob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcobranzasnotificaciones")
public class Tcollectionnotification {

	@EmbeddedId
	private TcollectionnotificationKey pk;
	private String descripcion;
	private Clob texto;

}
