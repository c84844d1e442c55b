// Stand-in for the core-banking platform's persistence class of tcategoriastasascuenta. Not the platform's code.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcategoriastasascuenta")
public class Tcategoriesratesaccount {

	@EmbeddedId
	private TcategoriesratesaccountKey pk;
	private BigDecimal tasa;

}
