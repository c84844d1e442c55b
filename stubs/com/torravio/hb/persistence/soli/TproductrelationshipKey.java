// Stand-in for the core-banking platform's key of Tproductrelationship (trelacionesproducto). Not the platform's code.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TproductrelationshipKey implements Serializable {

	private String cidioma;
	private String crelacionproducto;
	private Timestamp fhasta;

}
