// Stand-in for the core-banking platform's persistence class of tgruposproducto. Not the platform's code.
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tgruposproducto")
public class Tproductgroup {

	@EmbeddedId
	private TproductgroupKey pk;
	private String descripcion;

}
