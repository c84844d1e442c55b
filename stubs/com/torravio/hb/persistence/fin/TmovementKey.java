// Stand-in for the core-banking platform's key of Tmovement (tmovimientos). Not the platform's code.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TmovementKey implements Serializable {

	private String numeromensaje;
	private Integer secuencia;

}
