// Stand-in for the core-banking platform's persistence class of tcarteragestioncobranzas. Not the platform's code.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcarteragestioncobranzas")
public class Tcollectionmanagementportfolio {

	@EmbeddedId
	private TcollectionmanagementportfolioKey pk;
	private Date fcontable;
	private String csubsistema;
	private Integer csucursal;
	private Integer coficina;
	private String cgrupoproducto;
	private String cproducto;
	private String cestatuscuenta;
	private String ccondicionoperativa;
	private Integer cpersona;
	private String nombrelegal;
	private String ctipoidentificacion;
	private Integer cuotasvencidas;
	private Integer diasvencido;
	private BigDecimal capitalvencido;
	private BigDecimal montooriginal;
	private Integer cuotasporvencer;
	private Date fapertura;
	private Date fdesembolso;
	private Date fvencimiento;
	private Integer plazo;
	private BigDecimal tasainteres;
	private Date fproximopago;
	private Date fultimopago;
	private String cusuario_oficialcuenta;
	private BigDecimal valorintereses;
	private BigDecimal valorinteresmora;
	private BigDecimal otrosvalores;
	private Date fvigencia;
	private String cgestorcobranzas;
	private String cerrado;
	private BigDecimal montorecaudado;
	private Date fcierre;

	public Tcollectionmanagementportfolio(TcollectionmanagementportfolioKey pk) {
		this.pk = pk;
	}

}
