// Stand-in for the core-banking platform's persistence class of tusuarioscompania. Not the platform's code.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tusuarioscompania")
public class Tusercompany {

	@EmbeddedId
	private TusercompanyKey pk;
	private Integer crol;
	private Integer csucursal;
	private Integer coficina;

}
