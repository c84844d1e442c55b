/*
 * Fills LAST_PAID_QUOTAS with at most ACCOUNT_MAX_COUNT paid quotas of one loan account, newest
 * first. The account number, company and limit are read from request fields, the account is
 * fetched under the default expiry timestamp, and the paid quotas for the accounting date come
 * from CollectionHelper; the request is returned in every case.
 */
package com.torravio.collection.query;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.processor.query.QueryCommand;

import java.util.Collections;
import java.util.List;

public class RetrieveLoanPaidQuotas extends QueryCommand {
	
    private static final String ACCOUNT_FIELD_NAME = "CCUENTA";

    private static final String COMPANY_FIELD_NAME = "CPERSONA_COMPANIA";

    private static final String LAST_PAID_QUOTAS_TABLE_NAME = "LAST_PAID_QUOTAS";

    /**
     * Names the request field read as the maximum number of quota rows returned.
     */
    private static final String ACCOUNT_MAX_COUNT = "ACCOUNT_MAX_COUNT";

    public Detail execute(Detail pDetail) throws Exception {
        String account = CollectionHelper.getFieldStringValue(pDetail, RetrieveLoanPaidQuotas.ACCOUNT_FIELD_NAME);
        Integer company = CollectionHelper.getFieldValue(Integer.class, pDetail, RetrieveLoanPaidQuotas.COMPANY_FIELD_NAME);
        Integer maximum = CollectionHelper.getFieldValue(Integer.class, pDetail, RetrieveLoanPaidQuotas.ACCOUNT_MAX_COUNT);
        TaccountKey taKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company);
        Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
        // An unknown account or a missing result table returns the request unchanged, with any
        // records it carried left in place.
        if (ta == null) return pDetail;
        Table table = pDetail.findTableByName(RetrieveLoanPaidQuotas.LAST_PAID_QUOTAS_TABLE_NAME);
        if (table == null) return pDetail;
        // Existing records are dropped only after both checks pass.
        table.clearRecords();
        Integer count = 0;
        // Most recent paid quotas first
        List<Tquotasaccount> ltqa = CollectionHelper.getPaidQuotas(ta, pDetail.getAccountingDate());
        // Reverses the helper's list in place before the limit is applied.
        Collections.reverse(ltqa);
        for (Tquotasaccount tqa : ltqa) {
            // With a limit of 3 and five paid quotas, only the first three after reversal become
            // records; a limit of 0 adds none.
            if (count >= maximum) break;
            Record record = new Record(table.getRecordCount());
            record.addField(new Field(table.getAlias(), "CCUENTA", tqa.getPk().getCcuenta()));
            record.addField(new Field(table.getAlias(), "SUBCUENTA", tqa.getPk().getSubcuenta()));
            record.addField(new Field(table.getAlias(), "FPAGO", tqa.getFpago()));
            record.addField(new Field(table.getAlias(), "CAPITAL", tqa.getCapital()));
            table.addRecord(record);
            count++;
        }
        return pDetail;
    }
}
