// Stand-in for the core-banking platform's key of Tcategoriesratesaccount (tcategoriastasascuenta). Not the platform's code.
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
public class TcategoriesratesaccountKey implements Serializable {

	private String ccuenta;
	private Timestamp fhasta;
	private Integer cpersona_compania;

}
