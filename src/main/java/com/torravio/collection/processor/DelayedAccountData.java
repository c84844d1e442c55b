/*
 * Holds one overdue account: company, account number, overdue days, overdue quota count and
 * amount. The constructor also loads the matching account record whose expiry is the default
 * expiry timestamp, and throws COL001 when none exists. Lombok generates the accessors, so every
 * instance carries a loaded account record.
 */
package com.torravio.collection.processor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Almacena la informacion de una cuenta que se encuentra en atrasos.
 */
@Data
public class DelayedAccountData {

	Integer		company;
	String		account;
	Double		days;
	Long		quotas;
	BigDecimal	ammount;
	
	Taccount	taccount;
	
	
	public DelayedAccountData( Integer company, String account, Double days, Long quotas, BigDecimal ammount ) {
		super();
		this.company	= company;
		this.account	= account;
		this.days		= days;
		this.quotas		= quotas;
		this.ammount	= ammount;
		
		// The key uses the default expiry timestamp to select that stored version of the account.
		TaccountKey taKey = new TaccountKey( this.account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.company );
		this.taccount = (Taccount)Helper.getBean( Taccount.class, taKey );
		
		// Throws from the constructor, so no instance exists without its account record.
		if ( this.taccount == null ) {
			throw new TorravioException( "COL001", "CUENTA " + this.account + " NO EXISTE" );
		}
	}

}
