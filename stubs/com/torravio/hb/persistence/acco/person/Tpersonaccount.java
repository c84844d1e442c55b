// Stand-in for the core-banking platform's persistence class of tcuentaspersona. Not the platform's code.
package com.torravio.hb.persistence.acco.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcuentaspersona")
public class Tpersonaccount {

	@EmbeddedId
	private TpersonaccountKey pk;
	private String crelacionproducto;

}
