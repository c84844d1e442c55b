// Stand-in for the core-banking platform's persistence class of trelacionesproducto. Not the platform's code.
package com.torravio.hb.persistence.soli;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "trelacionesproducto")
public class Tproductrelationship {

	@EmbeddedId
	private TproductrelationshipKey pk;
	private String descripcion;

}
