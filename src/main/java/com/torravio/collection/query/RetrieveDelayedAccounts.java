/*
 * Answers the delayed-account query. It reads filter criteria from the TCARTERAGESTIONCOBRANZAS
 * table, turns them into a lowercase-keyed map, and strips capitalvencido_ fields from that
 * table's records. When a collections-manager filter is set, it hands the whole request to the
 * generic QueryProcessor; otherwise it fills TDELAYEDACCOUNTDATA itself. In that second path,
 * CollectionHelper supplies the matching accounts, and each record is built from the account's
 * codes, descriptions looked up by key, person and loan data, quota dates and balance amounts. The
 * request Detail is changed in place and returned, with the account count and capital totals set
 * as header fields.
 */
package com.torravio.collection.query;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.collection.processor.DelayedAccountData;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountstatus;
import com.torravio.hb.persistence.acco.TaccountstatusKey;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.gene.Toperativecondition;
import com.torravio.hb.persistence.gene.ToperativeconditionKey;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.Tproductgroup;
import com.torravio.hb.persistence.prod.TproductgroupKey;
import com.torravio.loan.common.LoanHelper;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public class RetrieveDelayedAccounts extends QueryCommand {
	
    /**
     * Name of the result table; when the request has no table by this name, execute returns the
     * request without filling it.
     */
    public static final String DELAYED_ACCOUNT_DATA_TABLE_NAME = "TDELAYEDACCOUNTDATA";
    /**
     * Stored in lowercase because it is compared against criterion names after toLowerCase.
     */
    private static final String MANAGER_FIELD_NAME = "cgestorcobranzas";

    public Detail execute(Detail pDetail) throws Exception {
    	
    	// Runs before any early return, so even a request turned away below resets the helper's
    	// balance map; the four getAccountBalanceData calls per record come later.
    	CollectionHelper.clearAccountBalancesMap();
    	
        Table table = pDetail.findTableByName(RetrieveDelayedAccounts.DELAYED_ACCOUNT_DATA_TABLE_NAME);
        if (table == null) return pDetail;
        Table criteriaTable = pDetail.findTableByName("TCARTERAGESTIONCOBRANZAS");
        // A criteria table with no criteria means the request comes back unchanged and no accounts
        // are fetched.
        if (criteriaTable == null || criteriaTable.getCriteria().isEmpty()) return pDetail;
        boolean hasManager = false;
        Map<String, String> mCriteria = new HashMap<String, String>();
        for (Criterion cri : criteriaTable.getCriteria()) {
            // Blank criteria are dropped entirely, so they neither set hasManager nor reach the
            // map.
            if (StringUtils.isBlank(cri.getStringValue())) continue;
            String criteriaName = cri.getName().toLowerCase();
            if (RetrieveDelayedAccounts.MANAGER_FIELD_NAME.equals(criteriaName)) hasManager = true;
            // Only the map key changes here: a cpersona filter is passed on as cpersona_cliente.
            if ("cpersona".equals(criteriaName)) criteriaName = criteriaName.concat("_cliente");
            // This renames the Criterion object itself, which matters if the request goes to
            // QueryProcessor; the map key keeps the full lowercase name, so CAPITALVENCIDO_DESDE
            // is renamed capitalvencido but stored under capitalvencido_desde.
            if (criteriaName.startsWith("capitalvencido")) cri.setName("capitalvencido");
            // A cerrado criterion is left out of the map passed to getDelayedAccounts.
            if ("cerrado".equals(criteriaName)) continue;
            mCriteria.put(criteriaName, cri.getStringValue());
        }
        // Removes every record field whose lowercase name starts with capitalvencido_, before the
        // manager check, so both paths see the request without them.
        for (Record record : criteriaTable.getRecords()) {
            List<Field> lFields = record.getFields();
            Iterator<Field> it = lFields.iterator();
            // Removal goes through the iterator so the field list can shrink while it is being
            // walked.
            while (it.hasNext()) {
                Field field = it.next();
                if (field.getName().toLowerCase().startsWith("capitalvencido_")) it.remove();
            }
        }
        // A non-blank collections-manager filter sends the already altered request to the generic
        // query processor, and none of the account building below runs.
        if (hasManager) return new QueryProcessor().execute(pDetail);
        List<DelayedAccountData> ldad = CollectionHelper.getDelayedAccounts(pDetail.getAccountingDate(), table, mCriteria);
        // Records that came in with the request are dropped, so the table holds only the accounts
        // found here.
        table.clearRecords();
        for (DelayedAccountData dad : ldad) {
            // Accounts past the requested record count are skipped, but the loop keeps going; the
            // totals below still use the whole list, so with 10 requested and 25 found the table
            // gets 10 records while NUMERO_CUENTAS is 25.
            if (table.getRecordCount() >= table.getRequestedRecords()) continue;
            // The record index is the current record count, so indexes run 0, 1, 2 in insertion
            // order.
            Record record = new Record(table.getRecordCount());
            Field field = new Field(table.getAlias(), "CSUCURSAL", dad.getTaccount().getCsucursal());
            record.addField(field);
            // Descriptions are read by key with the default expiry timestamp, and each description
            // field is added only when the lookup finds a row, so records can differ in which D*
            // fields they carry.
            TbranchKey tbKey = new TbranchKey(dad.getTaccount().getCsucursal(), dad.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tbranch tb = (Tbranch) Helper.getBean(Tbranch.class, tbKey);
            if (tb != null) {
                field = new Field(table.getAlias(), "DSUCURSAL", tb.getNombre());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "COFICINA", dad.getTaccount().getCoficina());
            record.addField(field);
            TofficeKey toKey = new TofficeKey(dad.getTaccount().getCoficina(), dad.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Toffice to = (Toffice) Helper.getBean(Toffice.class, toKey);
            if (to != null) {
                field = new Field(table.getAlias(), "DOFICINA", to.getNombre());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "CGRUPOPRODUCTO", dad.getTaccount().getCgrupoproducto());
            record.addField(field);
            // Product group and product keys take the company from the account's primary key and
            // the language from the request, while branch and office use dad.getCompany().
            TproductgroupKey tpgKey = new TproductgroupKey(pDetail.getLanguage(), dad.getTaccount().getPk().getCpersona_compania(), dad.getTaccount().getCsubsistema(),
                                                           dad.getTaccount().getCgrupoproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tproductgroup tpg = (Tproductgroup) Helper.getBean(Tproductgroup.class, tpgKey);
            if (tpg != null) {
                field = new Field(table.getAlias(), "DGRUPOPRODUCTO", tpg.getDescripcion());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "CPRODUCTO", dad.getTaccount().getCproducto());
            record.addField(field);
            TproductKey tprKey = new TproductKey(pDetail.getLanguage(), dad.getTaccount().getPk().getCpersona_compania(),
                                                          dad.getTaccount().getCsubsistema(), dad.getTaccount().getCgrupoproducto(),
                                                          dad.getTaccount().getCproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tproduct tpr = (Tproduct) Helper.getBean(Tproduct.class, tprKey);
            if (tpr != null) {
                field = new Field(table.getAlias(), "DPRODUCTO", tpr.getDescripcion());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "CESTATUSCUENTA", dad.getTaccount().getCestatuscuenta());
            record.addField(field);
            TaccountstatusKey tasKey = new TaccountstatusKey(pDetail.getLanguage(), dad.getTaccount().getCsubsistema(),
                                                             dad.getTaccount().getCestatuscuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Taccountstatus tas = (Taccountstatus) Helper.getBean(Taccountstatus.class, tasKey);
            if (tas != null) {
                field = new Field(table.getAlias(), "DESTATUSCUENTA", tas.getDescripcion());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "CCONDICIONOPERATIVA", dad.getTaccount().getCcondicionoperativa());
            record.addField(field);
            ToperativeconditionKey tocKey = new ToperativeconditionKey(pDetail.getLanguage(), dad.getTaccount().getCcondicionoperativa(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Toperativecondition toc = (Toperativecondition) Helper.getBean(Toperativecondition.class, tocKey);
            if (toc != null) {
                field = new Field(table.getAlias(), "DCONDICIONOPERATIVA", toc.getDescripcion());
                record.addField(field);
            }
            field = new Field(table.getAlias(), "CPERSONA", dad.getTaccount().getCpersona_cliente());
            record.addField(field);
            Tperson tp = CollectionHelper.getTperson(dad.getTaccount());
            field = new Field(table.getAlias(), "NOMBRELEGAL", tp.getNombrelegal());
            record.addField(field);
            field = new Field(table.getAlias(), "CTIPOIDENTIFICACION", tp.getCtipoidentificacion());
            record.addField(field);
            field = new Field(table.getAlias(), "CCUENTA", dad.getTaccount().getPk().getCcuenta());
            record.addField(field);
            field = new Field(table.getAlias(), "CUOTAS_VENCIDAS", dad.getQuotas());
            record.addField(field);
            field = new Field(table.getAlias(), "DIAS_VENCIDOS", dad.getDays());
            record.addField(field);
            // The per-record overdue capital comes from the balance map's CAPITAL entry, whereas
            // the CAPITAL_VENCIDO total set after the loop sums dad.getAmmount() instead.
            field = new Field(table.getAlias(), "CAPITAL_VENCIDO", CollectionHelper.getAccountBalanceData(pDetail, dad.getAccount(),
                                                   dad.getCompany(), pDetail.getAccountingDate()).get("CAPITAL"));
            record.addField(field);
            // The same loan account also supplies the dates, term and amount below;
            // getTotalLoanAmmount looks it up again for every account.
            Tloanaccount tla = CollectionHelper.getTloanaccount(dad.getTaccount());
            field = new Field(table.getAlias(), "CAPITAL_TOTAL", tla.getMontoprestamo());
            record.addField(field);
            field = new Field(table.getAlias(), "CUOTASPORVENCER", CollectionHelper.getPendantQuotasCount(dad.getTaccount(),
                                                       pDetail.getAccountingDate()));
            record.addField(field);
            field = new Field(table.getAlias(), "FAPERTURA", tla.getFapertura());
            record.addField(field);
            // The cut-off date is the request's accounting date, which every balance and quota
            // lookup in this loop also uses.
            field = new Field(table.getAlias(), "FCORTE", pDetail.getAccountingDate());
            record.addField(field);
            field = new Field(table.getAlias(), "FDESEMBOLSO", tla.getFdesembolso());
            record.addField(field);
            field = new Field(table.getAlias(), "FVENCIMIENTO", tla.getFvencimiento());
            record.addField(field);
            field = new Field(table.getAlias(), "PLAZO", tla.getPlazo());
            record.addField(field);
            field = new Field(table.getAlias(), "TASAINTERES", LoanHelper.getInstance().getTcategoriesratesaccount(dad.getTaccount()).getTasa());
            record.addField(field);
            Tquotasaccount tqa = CollectionHelper.getNextPendantQuota(dad.getTaccount(), pDetail.getAccountingDate());
            // Null when the helper finds no next pending quota; the same holds for the last paid
            // quota below.
            field = new Field(table.getAlias(), "FPROXIMOPAGO", tqa != null ? tqa.getFvencimiento() : null);
            record.addField(field);
            tqa = CollectionHelper.getLastPaidQuota(dad.getTaccount(), pDetail.getAccountingDate());
            field = new Field(table.getAlias(), "FULTIMOPAGO", tqa != null ? tqa.getFpago() : null);
            record.addField(field);
            field = new Field(table.getAlias(), "CUSUARIO_OFICIALCUENTA", dad.getTaccount().getCusuario_oficialcuenta());
            record.addField(field);
            // Always empty here, since this path runs only when no manager criterion was given.
            field = new Field(table.getAlias(), "CGESTORCOBRANZAS", "");
            record.addField(field);
            // Interest, late interest and other amounts repeat the balance call with the same
            // arguments and read the INTERES, MORA and OTROS entries.
            field = new Field(table.getAlias(), "VALORINTERESES", CollectionHelper.getAccountBalanceData(pDetail, dad.getAccount(),
                                                   dad.getCompany(), pDetail.getAccountingDate()).get("INTERES"));
            record.addField(field);
            field = new Field(table.getAlias(), "VALORINTERESMORA", CollectionHelper.getAccountBalanceData(pDetail, dad.getAccount(),
                                                   dad.getCompany(), pDetail.getAccountingDate()).get("MORA"));
            record.addField(field);
            field = new Field(table.getAlias(), "OTROSVALORES", CollectionHelper.getAccountBalanceData(pDetail, dad.getAccount(),
                                                   dad.getCompany(), pDetail.getAccountingDate()).get("OTROS"));
            record.addField(field);
            table.addRecord(record);
        }
        // These header fields are created if absent and cover every matching account, not just
        // those placed in the table.
        pDetail.findFieldByNameCreate("NUMERO_CUENTAS").setValue(ldad.size());
        pDetail.findFieldByNameCreate("CAPITAL_VENCIDO").setValue(getTotalExpiredAmmount(ldad));
        pDetail.findFieldByNameCreate("CAPITAL_TOTAL").setValue(getTotalLoanAmmount(ldad));
        return pDetail;
    }

    /**
     * Sums each account's getAmmount() starting from zero, so an empty list gives 0 and amounts
     * 100.50 and 20 give 120.50.
     */
    private BigDecimal getTotalExpiredAmmount(List<DelayedAccountData> ldad) {
        List<BigDecimal> lExpiredBalance = (List<BigDecimal>) CollectionUtils.collect(ldad, new Transformer() {
            public Object transform(Object o) {
                DelayedAccountData dad = (DelayedAccountData) o;
                return dad.getAmmount();
            }
        });
        BigDecimal expiredAmmount = BigDecimal.ZERO;
        for (BigDecimal ammount : lExpiredBalance) {
            expiredAmmount = expiredAmmount.add(ammount);
        }
        return expiredAmmount;
    }

    /**
     * Sums getMontoprestamo() of each account's loan account, fetched once more per account; an
     * empty list gives 0.
     */
    private BigDecimal getTotalLoanAmmount(List<DelayedAccountData> ldad) {
        List<BigDecimal> lTotalAmmount = (List<BigDecimal>) CollectionUtils.collect(ldad, new Transformer() {
            public Object transform(Object o) {
                DelayedAccountData dad = (DelayedAccountData) o;
                Tloanaccount tla = CollectionHelper.getTloanaccount(dad.getTaccount());
                return tla.getMontoprestamo();
            }
        });
        BigDecimal totalAmmount = BigDecimal.ZERO;
        for (BigDecimal ammount : lTotalAmmount) totalAmmount = totalAmmount.add(ammount);
        return totalAmmount;
    }
}
