// Stand-in for the core-banking platform's persistence class of tcuenta. Not the platform's code.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcuenta")
public class Taccount {

	@EmbeddedId
	private TaccountKey pk;
	private String csubsistema;
	private String cgrupoproducto;
	private String cproducto;
	private Integer csucursal;
	private Integer coficina;
	private String cestatuscuenta;
	private String ccondicionoperativa;
	private Integer cpersona_cliente;
	private String cusuario_oficialcuenta;
	private String nombrecuenta;

}
