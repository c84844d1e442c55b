// Stand-in for the core-banking platform's persistence class of tcondicionesoperativas. Not the platform's code.
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcondicionesoperativas")
public class Toperativecondition {

	@EmbeddedId
	private ToperativeconditionKey pk;
	private String descripcion;

}
