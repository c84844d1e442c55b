// Stand-in for the core-banking platform's key of Tquotasaccount (tcuotascuenta). Not the platform's code.
package com.torravio.hb.persistence.acco.loan;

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
public class TquotasaccountKey implements Serializable {

	private Integer cpersona_compania;
	private String ccuenta;
	private Integer subcuenta;
	private Timestamp fhasta;

}
