/*
 * Gives the collection tests a fresh database before each test, along with the helpers they share.
 * sql and query each run in their own committed transaction, and request builds a Detail from JSON
 * fragments. run and assertFails go through Runner, while value and column read results by field
 * name and table alias.
 */
package com.torravio.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.Runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.hibernate.Transaction;
import org.junit.jupiter.api.BeforeEach;

/**
 * Loads schema.sql and the shared rows before each test, and runs requests as the runner does.
 */
public abstract class CollectionTestBase {

	@BeforeEach
	void loadDatabase() throws Exception {
		CollectionHelper.clearAccountBalancesMap();
		// Schema and data run as one batch in one transaction, so a failing statement rolls back
		// the whole reload and fails the test before it starts.
		sql(read("src/main/resources/schema.sql") + read("src/test/resources/data.sql"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	protected static void sql(String statements) throws Exception {
		inTransaction(() -> {
			// A plain JDBC execute takes the whole string, several ;-separated statements
			// included, as the multi-statement inserts in the tests need.
			Helper.getSession().doWork(connection -> connection.createStatement().execute(statements));
			return null;
		});
	}

	protected static <T> T inTransaction(Callable<T> work) throws Exception {
		Transaction transaction = Helper.getSession().beginTransaction();
		try {
			T result = work.call();
			transaction.commit();
			return result;
		} catch (Exception e) {
			// Any Exception rolls back before it is rethrown, so a failing command leaves nothing
			// committed.
			transaction.rollback();
			throw e;
		}
	}

	/** A request Detail of 2026-06-30, company 1, language ES, with the given fields and tables. */
	protected static Detail request(String fields, String tables) throws Exception {
		// fields and tables are spliced in raw, so each must be empty or a comma-separated list of
		// JSON objects.
		return Runner.MAPPER.readValue("{\"accountingDate\": \"2026-06-30\", \"company\": 1, \"language\": \"ES\","
				+ "\"fields\": [" + fields + "], \"tables\": [" + tables + "]}", Detail.class);
	}

	protected static Detail run(Detail detail, String... commands) throws Exception {
		return Runner.run(detail, commands);
	}

	protected static void assertFails(String code, Detail detail, String... commands) {
		// The command must throw TorravioException; any other exception, or none, fails the test
		// before the code is compared.
		assertEquals(code, assertThrows(TorravioException.class, () -> run(detail, commands)).getCode());
	}

	protected static Object value(Detail detail, String field) {
		return detail.findFieldByName(field).getValue();
	}

	protected static Object value(Record record, String field) {
		return record.findFieldByName(field).getValue();
	}

	protected static List<Object> column(Detail detail, String table, String field) {
		List<Object> values = new ArrayList<Object>();
		for (Record record : detail.findTableByAlias(table).getRecords())
			values.add(value(record, field));
		return values;
	}

	protected static Object query(String sql) throws Exception {
		// uniqueResult needs at most one row, which is why the portfolio test folds all rows
		// together with string_agg.
		return inTransaction(() -> Helper.createSQLQuery(sql).uniqueResult());
	}

}
