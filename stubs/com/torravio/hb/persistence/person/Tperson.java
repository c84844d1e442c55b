// Stand-in for the core-banking platform's persistence class of tpersona. Not the platform's code.
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tpersona")
public class Tperson {

	@EmbeddedId
	private TpersonKey pk;
	private String nombrelegal;
	private String cidioma;
	private String ctipoidentificacion;

}
