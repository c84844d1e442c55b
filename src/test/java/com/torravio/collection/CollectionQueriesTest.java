/*
 * Covers the read-only query commands: a client's loans with their overdue figures, a notification
 * template filled from them, the delayed-account list with its filters, totals, paging and manager
 * criterion, and an account's last paid installments. Each test builds a Detail from JSON
 * fragments, runs one command and checks the output tables by alias.
 */
package com.torravio.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionQueriesTest extends CollectionTestBase {

	private static final String CLIENT_LOANS = "com.torravio.collection.query.RetrieveClientLoanInformation";
	private static final String DELAYED_ACCOUNTS = "com.torravio.collection.query.RetrieveDelayedAccounts";
	private static final String PAID_QUOTAS = "com.torravio.collection.query.RetrieveLoanPaidQuotas";
	/**
	 * Output table that the client-loan command fills, asking for up to 10 records.
	 */
	private static final String LOANS_TABLE = "{\"name\": \"E-CONSULTABASICAPRESTAMO\", \"alias\": \"E-CONSULTABASICAPRESTAMO\","
			+ " \"requestedRecords\": 10, \"special\": true}";

	@Test
	void clientLoansWithTheirOverdueBalances() throws Exception {
		Detail detail = run(request("{\"name\": \"CPERSONA\", \"value\": 100}", LOANS_TABLE), CLIENT_LOANS);

		// P004 is cancelled.
		assertEquals(Arrays.asList("P001", "P002"), column(detail, "E-CONSULTABASICAPRESTAMO", "CCUENTA"));
		Record p001 = detail.findTableByAlias("E-CONSULTABASICAPRESTAMO").getRecords().get(0);
		assertEquals(new BigDecimal("1000.00"), value(p001, "MONTOPRESTAMO"));
		assertEquals("VIGENTE EN COBRANZA CONSUMO PERSONAL", value(p001, "DESTATUSCUENTA") + " "
				+ value(p001, "DCONDICIONOPERATIVA") + " " + value(p001, "DPRODUCTO"));
		assertEquals("200.00 20.00 3.00 6.00 7.00", value(p001, "CAPITALVENCIDO") + " " + value(p001, "INTERESVIGENTE") + " "
				+ value(p001, "INTERESMORA") + " " + value(p001, "SEGUROS") + " " + value(p001, "OTROS"));
		// Counts come back as Long and days as a double (61.0); assertEquals compares boxed values
		// with equals, so 2 or 61 written as int would fail.
		assertEquals(2L, value(p001, "CUOTASVENCIDAS"));
		assertEquals(61.0, value(p001, "DIASMORA"));
	}

	@Test
	void notificationTemplateGetsItsMacrosReplaced() throws Exception {
		// The legal name holds $1 and a single backslash, which a regex replacement would read as
		// a group reference and an escape.
		sql("INSERT INTO tcarteragestioncobranzas (fcorte, ccuenta, cpersona_compania, cgestorcobranzas, cerrado, cuotasvencidas,"
				+ " diasvencido, capitalvencido) VALUES ('2026-06-30', 'P001', 1, 'GES1', '0', 2, 61, 1234.5);"
				+ "UPDATE tpersona SET nombrelegal = 'JUAN $1 \\ PEREZ' WHERE cpersona = 100");
		// Macros in the TEXTO of the given record are replaced in place: the amount 1234.5 comes
		// out as 1,234.50 and RELACION as TITULAR.
		Detail detail = run(request("{\"name\": \"CPERSONA\", \"value\": 100}, {\"name\": \"CCUENTA\", \"value\": \"P001\"},"
				+ " {\"name\": \"CGESTORCOBRANZAS\", \"value\": \"GES1\"}", LOANS_TABLE + ", {\"name\": \"TCOBRANZASNOTIFICACIONES\","
				+ " \"alias\": \"TCOBRANZASNOTIFICACIONES\", \"special\": true, \"records\": [{\"fields\": [{\"name\": \"TEXTO\", \"value\":"
				+ " \"$P{NOMBRELEGAL} ($P{RELACION}), $P{CCUENTA}: $P{NUMEROCUOTASATRASADAS} cuotas, $P{NUMERODIASRETRASO} dias,"
				+ " $P{MONTOATRASADO}; $P{NOMBRE_OFICIALCUENTA}, $P{DIRECCION}\"}]}]}"), CLIENT_LOANS);

		// A value holding $ or \ goes in as it is.
		assertEquals(Arrays.asList("JUAN $1 \\ PEREZ (TITULAR), P001: 2 cuotas, 61 dias, 1,234.50; CARLOS OFICIAL, AV. CENTRAL 1"),
				column(detail, "TCOBRANZASNOTIFICACIONES", "TEXTO"));
	}

	/**
	 * criteria is spliced after the fixed CSUCURSAL criterion, so it must be empty or begin with a
	 * comma. requested and page apply to TDELAYEDACCOUNTDATA; with the UtilHB stub, page 2 of size
	 * 1 skips (2 - 1) * 1 = 1 row.
	 */
	private static Detail delayedAccounts(int requested, int page, String criteria) throws Exception {
		return run(request("", "{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"TCARTERAGESTIONCOBRANZAS\", \"special\": true,"
				+ " \"requestedRecords\": 10, \"criteria\": [{\"name\": \"CSUCURSAL\", \"value\": \"1\"}" + criteria + "]},"
				+ " {\"name\": \"TDELAYEDACCOUNTDATA\", \"alias\": \"TDELAYEDACCOUNTDATA\", \"special\": true,"
				+ " \"requestedRecords\": " + requested + ", \"pageNumber\": " + page + "}"), DELAYED_ACCOUNTS);
	}

	/**
	 * First page of up to ten records, reduced to the account numbers.
	 */
	private static List<Object> delayedAccounts(String criteria) throws Exception {
		return column(delayedAccounts(10, 1, criteria), "TDELAYEDACCOUNTDATA", "CCUENTA");
	}

	@Test
	void delayedAccountsWithTheirFiguresAndTotals() throws Exception {
		Detail detail = delayedAccounts(10, 1, "");

		assertEquals(Arrays.asList("P001", "P002"), column(detail, "TDELAYEDACCOUNTDATA", "CCUENTA"));
		Record p001 = detail.findTableByAlias("TDELAYEDACCOUNTDATA").getRecords().get(0);
		assertEquals("JUAN PEREZ MATRIZ CENTRO 2 61.0 200.00 1000.00", value(p001, "NOMBRELEGAL") + " " + value(p001, "DSUCURSAL")
				+ " " + value(p001, "DOFICINA") + " " + value(p001, "CUOTAS_VENCIDAS") + " " + value(p001, "DIAS_VENCIDOS") + " "
				+ value(p001, "CAPITAL_VENCIDO") + " " + value(p001, "CAPITAL_TOTAL"));
		// Paid on 2026-02-27 and 2026-04-02; next installment due 2026-07-31.
		assertEquals(Date.valueOf("2026-04-02"), value(p001, "FULTIMOPAGO"));
		assertEquals(Date.valueOf("2026-07-31"), value(p001, "FPROXIMOPAGO"));
		// NUMERO_CUENTAS comes back as an Integer, unlike the Long counts of the loan query.
		assertEquals(2, value(detail, "NUMERO_CUENTAS"));
		// Totals over both accounts: overdue 200 + 50 = 250; total capital 1000 for P001 plus 500
		// for P002 gives 1500.
		assertEquals(new BigDecimal("250.00"), value(detail, "CAPITAL_VENCIDO"));
		assertEquals(new BigDecimal("1500.00"), value(detail, "CAPITAL_TOTAL"));
	}

	@Test
	void delayedAccountFilters() throws Exception {
		// P001: 2 installments, 61 days, 200; P002: 1 installment, 15 days, 50.
		assertEquals(Arrays.asList("P001"), delayedAccounts(", {\"name\": \"CUOTASVENCIDAS\", \"value\": \"2\"}"));
		// A days threshold of 30 keeps P001 (61) and drops P002 (15); the CUOTASVENCIDAS value 2
		// above likewise keeps only P001.
		assertEquals(Arrays.asList("P001"), delayedAccounts(", {\"name\": \"DIASVENCIDO\", \"value\": \"30\"}"));
		// With both bounds given, only P002's 50 lies between 10 and 100.
		assertEquals(Arrays.asList("P002"), delayedAccounts(", {\"name\": \"CAPITALVENCIDO_DESDE\", \"value\": \"10\"},"
				+ " {\"name\": \"CAPITALVENCIDO_HASTA\", \"value\": \"100\"}"));
		// With only the lower bound of 100 given, the expected list still includes P002 at 50, so
		// a lone lower bound is asserted not to filter.
		assertEquals(Arrays.asList("P001", "P002"), delayedAccounts(", {\"name\": \"CAPITALVENCIDO_DESDE\", \"value\": \"100\"}"));
		// A criterion named a.b must make the command fail with COL902.
		assertFails("COL902", request("", "{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"TCARTERAGESTIONCOBRANZAS\","
				+ " \"criteria\": [{\"name\": \"a.b\", \"value\": \"1\"}]}, {\"name\": \"TDELAYEDACCOUNTDATA\", \"alias\":"
				+ " \"TDELAYEDACCOUNTDATA\", \"requestedRecords\": 10}"), DELAYED_ACCOUNTS);
		// An account with an open portfolio entry is left out.
		sql("INSERT INTO tcarteragestioncobranzas (fcorte, ccuenta, cpersona_compania, cerrado) VALUES ('2026-06-29', 'P002', 1, '0')");
		// The entry is open ('0') on 2026-06-29, a day before the accounting date, and that is
		// enough to drop P002.
		assertEquals(Arrays.asList("P001"), delayedAccounts(""));
	}

	@Test
	void delayedAccountsArePaged() throws Exception {
		Detail first = delayedAccounts(1, 1, "");
		Detail second = delayedAccounts(1, 2, "");

		// Each page holds one record; hasMorePages reads 1 on the first page and 0 on the second,
		// since the stub keeps every row after the skipped ones for this check.
		assertEquals("1 1", first.findTableByAlias("TDELAYEDACCOUNTDATA").getRecordCount() + " "
				+ first.findTableByAlias("TDELAYEDACCOUNTDATA").getHasMorePages());
		assertEquals("1 0", second.findTableByAlias("TDELAYEDACCOUNTDATA").getRecordCount() + " "
				+ second.findTableByAlias("TDELAYEDACCOUNTDATA").getHasMorePages());
		List<Object> accounts = new ArrayList<Object>(column(first, "TDELAYEDACCOUNTDATA", "CCUENTA"));
		accounts.addAll(column(second, "TDELAYEDACCOUNTDATA", "CCUENTA"));
		// The pages must neither overlap nor skip: together they give both accounts in order.
		assertEquals(Arrays.asList("P001", "P002"), accounts);
	}

	@Test
	void managerCriterionListsThatManagersPortfolio() throws Exception {
		sql("INSERT INTO tcarteragestioncobranzas (fcorte, ccuenta, cpersona_compania, cgestorcobranzas, cerrado, capitalvencido)"
				+ " VALUES ('2026-06-30', 'P001', 1, 'GES1', '0', 200), ('2026-06-30', 'P002', 1, 'GES1', '0', 50),"
				+ " ('2026-06-29', 'P001', 1, 'GES2', '0', 200)");
		// The >= and <= conditions bound capital to 100..300: P001 (200, GES1) stays, P002 (50)
		// falls below, and the GES2 row belongs to another manager.
		Detail detail = run(request("", "{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"TCARTERAGESTIONCOBRANZAS\","
				+ " \"requestedRecords\": 10, \"criteria\": [{\"name\": \"CGESTORCOBRANZAS\", \"value\": \"GES1\"},"
				+ " {\"name\": \"CAPITALVENCIDO_DESDE\", \"value\": \"100\", \"condition\": \">=\"},"
				+ " {\"name\": \"CAPITALVENCIDO_HASTA\", \"value\": \"300\", \"condition\": \"<=\"}]},"
				+ " {\"name\": \"TDELAYEDACCOUNTDATA\", \"alias\": \"TDELAYEDACCOUNTDATA\", \"special\": true, \"requestedRecords\": 10}"),
				DELAYED_ACCOUNTS);

		// The result is read from the portfolio table itself, not from TDELAYEDACCOUNTDATA, and
		// holds only that manager's row.
		assertEquals(Arrays.asList("P001"), column(detail, "TCARTERAGESTIONCOBRANZAS", "CCUENTA"));
		assertEquals(Arrays.asList("GES1"), column(detail, "TCARTERAGESTIONCOBRANZAS", "CGESTORCOBRANZAS"));
	}

	/**
	 * maximum is spliced after the two fixed fields, so it must be empty or a comma-led field.
	 */
	private static Detail paidQuotasRequest(String maximum) throws Exception {
		return request("{\"name\": \"CCUENTA\", \"value\": \"P001\"}, {\"name\": \"CPERSONA_COMPANIA\", \"value\": 1}" + maximum,
				"{\"name\": \"LAST_PAID_QUOTAS\", \"alias\": \"LAST_PAID_QUOTAS\", \"special\": true}");
	}

	@Test
	void lastPaidQuotasMostRecentFirst() throws Exception {
		Detail detail = run(paidQuotasRequest(", {\"name\": \"ACCOUNT_MAX_COUNT\", \"value\": 1}"), PAID_QUOTAS);

		// With a maximum of 1, only the latest payment remains: installment 2, paid on 2026-04-02,
		// the later of the two payment dates.
		assertEquals(Arrays.asList(2), column(detail, "LAST_PAID_QUOTAS", "SUBCUENTA"));
		assertEquals(Arrays.asList(Date.valueOf("2026-04-02")), column(detail, "LAST_PAID_QUOTAS", "FPAGO"));
		// Leaving out ACCOUNT_MAX_COUNT fails with COL901.
		assertFails("COL901", paidQuotasRequest(""), PAID_QUOTAS);
	}

}
