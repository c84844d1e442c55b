/*
 * Builds a loan listing for one collection client and fills notification templates for that
 * client. The client number comes from the CPERSONA field or, when that is 0, from the first
 * non-zero entry in the TCARTERAGESTIONCOBRANZAS table. Each of the client's loan accounts is run
 * through ObtainBasicInformationOfLoan on a stripped copy of the request. addExtraFields then
 * copies the returned rows into the request's E-CONSULTABASICAPRESTAMO table, adding descriptions,
 * balances and arrears. Afterwards, if TCOBRANZASNOTIFICACIONES is present, each message's TEXTO
 * is replaced by its parsed form for the resolved account.
 */
package com.torravio.collection.query;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.collection.processor.DelayedAccountData;
import com.torravio.collection.processor.DestinationInformation;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountstatus;
import com.torravio.hb.persistence.acco.TaccountstatusKey;
import com.torravio.hb.persistence.acco.Tcollectionmanagementportfolio;
import com.torravio.hb.persistence.gene.Toperativecondition;
import com.torravio.hb.persistence.gene.ToperativeconditionKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.Tproductgroup;
import com.torravio.hb.persistence.prod.TproductgroupKey;
import com.torravio.loan.query.ObtainBasicInformationOfLoan;
import com.torravio.processor.query.QueryCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrieveClientLoanInformation extends QueryCommand {
	private static final String PERSON_FIELD_NAME = "CPERSONA";
	private static final String ACCOUNT_FIELD_NAME = "CCUENTA";
	private static final String MANAGER_FIELD_NAME = "CGESTORCOBRANZAS";
	private static final String ACCOUNTS_TABLE_NAME = "E-CONSULTABASICAPRESTAMO";

	/**
	 * Returns the same pDetail it received, changed in place. It returns early and untouched when
	 * no client can be found. When no account or manager can be found, it returns with the loan
	 * table filled but the messages unparsed.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		// Runs before the account loop, so the account balance map is reset before addExtraFields
		// asks for balances.
		CollectionHelper.clearAccountBalancesMap();

		Integer person = CollectionHelper.getFieldValue(Integer.class, pDetail, PERSON_FIELD_NAME, false);

		// 0 means the request itself names no client, so the portfolio table is scanned and the
		// first record with a non-zero CPERSONA wins. For example, records holding 0, 1234 and
		// 5678 give 1234.
		if ( person == 0 ) {
			Table dataTable = pDetail.findTableByName("TCARTERAGESTIONCOBRANZAS");
			if ( dataTable != null && dataTable.getRecordCount() != 0 ) {
				for (Record record : dataTable.getRecords()) {
					person = CollectionHelper.getFieldValue(Integer.class, record, PERSON_FIELD_NAME, false);
					if ( person != 0 ) {
						// We have found the person. Stop looking at it.
						break;
					}
				}
			}

			// With no client anywhere, nothing is changed, not even the result table.
			if ( person == 0 ) {
				return pDetail;
			}
		}

		List<Taccount> lta = CollectionHelper.getClientLoanAccounts(person);

		// The request must already carry this table; its old rows are dropped so that only this
		// client's loans remain.
		Table resultTable = pDetail.findTableByAlias(ACCOUNTS_TABLE_NAME);
		resultTable.clearRecords();

		// One clone is reused for every account. Its fields and tables are wiped on each pass, so
		// the loan query sees only the account number, the accounting date and an empty output
		// table.
		Detail processDetail = pDetail.cloneMe();
		for( Taccount ta : lta) {
			processDetail.removeFields();
			processDetail.removeTables();
			processDetail.addTable(new Table(ACCOUNTS_TABLE_NAME, ACCOUNTS_TABLE_NAME));
			processDetail.addField(new Field("NUMCTA", ta.getPk().getCcuenta()));
			processDetail.addField(new Field("FECHACONTABLE", processDetail.getAccountingDate()));
			ObtainBasicInformationOfLoan obiol = new ObtainBasicInformationOfLoan();
			// The query's returned Detail replaces processDetail, so the next pass wipes that
			// result before reuse.
			processDetail = obiol.execute(processDetail);
			Table loanTable = processDetail.findTableByAlias(ACCOUNTS_TABLE_NAME);

			addExtraFields(processDetail, ta, loanTable, resultTable);
		}

		// If there is a custom message, we assume is from a
		// custom Template. Replace any special macros by their
		// corresponding values
		Table messageTable = pDetail.findTableByName("TCOBRANZASNOTIFICACIONES");
		// Message rewriting needs an account and a manager. Both are found the same way as the
		// client: the request field first, then the first value other than "0" in the portfolio
		// records.
		if ( messageTable != null ) {
			String account = CollectionHelper.getFieldStringValue(pDetail, ACCOUNT_FIELD_NAME, false);

			if ( "0".equals(account) ) {
				Table dataTable = pDetail.findTableByName("TCARTERAGESTIONCOBRANZAS");
				if ( dataTable != null && dataTable.getRecordCount() != 0 ) {
					for (Record record : dataTable.getRecords()) {
						account = CollectionHelper.getFieldStringValue(record, ACCOUNT_FIELD_NAME);
						if ( ! "0".equals(account) ) {
							// We have found the account. Stop looking at it.
							break;
						}
					}
				}

				// Returning here leaves the loan table already filled but the messages unparsed.
				if ( "0".equals(account) ) {
					return pDetail;
				}
			}

			Map<String, String> mValues = new HashMap<String, String>();
			mValues.put("ccuenta", account);

			String manager = CollectionHelper.getFieldStringValue(pDetail, MANAGER_FIELD_NAME, false);
			// Only a manager other than "0" lets the message step go on.
			if ( "0".equals(manager) ) {
				Table dataTable = pDetail.findTableByName("TCARTERAGESTIONCOBRANZAS");
				if ( dataTable != null && dataTable.getRecordCount() != 0 ) {
					for (Record record : dataTable.getRecords()) {
						manager = CollectionHelper.getFieldStringValue(record, MANAGER_FIELD_NAME);
						if ( ! "0".equals(manager) ) {
							// We have found the manager. Stop looking at it.
							break;
						}
					}
				}

				if ( "0".equals(manager) ) {
					return pDetail;
				}
			}

			Tcollectionmanagementportfolio tcmp =
				CollectionHelper.getTcollectionmanagementportfolio(account,
					pDetail.getCompany());
			// Without a portfolio row for the account and company, the messages are left as they
			// are.
			if ( tcmp != null ) {
				// Retrieve information for the present client
				DelayedAccountData dad = new DelayedAccountData(pDetail.getCompany(),
					account, tcmp.getDiasvencido().doubleValue(), tcmp.getCuotasvencidas().longValue(),
					tcmp.getCapitalvencido());

				for (Record record : messageTable.getRecords()) {
					String message = CollectionHelper.getFieldStringValue(record, "TEXTO");
					// The same destination data feeds every message record. It is built from the
					// client, company, account and the portfolio's days overdue, overdue
					// instalments and overdue capital.
					DestinationInformation di = new DestinationInformation(person, pDetail.getCompany(),
						account, "", "", "", 999, false, 0, dad);
					message = CollectionHelper.getParsedMessage(message, di);
					// The parsed text overwrites TEXTO in the same record, creating the field if
					// it is absent.
					record.findFieldByNameCreate("TEXTO").setValue(message);
				}
			}
		}

		return pDetail;
	}

	/**
	 * Copies each row the loan query returned into resultTable. Each row is tagged, under the loan
	 * table's alias, with the account's codes, their descriptions, balances and arrears. Does
	 * nothing when either table is missing.
	 */
	private void addExtraFields(Detail pDetail, Taccount ta, Table loanTable, Table resultTable) {
		if ( loanTable == null || resultTable == null ) {
			return;
		}

		for (Record record : loanTable.getRecords()) {
			// Rows beyond the result table's requested count are skipped, not added. With 10
			// requested and 10 already present, every remaining row of this and every later
			// account is dropped.
			if ( resultTable.getRecordCount() >= resultTable.getRequestedRecords() ) {
				continue;
			}

			record.addField(new Field(loanTable.getAlias(), "CSUCURSAL", ta.getCsucursal()));
			record.addField(new Field(loanTable.getAlias(), "COFICINA", ta.getCoficina()));
			record.addField(new Field(loanTable.getAlias(), "CGRUPOPRODUCTO", ta.getCgrupoproducto()));
			record.addField(new Field(loanTable.getAlias(), "CPRODUCTO", ta.getCproducto()));
			record.addField(new Field(loanTable.getAlias(), "CESTATUSCUENTA", ta.getCestatuscuenta()));
			record.addField(new Field(loanTable.getAlias(), "CCONDICIONOPERATIVA", ta.getCcondicionoperativa()));
			record.addField(new Field(loanTable.getAlias(), "CCUENTA", ta.getPk().getCcuenta()));
			record.addField(new Field(loanTable.getAlias(), "CPERSONA_COMPANIA", ta.getPk().getCpersona_compania()));

			// All four description lookups key on the request language and the default expiry
			// timestamp.
			TaccountstatusKey tasKey = new TaccountstatusKey(pDetail.getLanguage(),
				ta.getCsubsistema(), ta.getCestatuscuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Taccountstatus tas = (Taccountstatus) Helper.getBean(Taccountstatus.class, tasKey);
			if ( tas != null ) {
				// Each code field gets its description under the same name with D for the leading C.
				// If no current row is found, the field is left out.
				record.addField(new Field(loanTable.getAlias(), "DESTATUSCUENTA",
					tas.getDescripcion()));
			}

			TproductgroupKey tpgKey = new TproductgroupKey(pDetail.getLanguage(),
				ta.getPk().getCpersona_compania(), ta.getCsubsistema(), ta.getCgrupoproducto(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tproductgroup tpg = (Tproductgroup) Helper.getBean(Tproductgroup.class, tpgKey);
			if ( tpg != null ) {
				record.addField(new Field(loanTable.getAlias(), "DGRUPOPRODUCTO",
					tpg.getDescripcion()));
			}

			TproductKey tpKey = new TproductKey(pDetail.getLanguage(),
				ta.getPk().getCpersona_compania(), ta.getCsubsistema(), ta.getCgrupoproducto(),
				ta.getCproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tproduct tp = (Tproduct) Helper.getBean(Tproduct.class, tpKey);
			if ( tp != null ) {
				record.addField(new Field(loanTable.getAlias(), "DPRODUCTO", tp.getDescripcion()));
			}

			ToperativeconditionKey tocKey = new ToperativeconditionKey(pDetail.getLanguage(),
				ta.getCcondicionoperativa(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Toperativecondition toc = (Toperativecondition) Helper.getBean(Toperativecondition.class, tocKey);
			if ( toc != null ) {
				record.addField(new Field(loanTable.getAlias(), "DCONDICIONOPERATIVA",
					toc.getDescripcion()));
			}

			// Each balance field makes its own getAccountBalanceData call with the same account,
			// company and accounting date. It keeps one entry of the returned map: CAPITAL,
			// INTERES, MORA, COMISIONES, CARGOS, SEGUROS or OTROS.
			record.findFieldByNameCreate("CAPITALVENCIDO").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("CAPITAL"));

			record.findFieldByNameCreate("INTERESVIGENTE").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("INTERES"));

			record.findFieldByNameCreate("INTERESMORA").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("MORA"));

			record.findFieldByNameCreate("COMISIONES").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("COMISIONES"));

			record.findFieldByNameCreate("CARGOS").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("CARGOS"));

			record.findFieldByNameCreate("SEGUROS").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("SEGUROS"));

			record.findFieldByNameCreate("OTROS").setValue(
				CollectionHelper.getAccountBalanceData(pDetail, ta.getPk().getCcuenta(),
					ta.getPk().getCpersona_compania(), pDetail.getAccountingDate()).get("OTROS"));

			// Arrears are looked up for this account alone at the accounting date.
			Map<String, String> map = new HashMap<String, String>();
			map.put("ccuenta", ta.getPk().getCcuenta());
			List<DelayedAccountData> ldad = CollectionHelper.getDelayedAccounts(pDetail.getAccountingDate(),
				null, map);
			// If several entries come back, the last one sets the values. With none,
			// CUOTASVENCIDAS and DIASMORA are not set.
			for(DelayedAccountData dad :ldad) {
				record.findFieldByNameCreate("CUOTASVENCIDAS").setValue(dad.getQuotas());
				record.findFieldByNameCreate("DIASMORA").setValue(dad.getDays());
			}

			// Each row is numbered by the count before it is added, so rows run 0, 1, 2 in order
			// across all accounts.
			record.setNumber(resultTable.getRecordCount());
			resultTable.addRecord(record);
		}
	}
}
