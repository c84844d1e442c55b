// Stand-in for the core-banking platform's persistence class of tcobranzasrangosnotificacion. Not the platform's code.
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tcobranzasrangosnotificacion")
public class Tcollectionnotificationranges {

	@EmbeddedId
	private TcollectionnotificationrangesKey pk;
	private Integer numerocuotasvencidasdesde;
	private Integer numerocuotasvencidashasta;
	private Integer numerodiasretrasodesde;
	private Integer numerodiasretrasohasta;
	private BigDecimal montovencidodesde;
	private BigDecimal montovencidohasta;
	private String notificaroficialcuenta;
	private Integer crol_notificacion;

}
