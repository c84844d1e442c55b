// Stand-in for the loan module's LoanHelper: an account's installments and interest rate, read
// from the database. Not the platform's code.
package com.torravio.loan.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.TcategoriesratesaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;

import java.sql.Date;
import java.util.List;

public class LoanHelper {

	private static final LoanHelper INSTANCE = new LoanHelper();

	private static final String HQL_QUOTAS = "from Tquotasaccount o where o.pk.cpersona_compania=:company\n"
			+ "and o.pk.ccuenta=:account and o.pk.fhasta=:fhasta and ";

	public static LoanHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Unpaid installments due on or after the date, in due order.
	 */
	public List<Tquotasaccount> getPendantCuotas(Integer company, String account, Date date) {
		return getQuotas(company, account, date, "o.fpago is null and o.fvencimiento>=:date order by o.fvencimiento");
	}

	/**
	 * Installments paid on or before the date, in installment order.
	 */
	public List<Tquotasaccount> getPaidCuotas(Integer company, String account, Date date) {
		return getQuotas(company, account, date, "o.fpago<=:date order by o.pk.subcuenta");
	}

	/**
	 * The account's current installments that meet the condition, which may use :date.
	 */
	@SuppressWarnings("unchecked")
	public List<Tquotasaccount> getQuotas(Integer company, String account, Date date, String condition) {
		UtilHB util = new UtilHB(HQL_QUOTAS + condition);
		util.setInteger("company", company);
		util.setString("account", account);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setDate("date", date);
		return util.getList(false);
	}

	public Tcategoriesratesaccount getTcategoriesratesaccount(Taccount ta) {
		return (Tcategoriesratesaccount) Helper.getBean(Tcategoriesratesaccount.class, new TcategoriesratesaccountKey(
				ta.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, ta.getPk().getCpersona_compania()));
	}

}
