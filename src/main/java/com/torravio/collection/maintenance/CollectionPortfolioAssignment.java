/*
 * Assigns a collection manager to overdue loan accounts. It reads the criteria of the
 * TCARTERAGESTIONCOBRANZAS table and the GESTOR_A_ASIGNAR field from the Detail, turns the
 * criteria into a filter map and asks CollectionHelper for the delayed accounts at the accounting
 * date. For each account it loads or creates a portfolio row keyed by accounting date, account and
 * company. A new row is filled with account, client, overdue, loan and balance data plus the
 * optional FECHA_LIMITE date. Every row gets the manager, the closed flag "0" and is saved. The
 * reverse path changes nothing.
 */
package com.torravio.collection.maintenance;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.collection.processor.DelayedAccountData;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Tcollectionmanagementportfolio;
import com.torravio.hb.persistence.acco.TcollectionmanagementportfolioKey;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.loan.common.LoanHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Asigna las obligaciones crediticias a un Gestor de cobranzas.
 */
public class CollectionPortfolioAssignment extends MaintenanceCommand {

	/**
	 * Name of the Detail field holding the manager code; a missing or blank value ends the run
	 * without assigning anything.
	 */
	private static final String	MANAGER_TO_ASSIGN	= "GESTOR_A_ASIGNAR";

	/**
	 * Name of the optional Detail field whose date becomes the validity date of newly created
	 * portfolio rows.
	 */
	private static final String	DUE_DATE			= "FECHA_LIMITE";
	
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		/*
		 * Revisamos el Criterio / Tabla de busqueda de las obligaciones
		 */
		Table criteriaTable = pDetail.findTableByName( "TCARTERAGESTIONCOBRANZAS" );
		
		// With no table or no criteria, the Detail is returned as received, so its table records
		// are left intact.
		if ( criteriaTable == null || criteriaTable.getCriteria().isEmpty() ) {
			return pDetail;
		}
		
		/*
		 * Cleaning up phase: empty the table records
		 */
		criteriaTable.clearRecords();
		// Clearing and marking happen before the manager check, so a run with a blank manager
		// still returns the table emptied.
		criteriaTable.setSpecial( true );
		
		
		/*
		 * Obtenemos el gestor a asignar
		 */
		Field fManager = pDetail.findFieldByName( CollectionPortfolioAssignment.MANAGER_TO_ASSIGN );
		// The manager is required; both a null value and a whitespace-only string stop the run
		// here.
		if ( fManager == null || fManager.getValue() == null || StringUtils.isBlank( fManager.getStringValue() ) ) {
			return pDetail;
		}
		
		String manager = fManager.getStringValue();
		
		
		
		Field fDueDate = pDetail.findFieldByName( CollectionPortfolioAssignment.DUE_DATE );
		Date dueDate = null;
		// When the date is absent or blank, dueDate stays null and new rows get a null validity
		// date.
		if ( fDueDate != null && fDueDate.getValue() != null && StringUtils.isNotBlank( fDueDate.getStringValue() ) ) {
			dueDate = fDueDate.getRealDateValue();
		}
		
		
		
		/*
		 * Obtenemos las cuentas atrasadas basados en el criterio
		 */
		Map< String, String > mCriteria = new HashMap< String, String >();
		for ( Criterion cri: criteriaTable.getCriteria() ) {
			// Blank criteria are left out of the filter instead of matching empty values.
			if ( StringUtils.isBlank( cri.getStringValue() ) ) {
				continue;
			}
			
			// Names are lowercased first, so the checks below match any case: "CERRADO" is skipped
			// just like "cerrado".
			String criteriaName = cri.getName().toLowerCase();
			// Maps the client criterion onto its key: a criterion CPERSONA with value 123 becomes
			// the entry cpersona_cliente -> 123.
			if ( "cpersona".equals( criteriaName ) ) {
				criteriaName = criteriaName.concat( "_cliente" );
			}
			
			// These two criteria are left out of the filter map passed to getDelayedAccounts.
			if ( "capitalvencido".equals( criteriaName ) || "cerrado".equals( criteriaName ) ) {
				continue;
			}

			// If two criteria reduce to the same name, the later one overwrites the earlier value
			// in the map.
			mCriteria.put( criteriaName, cri.getStringValue() );
		}
		
		// The second argument is passed as null; only the accounting date and the criteria map
		// drive the search.
		List< DelayedAccountData > ldad = CollectionHelper.getDelayedAccounts( pDetail.getAccountingDate(), null, mCriteria );
		for ( DelayedAccountData dad: ldad ) {
			// Accounts are handled one at a time; an exception from any of them ends the loop and
			// the command.
			this.assignPortfolioManager( pDetail, pDetail.getAccountingDate(), manager, dad, dueDate );
		} // for
		
		return pDetail;
	}

	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	private void assignPortfolioManager( Detail pDetail, Date accountingDate, String manager, DelayedAccountData dad, Date dueDate ) throws Exception {
		
		// Because the accounting date is part of the key, the same account on a different date
		// gets a separate portfolio row.
		TcollectionmanagementportfolioKey tcmpKey = new TcollectionmanagementportfolioKey( accountingDate, dad.getAccount(), dad.getCompany() );
		Tcollectionmanagementportfolio tcmp = (Tcollectionmanagementportfolio)Helper.getBean(
					Tcollectionmanagementportfolio.class, tcmpKey
				);
		
		/*
		 * Si no existe insertamos los datos que faltan
		 */
		if ( tcmp == null ) {
			// Only new rows get the account, client and balance snapshot; an existing row keeps
			// its stored data and only has its manager and closed flag replaced below.
			tcmp = new Tcollectionmanagementportfolio( tcmpKey );
			/*
			 * Datos de cuenta
			 */
			tcmp.setFcontable( accountingDate );
			tcmp.setCsubsistema( dad.getTaccount().getCsubsistema() );
			tcmp.setCsucursal( dad.getTaccount().getCsucursal() );
			tcmp.setCoficina( dad.getTaccount().getCoficina() );
			tcmp.setCgrupoproducto( dad.getTaccount().getCgrupoproducto() );
			tcmp.setCproducto( dad.getTaccount().getCproducto() );
			tcmp.setCestatuscuenta( dad.getTaccount().getCestatuscuenta() );
			tcmp.setCcondicionoperativa( dad.getTaccount().getCcondicionoperativa() );
			
			/*
			 * Datos del cliente
			 */
			tcmp.setCpersona( dad.getTaccount().getCpersona_cliente() );
			Tperson tp = CollectionHelper.getTperson( dad.getTaccount() );
			tcmp.setNombrelegal( tp.getNombrelegal() );
			tcmp.setCtipoidentificacion( tp.getCtipoidentificacion() );
			
			/*
			 * Datos de cuentas vencidas
			 */
			tcmp.setCuotasvencidas( dad.getQuotas().intValue() );
			// intValue drops the fraction of the day count, so 45.9 days is stored as 45.
			tcmp.setDiasvencido( dad.getDays().intValue() );
			// The account balance data is fetched anew for each component: capital here, then
			// interest, late interest and other values below.
			tcmp.setCapitalvencido( CollectionHelper.getAccountBalanceData( pDetail, dad.getAccount(), dad.getCompany(), pDetail.getAccountingDate() ).get( "CAPITAL" ) );
			
			/*
			 * Datos que se pueden obtener por ahora de Tloanaccount
			 */
			Tloanaccount tla = CollectionHelper.getTloanaccount( dad.getTaccount() );
			tcmp.setMontooriginal( tla.getMontoprestamo() );
			// Counts the quotas still pending after the accounting date, taken from the account's
			// quota schedule through CollectionHelper.
			tcmp.setCuotasporvencer( CollectionHelper.getPendantQuotasCount( dad.getTaccount(), accountingDate ) );
			tcmp.setFapertura( tla.getFapertura() );
			tcmp.setFdesembolso( tla.getFdesembolso() );
			tcmp.setFvencimiento( tla.getFvencimiento() );
			tcmp.setPlazo( tla.getPlazo() );
			tcmp.setTasainteres( LoanHelper.getInstance().getTcategoriesratesaccount( dad.getTaccount() ).getTasa() );
			Tquotasaccount tqa = CollectionHelper.getNextPendantQuota( dad.getTaccount(), accountingDate );
			// With no pending quota the next payment date is stored as null, and the last payment
			// date below works the same way.
			tcmp.setFproximopago( ( tqa != null ? tqa.getFvencimiento() : null ) );
			tqa = CollectionHelper.getLastPaidQuota( dad.getTaccount(), accountingDate );
			tcmp.setFultimopago( ( tqa != null ? tqa.getFpago() : null ) );
			tcmp.setCusuario_oficialcuenta( dad.getTaccount().getCusuario_oficialcuenta() );
			
			/*
			 * Datos que debemos obtener del balance de cuentas
			 */
			tcmp.setValorintereses( CollectionHelper.getAccountBalanceData( pDetail, dad.getAccount(), dad.getCompany(), pDetail.getAccountingDate() ).get( "INTERES" ) );
			tcmp.setValorinteresmora( CollectionHelper.getAccountBalanceData( pDetail, dad.getAccount(), dad.getCompany(), pDetail.getAccountingDate() ).get( "MORA" ) );
			tcmp.setOtrosvalores( CollectionHelper.getAccountBalanceData( pDetail, dad.getAccount(), dad.getCompany(), pDetail.getAccountingDate() ).get( "OTROS" ) );

			/*
			 * Fecha de vigencia
			 */
			tcmp.setFvigencia( dueDate );
		}
		
		/*
		 * Datos del gestor
		 */
		tcmp.setCgestorcobranzas( manager );
		
		
		/*
		 * Por defecto, la cuenta no esta cerrada
		 */
		tcmp.setCerrado( "0" );
		
		// A single save covers both cases: inserting a newly built row or updating the one loaded
		// by key.
		Helper.saveOrUpdate( tcmp );
	}

}
