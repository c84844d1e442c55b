// Stand-in for the core-banking platform's persistence class of tdestinosnotificacion. Not the platform's code.
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tdestinosnotificacion")
public class Tdestinynotification {

	@EmbeddedId
	private TdestinynotificationKey pk;
	private String crelacionproducto;
	private String ctipovinculacion;
	private String cmedionotificacion;
	private Integer ccobranzanotificacion;

}
