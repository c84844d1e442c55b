// Stand-in for the core-banking platform's key of Tbranch (tsucursales). Not the platform's code.
package com.torravio.hb.persistence.loc;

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
public class TbranchKey implements Serializable {

	private Integer csucursal;
	private Integer cpersona_compania;
	private Timestamp fhasta;

}
