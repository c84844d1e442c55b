// Stand-in for the loan module's query of the installments to pay: fills E-CUOTAS, a page of it,
// with the installments of CCUENTA (company COMPANIA) that are unpaid at FECHA. Not the platform's
// code.
package com.torravio.loan.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.loan.common.LoanHelper;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

public class ObtainQuotasForPayment extends QueryCommand {

	@Override
	public Detail execute(Detail detail) {
		List<Tquotasaccount> quotas = LoanHelper.getInstance().getQuotas(
				BeanManager.convertObject(detail.findFieldByName("COMPANIA").getValue(), Integer.class),
				detail.findFieldByName("CCUENTA").getStringValue(), detail.findFieldByName("FECHA").getRealDateValue(),
				"(o.fpago is null or o.fpago>:date) order by o.pk.subcuenta");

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
