// Stand-in for the core-banking platform's persistence class of toficinas. Not the platform's code.
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "toficinas")
public class Toffice {

	@EmbeddedId
	private TofficeKey pk;
	private String nombre;

}
