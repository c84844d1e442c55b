// Stand-in for the core-banking platform's persistence class of testatuscuenta. Not the platform's code.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "testatuscuenta")
public class Taccountstatus {

	@EmbeddedId
	private TaccountstatusKey pk;
	private String descripcion;

}
