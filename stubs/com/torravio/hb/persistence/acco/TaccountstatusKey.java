// Stand-in for the core-banking platform's key of Taccountstatus (testatuscuenta). Not the platform's code.
package com.torravio.hb.persistence.acco;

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
public class TaccountstatusKey implements Serializable {

	private String cidioma;
	private String csubsistema;
	private String cestatuscuenta;
	private Timestamp fhasta;

}
