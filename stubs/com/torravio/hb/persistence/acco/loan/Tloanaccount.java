// Stand-in for the core-banking platform's persistence class of tcuentaprestamo. Not the platform's code.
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
@Table(name = "tcuentaprestamo")
public class Tloanaccount {

	@EmbeddedId
	private TloanaccountKey pk;
	private BigDecimal montoprestamo;
	private Date fapertura;
	private Date fdesembolso;
	private Date fvencimiento;
	private Integer plazo;

}
