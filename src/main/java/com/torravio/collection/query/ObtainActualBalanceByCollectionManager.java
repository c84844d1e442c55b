/*
 * Query command that adds up the current balances of all loans assigned to a collection manager at
 * a cut-off date. It also lists the amount paid on each account. execute runs fillData,
 * setActualBalance and fillCollectionTable in that order. fillData resets the totals and loads the
 * account list, and setActualBalance reads both through instance fields, so the order matters. The
 * manager comes from CGESTORCOBRANZAS and the cut-off date from FCORTEMAX, the field
 * GetLastCutOffDate fills.
 */
package com.torravio.collection.query;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class ObtainActualBalanceByCollectionManager extends QueryCommand  {

    /**
     * Matches the cut-off date exactly, so only accounts assigned at that cut-off are returned.
     */
    private static final String HQL_ASSIGNEDLOANS = "SELECT t.pk.ccuenta FROM Tcollectionmanagementportfolio t "
                                                        .concat("WHERE t.pk.fcorte=:fcorte AND t.cgestorcobranzas=:cgestor");

    private List<String> lAccounts;

    private String manager;

    private Date assignedDate;

    /**
     * Running totals across every assigned account combined, not kept per account.
     */
    private BigDecimal totalCapital, totalInterest, totalDefault, totalOthers;

    @Override
    public Detail execute(Detail detail) throws Exception {
        fillData(detail);
        setActualBalance(detail);
        fillCollectionTable(detail);
        return detail;
    }

    private void fillData(Detail pDetail) {
        this.manager = pDetail.findFieldByNameCreate("CGESTORCOBRANZAS").getStringValue();
        this.assignedDate = (Date) pDetail.findFieldByNameCreate("FCORTEMAX").getValue();
        // Resetting on each execute keeps totals from an earlier call on the same instance from
        // being added again.
        this.totalCapital = BigDecimal.ZERO;
        this.totalInterest = BigDecimal.ZERO;
        this.totalDefault = BigDecimal.ZERO;
        this.totalOthers = BigDecimal.ZERO;
        // Must come after manager and assignedDate are set, since the query binds both.
        this.lAccounts = getAssignedLoans();
    }

    private List<String> getAssignedLoans() {
        UtilHB util = new UtilHB(HQL_ASSIGNEDLOANS);
        util.setDate("fcorte", this.assignedDate);
        util.setString("cgestor", this.manager);
        return util.getList(false);
    }

    /**
     * For each assigned account that has an account record, fetches its movements for this manager
     * and adds them into a category. Capital counts only CAPPRO in balance group 1, adding credits
     * and subtracting debits. For example, a credit of 500 and a debit of 200 leave 300. INTPRO
     * and INTMOR in group 71 are added regardless of direction. SEGBIE, SEGDES and VAVGP in group
     * 2 all go into others. Any other movement is ignored.
     */
    private void setActualBalance(Detail pDetail) throws Exception {
        for (String account : this.lAccounts) {
            // The company comes from the request detail, while the validity end is the default
            // expiry timestamp.
            TaccountKey taKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
            Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
            // An account with no record adds nothing to any total.
            if (ta == null) {
                continue;
            }
            List<Tmovement> movements = CollectionHelper.getAccountMovements(account,this.manager);
            // Accumulate movement amounts by category and balance group
            for (Tmovement mov : movements) {
                // compareTo returning 0 serves as string equality here; the checks run in order
                // and the first match wins.
                if (mov.getCategoria().compareTo("CAPPRO") == 0
                        && mov.getCgrupobalance().compareTo("1") == 0
                        && mov.getDebitocredito().compareTo("C") == 0) {
                    this.totalCapital = totalCapital.add(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("CAPPRO") == 0
                        && mov.getCgrupobalance().compareTo("1") == 0
                        && mov.getDebitocredito().compareTo("D") == 0) {
                    this.totalCapital = totalCapital.subtract(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("INTPRO") == 0
                        && mov.getCgrupobalance().compareTo("71") == 0) {
                    this.totalInterest = totalInterest.add(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("INTMOR") == 0
                        && mov.getCgrupobalance().compareTo("71") == 0) {
                    this.totalDefault = totalDefault.add(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("SEGBIE") == 0
                        && mov.getCgrupobalance().compareTo("2") == 0) {
                    this.totalOthers = totalOthers.add(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("SEGDES") == 0
                        && mov.getCgrupobalance().compareTo("2") == 0) {
                    this.totalOthers = totalOthers.add(mov.getValormonedacuenta());
                } else if (mov.getCategoria().compareTo("VAVGP") == 0
                        && mov.getCgrupobalance().compareTo("2") == 0) {
                    this.totalOthers = totalOthers.add(mov.getValormonedacuenta());
                }
            }
        }
        // findFieldByNameCreate adds the result fields when the detail lacks them.
        pDetail.findFieldByNameCreate("CAPITAL_ACTUAL").setValue(this.totalCapital);
        pDetail.findFieldByNameCreate("INTERES_ACTUAL").setValue(this.totalInterest);
        pDetail.findFieldByNameCreate("MORA_ACTUAL").setValue(this.totalDefault);
        pDetail.findFieldByNameCreate("OTROS_ACTUAL").setValue(this.totalOthers);
    }

    /**
     * Builds the SALDOS table from the records of table tcgc1, the one whose FCORTE criterion
     * GetLastCutOffDate sets. Each record with a non-null CCUENTA adds one record holding a single
     * PAGADO field, valued by CollectionHelper.getCollectedBalanceByAccount for that account and
     * manager. Records without an account add nothing, so SALDOS can have fewer rows than tcgc1.
     */
    private void fillCollectionTable(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByAlias("tcgc1");
        Table aux = pDetail.findTableByName("SALDOS");
        // Clearing first keeps rows from an earlier fill from staying alongside the new ones.
        aux.clearRecords();
        // One "PAGADO" record per account listed in the collection table
        for(Record rec : table.getRecords()) {
            String account = rec.findFieldByName("CCUENTA").getStringValue();
            if(account != null) {
                Record record = new Record();
                Field field = new Field("PAGADO");
                BigDecimal debt = CollectionHelper.getCollectedBalanceByAccount(pDetail, account, this.manager);
                field.setValue(debt);
                record.addField(field);
                aux.addRecord(record);
            }
        }
        pDetail.removeTable("SALDOS");
        pDetail.addTable(aux);
    }

}
