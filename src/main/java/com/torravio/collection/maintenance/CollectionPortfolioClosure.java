/*
 * Closes every collection portfolio row assigned to the manager named in GESTOR_A_CERRAR. It loads
 * the rows through CollectionHelper and fails with CBR-021 when there are none. For each row it
 * stores the amount collected on the account by that manager, sets the closed flag to "1", sets
 * the closing date to the accounting date and saves it. The reverse path changes nothing.
 */
package com.torravio.collection.maintenance;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Tcollectionmanagementportfolio;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Cierra el Portafolio de Cobranzas que pudiera tener un gestor determinado.
 */
public class CollectionPortfolioClosure extends MaintenanceCommand {

	private static final String	MANAGER_TO_CLOSE	= "GESTOR_A_CERRAR";

	
	@Override
	public Detail executeNormal( Detail pDetail ) throws Exception {
		
		/*
		 * Obtenemos el gestor a cerrar
		 */
		Field fManager = pDetail.findFieldByName( CollectionPortfolioClosure.MANAGER_TO_CLOSE );
		// A missing or blank manager ends the run quietly, unlike a manager with no rows, which
		// throws below.
		if ( fManager == null || fManager.getValue() == null || StringUtils.isBlank( fManager.getStringValue() ) ) {
			return pDetail;
		}
		
		String manager = fManager.getStringValue();
		
		List< Tcollectionmanagementportfolio > ltcmp = CollectionHelper.getTcollectionmanagementportfolioListByManager( manager );
		
		// Throwing here reports the empty assignment instead of returning as if the closure
		// succeeded.
		if ( ltcmp.isEmpty() ) {
			throw new TorravioException( "CBR-021", "GESTOR NO POSEE ASIGNACION DE COBRANZAS" );
		}
		
		for ( Tcollectionmanagementportfolio tcmp: ltcmp ) {
			/*
			 * Obtenemos el saldo recaudado por esta cuenta
			 */
			tcmp.setMontorecaudado( CollectionHelper.getCollectedBalanceByAccount( pDetail, tcmp.getPk().getCcuenta(), tcmp.getCgestorcobranzas() ) );
			
			// Closure sets "1", the counterpart of the "0" written on assignment, and closing a
			// row again overwrites its amount and date.
			tcmp.setCerrado( "1" );
			tcmp.setFcierre( pDetail.getAccountingDate() );
			
			Helper.saveOrUpdate( tcmp );
		} // for
		
		
		return pDetail;
	}

	
	@Override
	public Detail executeReverse( Detail pDetail ) throws Exception {
		return pDetail;
	}

}
