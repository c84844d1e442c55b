// Stand-in for the core-banking platform's persistence class of tpersonadirecciones. Not the platform's code.
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tpersonadirecciones")
public class Taddressperson {

	@EmbeddedId
	private TaddresspersonKey pk;
	private String ctipodireccion;
	private String direccion;
	private String direccionprincipal;

}
