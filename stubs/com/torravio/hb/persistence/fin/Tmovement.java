// Stand-in for the core-banking platform's persistence class of tmovimientos. Not the platform's code.
package com.torravio.hb.persistence.fin;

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
@Table(name = "tmovimientos")
public class Tmovement {

	@EmbeddedId
	private TmovementKey pk;
	private String ccuenta;
	private Date fcontable;
	private String modo;
	private Integer reverso;
	private String categoria;
	private String cgrupobalance;
	private String debitocredito;
	private BigDecimal valormonedacuenta;

}
