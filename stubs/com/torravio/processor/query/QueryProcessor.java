// Stand-in for the core-banking platform's generic query: fills each table of a request that is not
// special with a page of the rows of the database table of that name that meet its criteria. Not
// the platform's code.
package com.torravio.processor.query;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.BasicTransformerAdapter;

public class QueryProcessor extends QueryCommand {

	private static final List<String> CONDITIONS = Arrays.asList("=", "<>", "<", "<=", ">", ">=", "like");

	@Override
	public Detail execute(Detail detail) {
		for (Table table : detail.getTables())
			if (!table.isSpecial())
				query(table);
		return detail;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void query(final Table table) {
		StringBuilder sql = new StringBuilder("select * from ").append(quote(table.getName())).append(" where 1=1");
		List<Object> values = new ArrayList<Object>();
		for (Criterion criterion : table.getCriteria()) {
			if (StringUtils.isBlank(criterion.getStringValue()))
				continue;
			if (!CONDITIONS.contains(criterion.getCondition()))
				throw new TorravioException("GEN002", "CONDICION NO VALIDA {0}", criterion.getCondition());
			sql.append(" and ").append(quote(criterion.getName())).append(' ').append(criterion.getCondition())
					.append(" :p").append(values.size());
			values.add(criterion.getValue());
		}
		SQLQuery query = Helper.createSQLQuery(sql.toString());
		for (int i = 0; i < values.size(); i++)
			query.setParameter("p" + i, values.get(i));
		int requested = table.getRequestedRecords();
		query.setFirstResult((table.getPageNumber() - 1) * requested);
		query.setMaxResults(requested + 1);
		query.setResultTransformer(new BasicTransformerAdapter() {
			@Override
			public Object transformTuple(Object[] tuple, String[] aliases) {
				Record record = new Record();
				for (int i = 0; i < tuple.length; i++)
					record.addField(new Field(table.getAlias(), aliases[i].toUpperCase(), tuple[i]));
				return record;
			}
		});
		List<Record> records = query.list();
		table.clearRecords();
		table.setHasMorePages(records.size() > requested ? "1" : "0");
		for (Record record : records.subList(0, Math.min(requested, records.size()))) {
			record.setNumber(table.getRecordCount());
			table.addRecord(record);
		}
	}

	private static String quote(String name) {
		return '"' + name.toLowerCase().replace("\"", "\"\"") + '"';
	}

}
