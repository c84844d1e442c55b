/*
 * Selects loan accounts in the in-collection operative condition that have overdue installments,
 * matches them to collection notification ranges, finds the persons to notify and fills message
 * templates with account and person data. getDelayedAccounts builds the candidate list.
 * getMatchedAccounts attaches the destination rows whose quota, day or amount range fits each
 * account. getDestinationsInformation expands those rows into persons with an address and a phone,
 * and getParsedMessage later turns each of them into text. Range rows, notification rows and
 * per-account balances are held in static maps that last until clearMaps or
 * clearAccountBalancesMap runs, while the other methods read current rows at the default expiry
 * timestamp, Detail or Record field values, and collected amounts from movements.
 */
package com.torravio.collection.helper;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.collection.processor.DelayedAccountData;
import com.torravio.collection.processor.DestinationInformation;
import com.torravio.collection.processor.enums.NotificationRouteTypes;
import com.torravio.collection.processor.enums.OperativeConditions;
import com.torravio.collection.query.GetLastCutOffDate;
import com.torravio.collection.util.MessageParser;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tcollectionmanagementportfolio;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.TloanaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tcollectionnotification;
import com.torravio.hb.persistence.gene.TcollectionnotificationKey;
import com.torravio.hb.persistence.gene.Tcollectionnotificationranges;
import com.torravio.hb.persistence.gene.TcollectionnotificationrangesKey;
import com.torravio.hb.persistence.gene.Tdestinynotification;
import com.torravio.hb.persistence.gene.TdestinynotificationKey;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.soli.Tproductrelationship;
import com.torravio.hb.persistence.soli.TproductrelationshipKey;
import com.torravio.loan.acco.AccountStatusTypes;
import com.torravio.loan.common.LoanHelper;
import com.torravio.loan.helper.AccountDebt;
import com.torravio.loan.helper.OverdueCategoryHelper;
import com.torravio.loan.query.ObtainQuotasForPayment;
import com.torravio.util.Pair;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

/**
 * Every member is static, so the class keeps no instance state, only the shared caches declared
 * below.
 */
public class CollectionHelper {

	/**
	 * Groups the unpaid installments already due at the accounting date by company and account. It
	 * yields the largest number of days past due, the number of such installments and their
	 * capital sum; {0} receives the account subquery built from HQL_SPECIFIC_ACCOUNT_FILTER.
	 */
	private static final String HQL_DELAYED_ACCOUNT_DATA = "select\n"
			+ "o.pk.cpersona_compania, o.pk.ccuenta,\n"
			+ "max(round((:accountingDate-o.fvencimiento),0)) as dias,\n"
			+ "count(o.pk.subcuenta) as cuotas,\n"
			+ "sum(o.capital) as monto\n"
			+ "from Tquotasaccount o where o.pk.fhasta=:fhasta\n"
			+ "and o.fvencimiento < :accountingDate and o.fpago is null\n"
			+ "and ccuenta in ({0})\n"
			+ "group by o.pk.cpersona_compania, o.pk.ccuenta";

	/**
	 * Limits accounts to current loan accounts of the installment's company in the in-collection
	 * operative condition. {0} receives the extra "and q.x=:x" clauses, or nothing when there are
	 * no filters.
	 */
	private static final String HQL_SPECIFIC_ACCOUNT_FILTER = "select q.pk.ccuenta from Taccount q\n"
			+ "where q.ccondicionoperativa=:operativeCondition and\n"
			+ "q.pk.cpersona_compania=o.pk.cpersona_compania and\n"
			+ "q.pk.fhasta=:fhasta and q.csubsistema=:subsystem\n" + "{0}";

	/**
	 * Filter keys that never become HQL clauses or parameters.
	 */
	private static final List<String> SKIPPED_FILTER_KEYS = Arrays.asList("cgestorcobranzas",
			"cuotasvencidas", "diasvencido", "capitalvencido_desde", "capitalvencido_hasta",
			"csubsistema");

	/**
	 * Returns in-collection loan accounts with overdue installments, narrowed by the optional
	 * filters in mValues. When a table is given, the result is paged and accounts that already
	 * have an open management portfolio row are removed. Keys are matched in lower case, and the
	 * keys in SKIPPED_FILTER_KEYS are never bound in the query, though some of them set the
	 * in-memory thresholds applied further down.
	 */
	public static List<DelayedAccountData> getDelayedAccounts(
			Date accountingDate, Table table, Map<String, String> mValues) {
		// A null map behaves like an empty filter set, so the later get calls never work on null.
		if (mValues == null)
			mValues = new HashMap<String, String>();
		boolean isFilteringAccount = false;

		List<String> lAccountParams = new ArrayList<String>();

		// Builds one HQL clause per remaining key. Example: keys csucursal and ccuenta give "and
		// q.csucursal=:csucursal" and "q.pk.ccuenta=:ccuenta", which the join below turns into
		// "and q.csucursal=:csucursal\nand q.pk.ccuenta=:ccuenta".
		for (Map.Entry<String, String> entry : mValues.entrySet()) {
			String field = entry.getKey().toLowerCase();
			String param = field;
			if (SKIPPED_FILTER_KEYS.contains(field))
				continue;
			// The key is pasted into the HQL text, so only names made of letters, digits and
			// underscores get through; any other key stops the call with COL902.
			if (!isPropertyName(field))
				throw new TorravioException("COL902",
						"CAMPO DE FILTRO NO VALIDO {0}",
						new Object[] { entry.getKey() });
			// The account number lives in the composite key, so the property path changes while
			// the parameter name stays ccuenta. Filtering by one account also turns off paging,
			// the portfolio exclusion and the more-pages flag.
			if ("ccuenta".equals(field)) {
				field = "pk.".concat(field);
				isFilteringAccount = true;
			}
			// Only the first clause carries its own leading "and "; every later clause gets it
			// from the join separator.
			lAccountParams.add((lAccountParams.isEmpty() ? "and " : "")
					.concat("q.").concat(field).concat("=:").concat(param));
		}

		String params = StringUtils.join(lAccountParams, "\nand ");

		// Two MessageFormat passes nest the clauses into the subquery and then the subquery into
		// the main query. With no filters, {0} becomes empty and the subquery keeps only its own
		// conditions.
		String accountFilter = MessageFormat.format(
				HQL_SPECIFIC_ACCOUNT_FILTER, params);

		String hql = MessageFormat.format(HQL_DELAYED_ACCOUNT_DATA,
				accountFilter);

		UtilHB util = new UtilHB(hql);
		util.setDate("accountingDate", accountingDate);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Subsystem and operative condition are bound to loan and in-collection, so only loan
		// accounts in collection reach the outer query.
		util.setString("subsystem", SubsystemTypes.LOAN.getCode());
		util.setString("operativeCondition", OperativeConditions.IN_COLLECTION
				.getCode());

		// Binds a value for each clause built above, using the same skip list, so that every named
		// parameter in the HQL gets a value.
		for (Map.Entry<String, String> entry : mValues.entrySet()) {
			String field = entry.getKey().toLowerCase();
			String value = entry.getValue();
			if (SKIPPED_FILTER_KEYS.contains(field))
				continue;
			// These three keys are bound as integers, so a non-numeric value fails in
			// Integer.valueOf; every other key is bound as a string.
			if ("csucursal".equals(field) || "coficina".equals(field)
					|| "cpersona_cliente".equals(field)) {
				util.setInteger(field, Integer.valueOf(value));
			} else {
				util.setString(field, value);
			}
		}

		// Paging applies only when a table is given and no single account is requested; a
		// single-account lookup reads every row.
		if (table != null && !isFilteringAccount)
			util.setPage(table.getPageNumber());

		// Each row holds company, account, days, installment count and amount, in the select order
		// that the closure reads.
		List<Object[]> lr = util.getList(false);

		final List<DelayedAccountData> ldad = new ArrayList<DelayedAccountData>();

		// Each threshold defaults to zero, and zero turns that check off. Example:
		// cuotasvencidas=3 keeps an account with 4 overdue installments and drops one with 2.
		final Long minQuotas = mValues.get("cuotasvencidas") != null ? Long
				.valueOf(mValues.get("cuotasvencidas")) : 0L;
		final Double minDays = mValues.get("diasvencido") != null ? Double
				.valueOf(mValues.get("diasvencido")) : 0D;
		// The amount bounds go through Double before becoming BigDecimal, so their text is first
		// parsed as a double.
		final BigDecimal fromAmmount = mValues.get("capitalvencido_desde") != null ? BigDecimal
				.valueOf(Double.valueOf(mValues.get("capitalvencido_desde")))
				: BigDecimal.ZERO;
		final BigDecimal toAmmount = mValues.get("capitalvencido_hasta") != null ? BigDecimal
				.valueOf(Double.valueOf(mValues.get("capitalvencido_hasta")))
				: BigDecimal.ZERO;

		// Copied into a final local so that the anonymous Closure can read it.
		final boolean finalIsFilteringAccount = isFilteringAccount;

		CollectionUtils.forAllDo(lr, new Closure() {

			@Override
			public void execute(Object o) {

				Object[] record = (Object[]) o;

				Integer company = (Integer) record[0];
				String account = (String) record[1];
				Double days = (Double) record[2];
				Long quotas = (Long) record[3];
				// The amount kept is the CAPITAL total that getAccountBalanceData returns for the
				// account at the accounting date. It is computed from the request's Detail and
				// cached per company, account and date.
				BigDecimal ammount = CollectionHelper
						.getAccountBalanceData(RequestData.getDetail(),
								account, company, accountingDate).get("CAPITAL");

				boolean add = true;

				// Days are compared with the rounded maximum from the query. Example:
				// diasvencido=30 drops an account whose oldest overdue installment is 29 days
				// late.
				if (minDays != 0D && days < minDays)
					add = false;
				if (minQuotas != 0L && quotas < minQuotas)
					add = false;
				// The capital range applies only when both bounds are non-zero, and both ends are
				// inclusive. Example: from 100 to 500 keeps 500 and drops 50; setting just one
				// bound applies no range at all.
				if (fromAmmount.compareTo(BigDecimal.ZERO) != 0
						&& toAmmount.compareTo(BigDecimal.ZERO) != 0)
					if (ammount.compareTo(fromAmmount) < 0
							|| ammount.compareTo(toAmmount) > 0)
						add = false;
				// On paged listings, an account that still has a portfolio row not marked
				// cerrado='1' counts as already assigned and is left out.
				if (table != null && !finalIsFilteringAccount) {
					String hql = "from Tcollectionmanagementportfolio o where o.pk.cpersona_compania=:company\n"
							+ "and o.pk.ccuenta=:account and o.cerrado<>'1'";
					UtilHB util = new UtilHB(hql);
					util.setInteger("company", company);
					util.setString("account", account);
					List<Tcollectionmanagementportfolio> ltcmp = util
							.getList(false);
					if (!ltcmp.isEmpty())
						add = false;
				}

				if (add) {
					ldad.add(new DelayedAccountData(company,
							account, days, quotas, ammount));
				}

			}

		});

		// The flag is reset on every call with a table. It becomes "1" only when more rows
		// survived than the table asked for, and never for a single-account lookup.
		if (table != null) {
			table.setHasMorePages("0");
			if (ldad.size() > table.getRequestedRecords()
					&& !isFilteringAccount)
				table.setHasMorePages("1");
		}

		return ldad;

	}

	/**
	 * Accepts a non-empty name whose first character is not a digit and whose characters are all
	 * letters, digits or underscores. Example: cpersona_cliente passes, while 2campo and q.campo
	 * fail.
	 */
	private static boolean isPropertyName(String name) {
		if (name.length() == 0 || Character.isDigit(name.charAt(0)))
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	/**
	 * Same as the three-argument form with no filters.
	 */
	public static List<DelayedAccountData> getDelayedAccounts(
			Date accountingDate, Table table) {
		return getDelayedAccounts(accountingDate, table, null);
	}

	/**
	 * With no table there is no paging, no portfolio check and no more-pages flag.
	 */
	public static List<DelayedAccountData> getDelayedAccounts(
			Date accountingDate) {
		return getDelayedAccounts(accountingDate, null);
	}

	/**
	 * Returns the first pending installment that LoanHelper lists for the account at the reference
	 * date, or null when the list is empty. Any failure is wrapped as CBRHP01.
	 */
	public static Tquotasaccount getNextPendantQuota(Taccount ta,
			Date referenceDate) {
		try {
			List<Tquotasaccount> ltqa = LoanHelper.getInstance()
					.getPendantCuotas(ta.getPk().getCpersona_compania(),
							ta.getPk().getCcuenta(), referenceDate);
			if (ltqa.isEmpty())
				return null;
			return ltqa.get(0);
		} catch (Exception e) {
			throw new TorravioException("CBRHP01",
					"IMPOSIBLE OBTENER LA SIGUIENTE CUOTA NO VENCIDA DE "
							+ ta.getPk().getCcuenta(), e, new Object[] {});
		}
	}

	/**
	 * Counts the same pending list that getNextPendantQuota reads from, so both agree for one
	 * reference date.
	 */
	public static Integer getPendantQuotasCount(Taccount ta, Date referenceDate) {
		try {
			List<Tquotasaccount> ltqa = LoanHelper.getInstance()
					.getPendantCuotas(ta.getPk().getCpersona_compania(),
							ta.getPk().getCcuenta(), referenceDate);
			return ltqa.size();
		} catch (Exception e) {
			throw new TorravioException("CBRHP01",
					"IMPOSIBLE OBTENER LA SIGUIENTE CUOTA NO VENCIDA DE "
							+ ta.getPk().getCcuenta(), e, new Object[] {});
		}
	}

	/**
	 * The list order comes from LoanHelper, and getLastPaidQuota takes its last element.
	 */
	public static List<Tquotasaccount> getPaidQuotas(Taccount ta,
			Date referenceDate) {
		try {
			return LoanHelper.getInstance().getPaidCuotas(
					ta.getPk().getCpersona_compania(),
					ta.getPk().getCcuenta(), referenceDate);
		} catch (Exception e) {
			throw new TorravioException("CBRHP01",
					"IMPOSIBLE OBTENER LA ULTIMA CUOTA PAGADA DE "
							+ ta.getPk().getCcuenta(), e, new Object[] {});
		}
	}

	/**
	 * Returns the last element of getPaidQuotas, or null when none exists. A failure there
	 * arrives here already wrapped and is wrapped again.
	 */
	public static Tquotasaccount getLastPaidQuota(Taccount ta,
			Date referenceDate) {
		try {
			List<Tquotasaccount> ltqa = getPaidQuotas(ta, referenceDate);
			if (ltqa.isEmpty())
				return null;
			return ltqa.get(ltqa.size() - 1);
		} catch (Exception e) {
			throw new TorravioException("CBRHP01",
					"IMPOSIBLE OBTENER LA ULTIMA CUOTA PAGADA DE "
							+ ta.getPk().getCcuenta(), e, new Object[] {});
		}
	}

	/**
	 * New balance and transaction data are installed first, so AccountDebt begins with new
	 * instances. The overdue category then comes from the debt computed for the reference date.
	 */
	public static OverdueCategoryHelper getOverDueCategoryHelper(Taccount ta,
			Date referenceDate) {
		try {
			startLocalThreads();
			AccountDebt accountDebt = new AccountDebt(ta.getPk()
					.getCpersona_compania(), ta.getPk().getCcuenta(),
					referenceDate);
			return accountDebt.getOverdueCategoryHelper();
		} catch (Exception e) {
			throw new TorravioException("CBRHP01",
					"IMPOSIBLE OBTENER LOS INTERESES DE "
							+ ta.getPk().getCcuenta(), e, new Object[] {});
		}
	}

	/**
	 * Replaces the data held by TransactionBalance and TransactionHelper with new instances.
	 * Callers run it before debt or balance calculations so that each calculation begins with new
	 * objects.
	 */
	private static void startLocalThreads() {
		TransactionBalance.setBalanceData(new BalanceData());
		TransactionHelper.setTransactionData(new TransactionData());
	}

	/**
	 * Finds the destination rows of ranges that belong to the account's company, subsystem,
	 * product group and product and that contain the overdue installment count, the day count or
	 * the overdue amount; meeting one of the three criteria is enough. Example: a range of 1 to 3
	 * installments matches an account with 2 overdue installments even when its days and amount
	 * fall outside their bounds.
	 */
	private final static String HQL_MATCHED_ACCOUNTS = "select tdn from\n"
			+ "Tdestinynotification tdn, Tcollectionnotificationranges tcnr\n"
			+ "where tdn.pk.cpersona_compania=tcnr.pk.cpersona_compania\n"
			+ "and tdn.pk.csubsistema=tcnr.pk.csubsistema\n"
			+ "and tdn.pk.cgrupoproducto=tcnr.pk.cgrupoproducto\n"
			+ "and tdn.pk.cproducto=tcnr.pk.cproducto\n"
			+ "and tdn.pk.secuencia_rango=tcnr.pk.secuencia\n"
			+ "and tcnr.pk.cpersona_compania=:cia \n"
			+ "and tcnr.pk.csubsistema=:subsystem \n"
			+ "and tcnr.pk.cgrupoproducto=:productGroup \n"
			+ "and tcnr.pk.cproducto=:product \n"
			+ "and tcnr.pk.fhasta=:fhasta \n"
			+ "and (:quotas between tcnr.numerocuotasvencidasdesde and tcnr.numerocuotasvencidashasta \n"
			+ "or :days between tcnr.numerodiasretrasodesde and tcnr.numerodiasretrasohasta \n"
			+ "or :ammount between tcnr.montovencidodesde and tcnr.montovencidohasta)";

	/**
	 * Maps company^account to the account's matching destination rows. Accounts with no matching
	 * range are omitted.
	 */
	public static Map<String, Pair<DelayedAccountData, List<Tdestinynotification>>> getMatchedAccounts(
			List<DelayedAccountData> ldad) {
		// Runs one query per account. A later entry with the same company and account replaces the
		// earlier one under the company^account key.
		final Map<String, Pair<DelayedAccountData, List<Tdestinynotification>>> mMatch = new HashMap<String, Pair<DelayedAccountData, List<Tdestinynotification>>>();
		CollectionUtils.forAllDo(ldad, new Closure() {

			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object o) {
				DelayedAccountData dad = (DelayedAccountData) o;
				UtilHB util = new UtilHB(HQL_MATCHED_ACCOUNTS);

				util.setInteger("cia", dad.getCompany());
				util.setString("subsystem", dad.getTaccount().getCsubsistema());
				util.setString("productGroup", dad.getTaccount()
						.getCgrupoproducto());
				util.setString("product", dad.getTaccount().getCproducto());
				util.setTimestamp("fhasta",
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				// Installment and day counts are bound as int; the day count already comes rounded
				// from the delayed-account query.
				util.setInteger("quotas", dad.getQuotas().intValue());
				util.setInteger("days", dad.getDays().intValue());
				util.setBigDecimal("ammount", dad.getAmmount());

				List<Tdestinynotification> ltdn = util.getList(false);

				if (!ltdn.isEmpty())
					mMatch.put(dad.getCompany() + "^" + dad.getAccount(),
							new Pair<DelayedAccountData, List<Tdestinynotification>>(
									dad, ltdn));
			}

		});
		return mMatch;
	}

	/**
	 * Lists the persons tied to the account by the given product relationship, together with their
	 * address and telephone of the types bound from the EMAIL and SMS route filters. The outer
	 * joins keep a person even when one or both are absent, leaving those columns null.
	 */
	private static final String SQL_PERSONS_PER_RELATIONSHIP = "select tap.cpersona,\n"
			+ "tadp.direccion, ttp.numerotelefono\n"
			+ "from tcuentaspersona tap left outer join tpersonadirecciones tadp\n"
			+ "on tadp.cpersona=tap.cpersona\n"
			+ "and tadp.fhasta=:fhasta\n"
			+ "and tadp.ctipodireccion=:addressType\n"
			+ "and tadp.direccion is not null\n"
			+ "left outer join tpersonatelefonos ttp\n"
			+ "on ttp.cpersona=tap.cpersona\n"
			+ "and ttp.fhasta=:fhasta\n"
			+ "and ttp.ctipotelefono=:telephoneType\n"
			+ "and ttp.numerotelefono is not null\n"
			+ "where tap.fhasta=:fhasta\n"
			+ "and tap.crelacionproducto=:productRelationship\n"
			+ "and tap.ccuenta=:account\n"
			+ "and tap.cpersona_compania=:company";

	/**
	 * Returns the same columns for persons linked to the account's client through the given
	 * linkage type; the client comes from the account's current row.
	 */
	private static final String SQL_PERSONS_PER_LINKAGE = "select tlp.cpersona_vinculada,\n"
			+ "tap.direccion, ttp.numerotelefono\n"
			+ "from Tpersonavinculaciones tlp left outer join tpersonadirecciones tap\n"
			+ "on tap.cpersona=tlp.cpersona_vinculada\n"
			+ "and tap.fhasta=:fhasta\n"
			+ "and tap.ctipodireccion=:addressType\n"
			+ "and tap.direccion is not null\n"
			+ "left outer join tpersonatelefonos ttp\n"
			+ "on ttp.cpersona=tlp.cpersona_vinculada\n"
			+ "and ttp.fhasta=:fhasta\n"
			+ "and ttp.ctipotelefono=:telephoneType\n"
			+ "and ttp.numerotelefono is not null\n"
			+ "where tlp.cpersona \n"
			+ "in (select ta.cpersona_cliente \n"
			+ "from Tcuenta ta \n"
			+ "where ta.fhasta=:fhasta \n"
			+ "and ta.ccuenta=:account\n"
			+ "and ta.cpersona_compania=:company)\n"
			+ "and tlp.fhasta=:fhasta\n"
			+ "and tlp.ctipovinculacion=:linkageType";

	/**
	 * Expands each matched destination row into one DestinationInformation per person found. Each
	 * entry carries the route and notification type from the row, and the officer flag and role
	 * from its range. A row with both a product relationship and a linkage type runs both queries,
	 * while a row with neither adds nothing. Results go into a set, so repeats collapse only as
	 * far as DestinationInformation's equality allows.
	 */
	public static Set<DestinationInformation> getDestinationsInformation(
			Map<String, Pair<DelayedAccountData, List<Tdestinynotification>>> mMatch) {

		Set<DestinationInformation> ldi = new HashSet<DestinationInformation>();

		for (Map.Entry<String, Pair<DelayedAccountData, List<Tdestinynotification>>> entry : mMatch
				.entrySet()) {
			final DelayedAccountData dad = entry.getValue().getFirst();
			List<Tdestinynotification> ltdn = entry.getValue().getSecond();
			for (Tdestinynotification tdn : ltdn) {
				String productRelationship = tdn.getCrelacionproducto();
				String linkageType = tdn.getCtipovinculacion();
				// Range data comes through the static cache and fails with CBR003 when the range
				// row is absent.
				Tcollectionnotificationranges tcnr = getTcollectionnotificationranges(tdn
						.getPk());
				String notificationRoute = tdn.getCmedionotificacion();
				Integer notficationType = tdn.getCcobranzanotificacion();
				// Officer notification is on only when the range flag is exactly "1".
				boolean notifyOfficer = "1".equals(tcnr
						.getNotificaroficialcuenta());
				Integer crolToNotify = tcnr.getCrol_notificacion();
				final Integer company = tdn.getPk().getCpersona_compania();
				final String account = dad.getAccount();
				if (productRelationship != null) {
					SQLQuery query = Helper
							.createSQLQuery(SQL_PERSONS_PER_RELATIONSHIP);
					query.setTimestamp("fhasta",
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					query.setString("productRelationship", productRelationship);
					query.setString("account", account);
					query.setInteger("company", company);
					query.setString("addressType",
							NotificationRouteTypes.EMAIL.getFilter());
					query.setString("telephoneType",
							NotificationRouteTypes.SMS.getFilter());
					List<Object[]> lr = query.list();
					CollectionUtils.forAllDo(lr, new Closure() {

						@Override
						public void execute(Object o) {
							Object[] record = (Object[]) o;
							// The first column arrives as BigDecimal and is narrowed to Integer.
							// Address and phone may be null because of the outer joins.
							Integer cperson = ((BigDecimal) record[0])
									.intValue();
							ldi.add(new DestinationInformation(cperson,
									company, account, (String) record[1],
									(String) record[2], notificationRoute,
									notficationType, notifyOfficer,
									crolToNotify, dad));
						}

					});

				}

				if (linkageType != null) {
					SQLQuery query = Helper
							.createSQLQuery(SQL_PERSONS_PER_LINKAGE);
					query.setTimestamp("fhasta",
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					query.setString("account", account);
					query.setInteger("company", company);
					query.setString("linkageType", linkageType);
					query.setString("addressType",
							NotificationRouteTypes.EMAIL.getFilter());
					query.setString("telephoneType",
							NotificationRouteTypes.SMS.getFilter());
					List<Object[]> lr = query.list();
					CollectionUtils.forAllDo(lr, new Closure() {

						@Override
						public void execute(Object o) {
							// Same mapping as the relationship branch, applied to the linked
							// persons.
							Object[] record = (Object[]) o;
							Integer cperson = ((BigDecimal) record[0])
									.intValue();
							ldi.add(new DestinationInformation(cperson,
									company, account, (String) record[1],
									(String) record[2], notificationRoute,
									notficationType, notifyOfficer,
									crolToNotify, dad));
						}

					});
				}

			}

		}

		return ldi;
	}

	/**
	 * Caches range rows under company^subsystem^productGroup^product^rangeSequence; entries stay
	 * until clearMaps runs.
	 */
	private static final Map<String, Tcollectionnotificationranges> M_COLLECTION_RANGES = new HashMap<String, Tcollectionnotificationranges>();

	/**
	 * Returns a cached range row or loads the current one. A missing row throws CBR003 and is not
	 * cached, so the next call queries again.
	 */
	public static Tcollectionnotificationranges getTcollectionnotificationranges(
			TdestinynotificationKey tdnKey) {
		String key = tdnKey.getCpersona_compania() + "^"
				+ tdnKey.getCsubsistema() + "^" + tdnKey.getCgrupoproducto()
				+ "^" + tdnKey.getCproducto() + "^"
				+ tdnKey.getSecuencia_rango();
		if (M_COLLECTION_RANGES.containsKey(key))
			return M_COLLECTION_RANGES.get(key);
		TcollectionnotificationrangesKey tcnrKey = new TcollectionnotificationrangesKey(
				tdnKey.getCpersona_compania(), tdnKey.getCsubsistema(),
				tdnKey.getCgrupoproducto(), tdnKey.getCproducto(),
				tdnKey.getSecuencia_rango(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcollectionnotificationranges tcnr = (Tcollectionnotificationranges) Helper
				.getBean(Tcollectionnotificationranges.class, tcnrKey);

		if (tcnr == null)
			throw new TorravioException("CBR003",
					"RANGOS DE COBRANZA NO ENCONTRADOS [" + key + "]",
					new Object[] {});

		M_COLLECTION_RANGES.put(key, tcnr);
		return tcnr;
	}

	/**
	 * Caches notification rows under language^notificationType until clearMaps runs.
	 */
	private static final Map<String, Tcollectionnotification> M_COLLECTION_NOTIFICATION = new HashMap<String, Tcollectionnotification>();

	/**
	 * Follows the same cache-or-load pattern as the range lookup and fails with CBR004 when no
	 * current row exists. Example key: language ES and type 2 give ES^2.
	 */
	public static Tcollectionnotification getTcollectionnotification(
			String language, Integer notificationType) {
		String key = language + "^" + notificationType;

		if (M_COLLECTION_NOTIFICATION.containsKey(key))
			return M_COLLECTION_NOTIFICATION.get(key);
		TcollectionnotificationKey tcnKey = new TcollectionnotificationKey(
				language, notificationType,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcollectionnotification tcn = (Tcollectionnotification) Helper.getBean(
				Tcollectionnotification.class, tcnKey);

		if (tcn == null)
			throw new TorravioException("CBR004",
					"NOTIFICACION DE COBRANZA NO ENCONTRADA");

		M_COLLECTION_NOTIFICATION.put(key, tcn);
		return tcn;
	}

	/**
	 * Fills the template placeholders with the recipient's legal name and principal address, the
	 * account officer's name, the account number and name, the overdue installment and day counts,
	 * the overdue amount, the relationship description and the database date. It then hands the
	 * message and the map to MessageParser. Each lookup that finds no row stops with its own
	 * TorravioException code, except the address, which falls back to a set text.
	 */
	public static String getParsedMessage(String message, DestinationInformation di) {

		Map<String, String> mParameters = new HashMap<String, String>();
		DelayedAccountData dad = di.getDelayedAccountData();

		Integer cperson = di.getCpersona();

		Tperson tp = (Tperson) Helper.getBean(Tperson.class, new TpersonKey(
				cperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));

		if (tp == null)
			throw new TorravioException("CBR010", "PERSONA NO EXISTE ["
					+ cperson + "]", new Object[] {});

		mParameters.put("NOMBRELEGAL", tp.getNombrelegal());

		// Only an address flagged as principal counts; if several are flagged, the first one
		// returned is used.
		UtilHB util = new UtilHB(
				"from Taddressperson o where o.pk.cpersona=:cpersona and o.pk.fhasta=:fhasta and o.direccionprincipal='1'");
		util.setInteger("cpersona", cperson);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		List<Taddressperson> ltap = util.getList(false);
		if (!ltap.isEmpty()) {
			Taddressperson tap = ltap.get(0);
			mParameters.put("DIRECCION", tap.getDireccion());
		} else {
			mParameters.put("DIRECCION", "SIN DIRECCIÓN ASOCIADA");
		}

		// GET OFFICERS NAME

		Tperson officer = getPersonByUsername(dad.getTaccount().getCusuario_oficialcuenta());
		// The officer is found through the account's officer user name, so a user with no linked
		// person ends the call with CBR006, CBR007 or CBR010 before any text is produced.
		mParameters.put("NOMBRE_OFICIALCUENTA", officer.getNombrelegal());

		mParameters.put("CCUENTA", dad.getAccount());
		mParameters.put("NOMBRECUENTA", dad.getTaccount().getNombrecuenta());

		mParameters.put("NUMEROCUOTASATRASADAS", dad.getQuotas().toString());

		// Days are printed without decimals.
		mParameters.put("NUMERODIASRETRASO",
				String.valueOf(dad.getDays().intValue()));

		// The amount gets grouping and two decimals. Example: 1234.5 becomes 1,234.50 under a
		// locale with comma grouping and a dot decimal point.
		DecimalFormat df = new DecimalFormat("#,###,##0.00");
		mParameters.put("MONTOATRASADO",
				df.format(dad.getAmmount().doubleValue()));

		// GET PERSON RELATION WITH THE ACCOUNT

		TpersonaccountKey tpaKey = new TpersonaccountKey(cperson, dad
				.getAccount(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, dad
				.getCompany());

		// A recipient with no current row linking them to this account stops the call with CBR011.
		Tpersonaccount tpa = (Tpersonaccount) Helper.getBean(
				Tpersonaccount.class, tpaKey);

		if (tpa == null)
			throw new TorravioException("CBR011",
					"RELACIÓN NO ENCONTRADA PARA LA PERSONA");

		// The description is looked up in the recipient's own language, taken from the person row.
		TproductrelationshipKey tprKey = new TproductrelationshipKey(
				tp.getCidioma(), tpa.getCrelacionproducto(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tproductrelationship tpr = (Tproductrelationship) Helper.getBean(
				Tproductrelationship.class, tprKey);

		if (tpr == null)
			throw new TorravioException("CBR012",
					"TIPO DE RELACIÓN NO ENCONTRADA PARA LA PERSONA");

		mParameters.put("RELACION", tpr.getDescripcion());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// FREAL is the database date formatted as yyyy-MM-dd, not the accounting date of the
		// batch.
		mParameters.put("FREAL",
				sdf.format(ApplicationDates.getDBDate()));

		return new MessageParser(message, mParameters).getParsedMessage();

	}

	/**
	 * Resolves a user to its person in three steps, each with its own error: an unknown user gives
	 * CBR006, a user without a person gives CBR007, and a missing person row gives CBR010.
	 */
	public static Tperson getPersonByUsername(String user) {
		Tuser tu = (Tuser) Helper.getBean(Tuser.class, new TuserKey(user,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		if (tu == null)
			throw new TorravioException("CBR006", "USUARIO NO EXISTE [" + user
					+ "]", new Object[] {});

		if (tu.getCpersona() == null)
			throw new TorravioException("CBR007",
					"NO EXISTE UNA PERSONA ASOCIADA AL USUARIO [" + user + "]",
					new Object[] {});

		Tperson tp = (Tperson) Helper.getBean(Tperson.class, new TpersonKey(tu
				.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));

		if (tp == null)
			throw new TorravioException("CBR010", "PERSONA NO EXISTE ["
					+ tu.getCpersona() + "]", new Object[] {});

		return tp;
	}

	/**
	 * Reads the current loan detail row for the account and fails with CBR-401 when it is absent.
	 */
	public static Tloanaccount getTloanaccount(Taccount ta) {
		Integer cia = ta.getPk().getCpersona_compania();
		String account = ta.getPk().getCcuenta();
		TloanaccountKey tlaKey = new TloanaccountKey(account,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
		Tloanaccount tla = (Tloanaccount) Helper.getBean(Tloanaccount.class,
				tlaKey);
		if (tla == null)
			throw new TorravioException("CBR-401",
					"DATOS DEL PRÉSTAMO NO ENCONTRADOS");
		return tla;
	}

	/**
	 * Reads the account's client person as a current row and fails with CBR-402 when it is absent.
	 */
	public static Tperson getTperson(Taccount ta) {
		Integer cperson = ta.getCpersona_cliente();
		TpersonKey tpKey = new TpersonKey(cperson,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);
		if (tp == null)
			throw new TorravioException("CBR-402",
					"DATOS DEL DEUDOR NO ENCONTRADOS");
		return tp;
	}

	/**
	 * Empties both lookup caches so that later calls reload range and notification rows; the
	 * balance cache has its own clear method.
	 */
	public static void clearMaps() {
		M_COLLECTION_NOTIFICATION.clear();
		M_COLLECTION_RANGES.clear();
	}

	/**
	 * Reads a field and converts its value to the requested type through BeanManager. A missing
	 * field, a null value or blank text either throws COL901 or, when throwError is false, returns
	 * the conversion of the text "0" to that type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Class<T> type, Detail pDetail,
			String fieldName, boolean throwError) {
		Field field = pDetail.findFieldByName(fieldName);
		if (field == null || field.getValue() == null
				|| StringUtils.isBlank(field.getStringValue())) {
			if (throwError)
				throw new TorravioException("COL901",
						"CAMPO DE CONTROL NO ENCONTRADO O NO TIENE VALOR {0}",
						new Object[] { fieldName });
			else
				return (T) BeanManager.convertObject("0", type);
		}
		return (T) BeanManager.convertObject(field.getValue(), type);
	}

	/**
	 * Throws when the field has no value.
	 */
	public static <T> T getFieldValue(Class<T> type, Detail pDetail,
			String fieldName) {
		return getFieldValue(type, pDetail, fieldName, true);
	}

	/**
	 * Record counterpart of the Detail version with the same rules; only the error text differs.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Class<T> type, Record record,
			String fieldName, boolean throwError) {
		Field field = record.findFieldByName(fieldName);
		if (field == null || field.getValue() == null
				|| StringUtils.isBlank(field.getStringValue())) {
			if (throwError)
				throw new TorravioException("COL901",
						"CAMPO DE RECORD NO ENCONTRADO O NO TIENE VALOR {0}",
						new Object[] { fieldName });
			else
				return (T) BeanManager.convertObject("0", type);
		}
		return (T) BeanManager.convertObject(field.getValue(), type);
	}

	public static <T> T getFieldValue(Class<T> type, Record record,
			String fieldName) {
		return getFieldValue(type, record, fieldName, true);
	}

	public static String getFieldStringValue(Detail pDetail, String fieldName,
			boolean throwError) {
		return getFieldValue(String.class, pDetail, fieldName, throwError);
	}

	public static String getFieldStringValue(Detail pDetail, String fieldName) {
		return getFieldValue(String.class, pDetail, fieldName);
	}

	public static String getFieldStringValue(Record record, String fieldName) {
		return getFieldValue(String.class, record, fieldName);
	}

	/**
	 * Returns every current account of the client, of any subsystem and status.
	 */
	public static List<Taccount> getClientAccounts(Integer cperson) {
		UtilHB util = new UtilHB(
				"from Taccount o where o.pk.fhasta=:fhasta and o.cpersona_cliente=:client");
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setInteger("client", cperson);
		return util.getList(false);
	}

	/**
	 * Filters the list in place and keeps accounts of the given subsystem whose status is not in
	 * the comma-separated skip list. An empty skip string splits into one empty entry, so only a
	 * blank status is skipped. Example: "C,X" drops accounts in status C or X.
	 */
	public static List<Taccount> getClientAccounts(Integer cperson,
			final SubsystemTypes type, final String statusToSkip) {
		List<Taccount> lta = getClientAccounts(cperson);
		final List<String> lstatus = Arrays.asList(statusToSkip.split(","));
		CollectionUtils.filter(lta, new Predicate() {

			@Override
			public boolean evaluate(Object o) {
				Taccount ta = (Taccount) o;
				if (lstatus.contains(ta.getCestatuscuenta()))
					return false;
				return ta.getCsubsistema().equals(type.getCode());
			}

		});
		return lta;
	}

	public static List<Taccount> getClientAccounts(Integer cperson,
			SubsystemTypes type) {
		return getClientAccounts(cperson, type, "");
	}

	/**
	 * If the canceled status cannot be read, the error is logged and the empty skip string is used
	 * instead.
	 */
	public static List<Taccount> getClientLoanAccounts(Integer cperson) {
		String statusToSkip = "";
		try {
			statusToSkip = AccountStatusTypes.CANCELED.getStatus();
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}
		return getClientAccounts(cperson, SubsystemTypes.LOAN, statusToSkip);
	}

	/**
	 * Runs ObtainQuotasForPayment on a clone of the caller's Detail, so the fields and the
	 * E-CUOTAS reset made here go onto the clone. It returns the resulting E-CUOTAS table without
	 * the installments due after the reference date.
	 */
	public static Table getAccountQuotasForPayment(Detail pDetail,
			String account, Integer cia, Date referenceDate) {
		try {
			Detail processDetail = pDetail.cloneMe();
			Table table = processDetail.findTableByName("E-CUOTAS");
			if (table != null) {
				table.clearRecords();
			} else {
				table = new Table("E-CUOTAS", "E-CUOTAS");
				processDetail.addTable(table);
			}
			// Requests one page of at most 100 installments.
			table.setRequestedRecords(100);
			table.setPageNumber(1);
			
			processDetail.findFieldByNameCreate("CCUENTA").setValue(account);
			processDetail.findFieldByNameCreate("COMPANIA").setValue(cia);
			processDetail.findFieldByNameCreate("FECHA").setValue(referenceDate);
			ObtainQuotasForPayment oqfp = new ObtainQuotasForPayment();
			processDetail = oqfp.execute(processDetail);
			table = processDetail.findTableByName("E-CUOTAS");
			// The iterator's remove is used because records are dropped while walking the list; an
			// installment due exactly on the reference date is kept. A record without FVENCIMIENTO
			// throws COL901, which the catch below wraps again as CBR-12.
			Iterator<Record> recIterator = table.getRecords().iterator();
			while(recIterator.hasNext()) {
				Record record = recIterator.next();
				Date fVencimiento = CollectionHelper.getFieldValue(Date.class, record, "FVENCIMIENTO");
				if (fVencimiento.after(referenceDate)) {
					recIterator.remove();
				}
			}
			return table;
		} catch (Exception e) {
			TorravioLogger.getLogger().error(
					"Problemas al obtener saldos de cuentas", e);
			throw new TorravioException("CBR-12",
					"PROBLEMAS AL OBTENER SALDOS DE LA CUENTA {0}", e,
					new Object[] { account });
		}
	}

	/**
	 * Balance cache keyed by company^account followed by the date's toString.
	 */
	private static final Map<String, Map<String, BigDecimal>> mAccountBalances = new HashMap<String, Map<String, BigDecimal>>();

	/**
	 * Returns per-concept totals over the installments due by the reference date, cached per
	 * company, account and date until clearAccountBalancesMap runs. Every concept starts at zero,
	 * so an account with no due installments returns ten zero entries. OTROS adds each record's
	 * commissions, receivables, insurance, taxes, charges and shares. Example: comisiones 5, cxc 2
	 * and seguros 3, with the rest zero, add 10 to OTROS.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, BigDecimal> getAccountBalanceData(
			Detail pDetail, String account, Integer cia, Date referenceDate) {
		// Example key: company 1 and account 0012 give 1^0012 followed by the date text, so the
		// same account on another date gets its own entry.
		String key = cia + "^" + account.concat(referenceDate.toString());
		Map<String, BigDecimal> map = mAccountBalances.get(key);
		if (map != null)
			return map;

		map = new HashMap<String, BigDecimal>();

		// New balance and transaction data are installed before the installment calculation runs.
		startLocalThreads();

		addMapValue(map, "CAPITAL", BigDecimal.ZERO);
		addMapValue(map, "INTERES", BigDecimal.ZERO);
		addMapValue(map, "MORA", BigDecimal.ZERO);
		addMapValue(map, "COMISIONES", BigDecimal.ZERO);
		addMapValue(map, "CXC", BigDecimal.ZERO);
		addMapValue(map, "SEGUROS", BigDecimal.ZERO);
		addMapValue(map, "IMPUESTOS", BigDecimal.ZERO);
		addMapValue(map, "CARGOS", BigDecimal.ZERO);
		addMapValue(map, "ACCIONES", BigDecimal.ZERO);
		addMapValue(map, "OTROS", BigDecimal.ZERO);

		Table table = getAccountQuotasForPayment(pDetail, account, cia, referenceDate);

		for (Record record : table.getRecords()) {
			// Values are read with throwError false, so an absent one takes the conversion of "0"
			// instead of failing.
			BigDecimal capital = getFieldValue(BigDecimal.class, record, "CAPITAL", false);
			BigDecimal interes = getFieldValue(BigDecimal.class, record, "INTERES", false);
			BigDecimal mora = getFieldValue(BigDecimal.class, record, "MORA", false);
			BigDecimal comisiones = getFieldValue(BigDecimal.class, record, "COMISIONES", false);
			BigDecimal cxc = getFieldValue(BigDecimal.class, record, "CXC", false);
			BigDecimal seguros = getFieldValue(BigDecimal.class, record, "SEGUROS", false);
			BigDecimal impuestos = getFieldValue(BigDecimal.class, record, "IMPUESTOS", false);
			BigDecimal cargos = getFieldValue(BigDecimal.class, record, "CARGOS", false);
			BigDecimal acciones = getFieldValue(BigDecimal.class, record, "ACCIONES", false);

			addMapValue(map, "CAPITAL", capital);
			addMapValue(map, "INTERES", interes);
			addMapValue(map, "MORA", mora);
			addMapValue(map, "COMISIONES", comisiones);
			addMapValue(map, "CXC", cxc);
			addMapValue(map, "SEGUROS", seguros);
			addMapValue(map, "IMPUESTOS", impuestos);
			addMapValue(map, "CARGOS", cargos);
			addMapValue(map, "ACCIONES", acciones);
			addMapValue(map, "OTROS", comisiones.add(cxc).add(seguros)
					.add(impuestos).add(cargos).add(acciones));

		}

		// Only a completed calculation is cached; a failure in getAccountQuotasForPayment throws
		// before this point.
		mAccountBalances.put(key, map);

		return map;
	}

	/**
	 * Returns the open portfolio row with the latest fcorte for the account, or null when no row
	 * exists or all rows are closed.
	 */
	public static Tcollectionmanagementportfolio getTcollectionmanagementportfolio(
			String ccuenta, Integer cia) {
		String hql = "from Tcollectionmanagementportfolio o where o.pk.ccuenta=:ccuenta and o.pk.cpersona_compania=:cia and o.cerrado<>'1' order by o.pk.fcorte desc";

		UtilHB util = new UtilHB(hql);
		util.setString("ccuenta", ccuenta);
		util.setInteger("cia", cia);
		@SuppressWarnings("unchecked")
		List<Tcollectionmanagementportfolio> ltcmp = util
				.getList(false);

		if (!ltcmp.isEmpty())
			return ltcmp.get(0);
		else
			return null;
	}

	/**
	 * Lists the manager's open portfolio rows, newest cut-off first.
	 */
	public static List<Tcollectionmanagementportfolio> getTcollectionmanagementportfolioListByManager(String manager) {
		String hql = "from Tcollectionmanagementportfolio o where o.cgestorcobranzas=:manager and o.cerrado<>'1' order by o.pk.fcorte desc";
		UtilHB util = new UtilHB(hql);
		util.setString("manager", manager);
		
		return util.getList(false);
	}
	
	/**
	 * Selects normal, non-reversed movements of the account within a date window and leaves out
	 * message numbers that begin with FW or BTH.
	 */
	private static final String HQL_GETMOVEMENTS = "FROM Tmovement t WHERE t.ccuenta=:ccuenta AND t.fcontable>=:fasignacion AND t.fcontable<=:fvencimiento AND t.modo='N' AND t.reverso=0 AND t.pk.numeromensaje not like 'FW%' AND t.pk.numeromensaje not like 'BTH%'";

	/**
	 * The window runs from the manager's last cut-off date to the due date given by
	 * GetLastCutOffDate, and both ends are inclusive.
	 */
	public static List<Tmovement> getAccountMovements(String account, String manager) {

		UtilHB utilHB = new UtilHB(HQL_GETMOVEMENTS);
		utilHB.setString("ccuenta", account);
		utilHB.setDate("fasignacion", GetLastCutOffDate.getCutOffDate(manager));
		utilHB.setDate("fvencimiento", GetLastCutOffDate.getDueDate(manager));
		return utilHB.getList(false);
	}

	/**
	 * Nets the collected amounts from the account's movements in the manager's window. CAPPRO in
	 * balance group 1 adds on credit and subtracts on debit. INTPRO and INTMOR in group 71, and
	 * SEGBIE, SEGDES and VAVGP in group 2, add on either side, and every other movement is
	 * ignored. Example: a capital credit of 100, a capital debit of 30 and an INTPRO movement of 5
	 * give 75.
	 */
	public static BigDecimal getCollectedBalanceByAccount(Detail pDetail,
			String account, String manager) {

		TaccountKey taKey = new TaccountKey(account,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pDetail.getCompany());
		Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
		// The account must exist as a current row of the request's company; otherwise the call
		// stops with CBR-020.
		if(ta == null)
			throw new TorravioException("CBR-020", "CUENTA {0} NO ENCONTRADA", account);
			
		// Same reset as startLocalThreads, done in the opposite order.
		TransactionHelper.setTransactionData(new TransactionData());
		TransactionBalance.setBalanceData(new BalanceData());

		BigDecimal debt = BigDecimal.ZERO;

		List<Tmovement> movements = getAccountMovements(account, manager);
		for (Tmovement mov : movements) {

			if (mov.getCategoria().compareTo("CAPPRO") == 0
					&& mov.getCgrupobalance().compareTo("1") == 0
					&& mov.getDebitocredito().compareTo("C") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("CAPPRO") == 0
					&& mov.getCgrupobalance().compareTo("1") == 0
					&& mov.getDebitocredito().compareTo("D") == 0) {
				debt = debt.subtract(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("INTPRO") == 0
					&& mov.getCgrupobalance().compareTo("71") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("INTMOR") == 0
					&& mov.getCgrupobalance().compareTo("71") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("SEGBIE") == 0
					&& mov.getCgrupobalance().compareTo("2") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("SEGDES") == 0
					&& mov.getCgrupobalance().compareTo("2") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			} else if (mov.getCategoria().compareTo("VAVGP") == 0
					&& mov.getCgrupobalance().compareTo("2") == 0) {
				debt = debt.add(mov.getValormonedacuenta());
			}
		}
		return debt;
	}

	/**
	 * Adds newValue to the entry for key, treating an absent entry or a null value as zero.
	 */
	private static void addMapValue(Map<String, BigDecimal> map, String key,
			BigDecimal newValue) {
		BigDecimal value = map.get(key);
		if (value == null)
			value = BigDecimal.ZERO;
		if (newValue == null)
			newValue = BigDecimal.ZERO;
		value = value.add(newValue);
		map.put(key, value);
	}

	/**
	 * Drops every cached balance map, so getAccountBalanceData computes again on its next call.
	 */
	public static void clearAccountBalancesMap() {
		mAccountBalances.clear();
	}

}
