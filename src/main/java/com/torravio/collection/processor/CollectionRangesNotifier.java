package com.torravio.collection.processor;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.collection.processor.enums.NotificationRouteTypes;
import com.torravio.common.BeanManager;
import com.torravio.common.MailSender;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tcollectionnotification;
import com.torravio.hb.persistence.gene.Tdestinynotification;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notifica a los clientes que tienen prestamos en cobranza usando intervalos.
 */
public class CollectionRangesNotifier extends MaintenanceCommand {

	private static final String							DEF_MAIL_SUBJECT				= "NOTIFICACIÓN PRÉSTAMO EN COBRANZA";
	
	/**
	 * The same type, 999, serves both officer and role notifications. A missing type raises CBR003
	 * or CBR004.
	 */
	private static final Integer						DEF_OFFICER_NOTIFICATION_TYPE	= 999;
	
	/**
	 * These lists are static and shared by every instance and run. Entries look like
	 * "mail:[message]", and clearMaps empties them.
	 */
	private static final List< String >					L_USED_E_MAILS					= new ArrayList< String >();
	
	private static final List< String >					L_USED_P_NUMBERS				= new ArrayList< String >();
	
	
	
	@Override
	public Detail executeNormal( Detail pDetail ) {
		
		/*
		 * Obtenemos las cuentas que se encuentran en atrasos
		 */
		List< DelayedAccountData > ldad = CollectionHelper.getDelayedAccounts( pDetail.getAccountingDate() );

		/*
		 * Obtenemos las cuentas atrasadas que coinciden de acuerdo a los intervalos configurados
		 */
		Map< String, Pair< DelayedAccountData, List< Tdestinynotification > > > mMatch = CollectionHelper.getMatchedAccounts( ldad );
		
		/*
		 * Para cada cuenta en mora, buscamos y obtenemos los destinatarios dependiendo del intervalo
		 */
 		Set< DestinationInformation > ldi = CollectionHelper.getDestinationsInformation( mMatch );
		
		/*
		 * Ahora procedemos a enviar las notificaciones a las personas afectadas
		 */
		try {
			this.processDestinations( ldi, pDetail.getLanguage() );
		} finally {
			// Also after an exception, so the next run starts with empty used lists.
			this.clearMaps();
		}
		
		
		return pDetail;
	}
	
	@Override
	public Detail executeReverse( Detail detail ) throws Exception {
		return detail;
	}
	
	
	
	
	private void processDestinations( Set< DestinationInformation > ldi, String language ) {
		for ( DestinationInformation di: ldi ) {
			/*
			 * Ahora procedemos a obtener el tipo de notificacion para usar su texto
			 */
			Tcollectionnotification tcn = CollectionHelper.getTcollectionnotification(
						language, di.getNotificationType()
					);
			if ( tcn == null ) {
				// A missing type stops the whole run. Destinations processed earlier have already
				// been sent.
				throw new TorravioException( "CBR002", "Tipo de notificacion no existente [" + di.getNotificationType() + "]" );
			}
			
			/*
			 * Enviamos la notificacion al destinatario
			 */
			this.processNotificationSending( tcn, di );
			
			/*
			 * Procedemos a notificar al oficial de cuenta si fuera necesario
			 */
			if ( di.isNotifyOfficer() ) {
				tcn = CollectionHelper.getTcollectionnotification(
						language, CollectionRangesNotifier.DEF_OFFICER_NOTIFICATION_TYPE
					);
				
				if ( tcn == null ) {
					throw new TorravioException(
								"CBR003",
								"Tipo de notificacion para oficiales no existente [" + CollectionRangesNotifier.DEF_OFFICER_NOTIFICATION_TYPE + "]"
							);
				}
				
				TorravioLogger.getLogger().info( "Preparando mail para oficial de cuenta..." );
				String officerMail = di.getOfficerMail();
				
				this.processNotificationSending( tcn, di, officerMail, null );
			}
			
			if ( di.getRoleToNotify() != null ) {
				/*
				 * Obtenemos el tipo de notificacion a ser usado para el rol
				 */
				tcn = CollectionHelper.getTcollectionnotification(
						language, CollectionRangesNotifier.DEF_OFFICER_NOTIFICATION_TYPE
					);
				
				if ( tcn != null ) {
					TorravioLogger.getLogger().info( "Preparando mail para rol de notificación..." );
					String roleMail = di.getRoleMail();
					
					this.processNotificationSending( tcn, di, roleMail, null );
				} else {
					throw new TorravioException(
								"CBR004",
								"Tipo de notificacion para roles no existente [" + CollectionRangesNotifier.DEF_OFFICER_NOTIFICATION_TYPE + "]"
							);
				}
			}
		}// for
	}
	
	
	private void processNotificationSending( Tcollectionnotification tcn, DestinationInformation di ) {
		this.processNotificationSending( tcn, di, null, null );
	}
	private void processNotificationSending( Tcollectionnotification tcn, DestinationInformation di, String customMail, String customPhone ) {
		
		// Officer and role calls pass a null phone, so an SMS route for them falls back to the
		// client's phone number.
		String mail		= ( customMail		!= null ? customMail		: di.getMail() );
		String phone	= ( customPhone		!= null ? customPhone		: di.getPhoneNumber() );
		
		String message;
		try {
			// A failure reading or parsing the text is rethrown as CBR001, which stops the run.
			message = BeanManager.readClob( tcn.getTexto() );
			message = CollectionHelper.getParsedMessage( message, di );
		} catch ( Exception exc ) {
			throw new TorravioException(
						"CBR001",
						"Problemas al leer el texto de envio de notificaciones. Persona: " + di.getCpersona() + " Mail: " + mail
						+ " Tipo Notificacion: " + tcn.getDescripcion(),
						exc
					);
		}
		
		// Only the EMAIL and SMS route codes are handled; any other route throws CBR002.
		if ( NotificationRouteTypes.EMAIL.getCode().equals( di.getNotificationRoute() ) ) {
			if ( mail == null ) {
				TorravioLogger.getLogger().warn(
							"La persona " + di.getCpersona() + " no posee un correo electrónico asignado. Se omite este envío"
						);
				return ;
			}
			
			/*
			 * Nos aseguramos de no enviar dos veces el mismo mail o el mismo mail con el mismo mensaje
			 */
			if ( CollectionRangesNotifier.L_USED_E_MAILS.contains( mail + ":[" + message + "]" ) ) {
				return ;
			}
			
			TorravioLogger.getLogger().info(
						"Enviado mail de notificacion a " + di.getCpersona() + ", para la cuenta " + di.getAccount() + ", con mail " + mail
						+ " con mensaje " + message.substring( 0, Math.min( 30, message.length() ) )
					);
			// Sending runs on its own thread. The key is recorded right after start, whatever the
			// send's outcome.
			MailSender ms = new MailSender( CollectionRangesNotifier.DEF_MAIL_SUBJECT, message, mail ); // Asincrono
			ms.start();
			
			CollectionRangesNotifier.L_USED_E_MAILS.add( mail + ":[" + message + "]" );
			
		} else if ( NotificationRouteTypes.SMS.getCode().equals( di.getNotificationRoute() ) ) {
			
			/*
			 * Nos aseguramos de no enviar dos veces el mismo sms o el mismo sms con el mismo mensaje
			 */
			if ( CollectionRangesNotifier.L_USED_P_NUMBERS.contains( phone + ":[" + message + "]" ) ) {
				return ;
			}
			
			
			/*
			 * El envio por sms no se realiza; solo se registra el destino
			 */
			CollectionRangesNotifier.L_USED_P_NUMBERS.add( phone + ":[" + message + "]" );
			
			
		} else {
			throw new TorravioException( "CBR002", "Medio de envío no soportado [" + di.getNotificationRoute() + "]" );
		}
	}
	
	
	private void clearMaps() {
		// Also resets CollectionHelper's own maps, so the next run starts empty.
		CollectionHelper.clearMaps();
		CollectionRangesNotifier.L_USED_E_MAILS.clear();
		CollectionRangesNotifier.L_USED_P_NUMBERS.clear();
	}
	
}
