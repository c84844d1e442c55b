// Stand-in for the core-banking platform's persistence class of tcuotascuenta. Not the platform's code.
package com.torravio.hb.persistence.acco.loan;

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
@Table(name = "tcuotascuenta")
public class Tquotasaccount {

	@EmbeddedId
	private TquotasaccountKey pk;
	private Date fvencimiento;
	private Date fpago;
	private BigDecimal capital;
	private BigDecimal interes;
	private BigDecimal mora;
	private BigDecimal comisiones;
	private BigDecimal cxc;
	private BigDecimal seguros;
	private BigDecimal impuestos;
	private BigDecimal cargos;
	private BigDecimal acciones;

}
