/*
 * Exercises the collection-portfolio commands against the database that CollectionTestBase reloads
 * before each test. Rows are seeded into tcarteragestioncobranzas, commands run through Runner,
 * and results are read back either from the table with SQL or from the returned Detail. Assignment
 * and closure are judged by the rows they leave. The follow-up tests chain GetLastCutOffDate
 * before QueryProcessor and ObtainActualBalanceByCollectionManager, so the cut-off date it writes
 * into the tcgc1 and tcgc2 criteria decides which entries the balance command totals.
 */
package com.torravio.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CollectionPortfolioTest extends CollectionTestBase {

	/**
	 * Callers append one or more tuples in this column order; cerrado '0' is the open state that
	 * the closure test sees turn into '1'.
	 */
	private static final String PORTFOLIO = "INSERT INTO tcarteragestioncobranzas"
			+ " (fcorte, ccuenta, cpersona_compania, cgestorcobranzas, fvigencia, cerrado, capitalvencido) VALUES ";
	/**
	 * Two GES2 entries with different cut-offs: the latest, 2026-06-30, belongs to P001 only,
	 * which is why the follow-up query lists P001 alone.
	 */
	private static final String GES2_PORTFOLIO = PORTFOLIO
			+ "('2026-05-31', 'P002', 1, 'GES2', '2026-07-31', '0', 50), ('2026-06-30', 'P001', 1, 'GES2', '2026-07-31', '0', 200)";

	@Test
	void assignmentWritesOneSnapshotRowPerDelayedAccount() throws Exception {
		// The expected fcorte, 2026-06-30, is the accounting date that request() sets, and the
		// last field, fvigencia, carries FECHA_LIMITE.
		run(request("{\"name\": \"GESTOR_A_ASIGNAR\", \"value\": \"GES1\"}, {\"name\": \"FECHA_LIMITE\", \"value\": \"2026-07-31\"}",
				"{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"TCARTERAGESTIONCOBRANZAS\", \"criteria\": ["
						+ "{\"name\": \"CPERSONA\", \"value\": \"100\"}, {\"name\": \"CUOTASVENCIDAS\", \"value\": \"2\"}]}"),
				"com.torravio.collection.maintenance.CollectionPortfolioAssignment");

		// One row (P002 has 1 installment overdue), with the snapshot of P001.
		assertEquals("2026-06-30 P001 GES1 0 2 61 200.00 20.00 3.00 7.00 1 12.50 2026-07-31 2026-04-02 2026-07-31",
				query("SELECT string_agg(concat_ws(' ', fcorte, ccuenta, cgestorcobranzas, cerrado, cuotasvencidas, diasvencido,"
						+ " capitalvencido, valorintereses, valorinteresmora, otrosvalores, cuotasporvencer, tasainteres,"
						+ " fproximopago, fultimopago, fvigencia), ';') FROM tcarteragestioncobranzas"));
	}

	@Test
	void closureRecordsWhatWasCollected() throws Exception {
		sql(PORTFOLIO + "('2026-06-30', 'P001', 1, 'GES1', '2026-07-31', '0', 200)");
		Detail detail = request("{\"name\": \"GESTOR_A_CERRAR\", \"value\": \"GES1\"}", "");
		// Moved past the request's default 2026-06-30, so the expected fcierre of 2026-07-31 shows
		// that the closure stamps the accounting date.
		detail.setAccountingDate(java.sql.Date.valueOf("2026-07-31"));
		run(detail, "com.torravio.collection.maintenance.CollectionPortfolioClosure");

		// Capital credit 100 less debit 30, interest 5, arrears 2, insurance 3; the commission, the
		// reversed movement and the transfer count for nothing.
		assertEquals("1 2026-07-31 80.00", query("SELECT cerrado || ' ' || fcierre || ' ' || montorecaudado FROM tcarteragestioncobranzas"));
	}

	@Test
	void closureOfAManagerWithoutPortfolioFailsWithCbr021() throws Exception {
		// Nothing is seeded for GES9, so there is no open entry to close.
		assertFails("CBR-021", request("{\"name\": \"GESTOR_A_CERRAR\", \"value\": \"GES9\"}", ""),
				"com.torravio.collection.maintenance.CollectionPortfolioClosure");
	}

	/**
	 * Both tables query the same entity under different aliases, so lookups must go by alias. The
	 * empty FCORTEMAX field and FCORTE criteria are left for GetLastCutOffDate to fill, and SALDOS
	 * is where the PAGADO total is later read from.
	 */
	private static Detail followUpRequest(String manager) throws Exception {
		return request("{\"name\": \"CGESTORCOBRANZAS\", \"value\": \"" + manager + "\"}, {\"name\": \"FCORTEMAX\"}",
				"{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"tcgc1\", \"requestedRecords\": 10, \"criteria\": ["
						+ "{\"name\": \"CGESTORCOBRANZAS\", \"value\": \"" + manager + "\"}, {\"name\": \"FCORTE\"}]},"
						+ "{\"name\": \"TCARTERAGESTIONCOBRANZAS\", \"alias\": \"tcgc2\", \"requestedRecords\": 10,"
						+ " \"criteria\": [{\"name\": \"FCORTE\"}]},"
						+ "{\"name\": \"SALDOS\", \"alias\": \"SALDOS\", \"special\": true}");
	}

	@Test
	void lastCutOffDateGoesToTheFollowUpTables() throws Exception {
		sql(GES2_PORTFOLIO);
		Detail detail = run(followUpRequest("GES2"), "com.torravio.collection.query.GetLastCutOffDate");

		assertEquals("2026-06-30", value(detail, "FCORTEMAX").toString());
		assertEquals("2026-06-30", detail.findTableByAlias("tcgc1").findCriterionByName("FCORTE").getValue().toString());
		assertEquals("2026-06-30", detail.findTableByAlias("tcgc2").findCriterionByName("FCORTE").getValue().toString());
		// GES9 has no entries, so there is no latest cut-off and the command fails with CBR091.
		assertFails("CBR091", followUpRequest("GES9"), "com.torravio.collection.query.GetLastCutOffDate");
	}

	@Test
	void actualBalanceTotalsWhatTheManagersAccountsPaid() throws Exception {
		sql(GES2_PORTFOLIO);
		// QueryProcessor must run after GetLastCutOffDate has filled the FCORTE criteria it
		// filters on, and the balance command comes last.
		Detail detail = run(followUpRequest("GES2"), "com.torravio.collection.query.GetLastCutOffDate",
				"com.torravio.processor.query.QueryProcessor", "com.torravio.collection.query.ObtainActualBalanceByCollectionManager");

		assertEquals(Arrays.asList("P001"), column(detail, "tcgc1", "CCUENTA"));
		assertEquals(new BigDecimal("70.00"), value(detail, "CAPITAL_ACTUAL"));
		assertEquals(new BigDecimal("5.00"), value(detail, "INTERES_ACTUAL"));
		assertEquals(new BigDecimal("2.00"), value(detail, "MORA_ACTUAL"));
		assertEquals(new BigDecimal("3.00"), value(detail, "OTROS_ACTUAL"));
		// PAGADO is the sum of the four parts, 70 + 5 + 2 + 3 = 80, the same 80 the closure test
		// records for P001.
		assertEquals(Arrays.asList(new BigDecimal("80.00")), column(detail, "SALDOS", "PAGADO"));
	}

}
