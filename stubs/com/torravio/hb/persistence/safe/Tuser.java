// Stand-in for the core-banking platform's persistence class of tusuarios. Not the platform's code.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tusuarios")
public class Tuser {

	@EmbeddedId
	private TuserKey pk;
	private Integer cpersona;

}
