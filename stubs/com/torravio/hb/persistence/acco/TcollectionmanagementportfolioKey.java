// Stand-in for the core-banking platform's key of Tcollectionmanagementportfolio (tcarteragestioncobranzas). Not the platform's code.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TcollectionmanagementportfolioKey implements Serializable {

	private Date fcorte;
	private String ccuenta;
	private Integer cpersona_compania;

}
