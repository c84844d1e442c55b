// Stand-in for the core-banking platform's persistence class of tproductos. Not the platform's code.
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tproductos")
public class Tproduct {

	@EmbeddedId
	private TproductKey pk;
	private String descripcion;

}
