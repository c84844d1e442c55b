// Stand-in for the loan module's query of the installments to pay: fills E-CUOTAS, a page of it,
// with the installments of CCUENTA (company COMPANIA) that are unpaid at FECHA. Not the platform's
// code.
package com.torravio.loan.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

public class ObtainQuotasForPayment extends QueryCommand {

	private static final String HQL_UNPAID_QUOTAS = "from Tquotasaccount o where o.pk.cpersona_compania=:company\n"
			+ "and o.pk.ccuenta=:account and o.pk.fhasta=:fhasta\n"
			+ "and (o.fpago is null or o.fpago>:date) order by o.pk.subcuenta";

	@SuppressWarnings("unchecked")
	@Override
	public Detail execute(Detail detail) {
		UtilHB util = new UtilHB(HQL_UNPAID_QUOTAS);
		util.setInteger("company", BeanManager.convertObject(detail.findFieldByName("COMPANIA").getValue(), Integer.class));
		util.setString("account", detail.findFieldByName("CCUENTA").getStringValue());
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setDate("date", detail.findFieldByName("FECHA").getRealDateValue());
		List<Tquotasaccount> quotas = util.getList(false);

		Table table = detail.findTableByName("E-CUOTAS");
		int from = Math.min(quotas.size(), (table.getPageNumber() - 1) * table.getRequestedRecords());
		int to = Math.min(quotas.size(), from + table.getRequestedRecords());
		table.setHasMorePages(to < quotas.size() ? "1" : "0");
		for (Tquotasaccount quota : quotas.subList(from, to)) {
			Record record = new Record(table.getRecordCount());
			record.addField(new Field(table.getAlias(), "FVENCIMIENTO", quota.getFvencimiento()));
			record.addField(new Field(table.getAlias(), "CAPITAL", quota.getCapital()));
			record.addField(new Field(table.getAlias(), "INTERES", quota.getInteres()));
			record.addField(new Field(table.getAlias(), "MORA", quota.getMora()));
			record.addField(new Field(table.getAlias(), "COMISIONES", quota.getComisiones()));
			record.addField(new Field(table.getAlias(), "CXC", quota.getCxc()));
			record.addField(new Field(table.getAlias(), "SEGUROS", quota.getSeguros()));
			record.addField(new Field(table.getAlias(), "IMPUESTOS", quota.getImpuestos()));
			record.addField(new Field(table.getAlias(), "CARGOS", quota.getCargos()));
			record.addField(new Field(table.getAlias(), "ACCIONES", quota.getAcciones()));
			table.addRecord(record);
		}
		return detail;
	}

}
