// Stand-in for the loan module's basic query of a loan: fills E-CONSULTABASICAPRESTAMO with one
// record of the loan NUMCTA of the request's company. Not the platform's code.
package com.torravio.loan.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.TloanaccountKey;
import com.torravio.processor.query.QueryCommand;

public class ObtainBasicInformationOfLoan extends QueryCommand {

	@Override
	public Detail execute(Detail detail) {
		Table table = detail.findTableByName("E-CONSULTABASICAPRESTAMO");
		table.clearRecords();
		Tloanaccount tla = (Tloanaccount) Helper.getBean(Tloanaccount.class, new TloanaccountKey(
				detail.findFieldByName("NUMCTA").getStringValue(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany()));
		if (tla != null) {
			Record record = new Record(0);
			record.addField(new Field(table.getAlias(), "MONTOPRESTAMO", tla.getMontoprestamo()));
			record.addField(new Field(table.getAlias(), "FAPERTURA", tla.getFapertura()));
			record.addField(new Field(table.getAlias(), "FDESEMBOLSO", tla.getFdesembolso()));
			record.addField(new Field(table.getAlias(), "FVENCIMIENTO", tla.getFvencimiento()));
			record.addField(new Field(table.getAlias(), "PLAZO", tla.getPlazo()));
			table.addRecord(record);
		}
		return detail;
	}

}
