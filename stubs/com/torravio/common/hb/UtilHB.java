// Stand-in for the core-banking platform's UtilHB: an HQL query with its parameters. Every named
// parameter set is bound, and one that the query does not hold fails, as in Hibernate. A page skips
// the rows of the earlier pages, a page being as long as the records that the request's table
// asking for that page (its pageNumber) asks for, and keeps all the rows after them, so that the
// caller sees whether more are left. Not the platform's code.
package com.torravio.common.hb;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Table;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.engine.spi.TypedValue;
import org.hibernate.query.Query;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;

public class UtilHB {

	private final String hql;
	private final Map<String, TypedValue> parameters = new HashMap<String, TypedValue>();
	private int page;

	public UtilHB(String hql) {
		this.hql = hql;
	}

	public void setString(String name, String value) {
		parameters.put(name, new TypedValue(StringType.INSTANCE, value));
	}

	public void setInteger(String name, Integer value) {
		parameters.put(name, new TypedValue(IntegerType.INSTANCE, value));
	}

	public void setDate(String name, Date value) {
		parameters.put(name, new TypedValue(DateType.INSTANCE, value));
	}

	public void setTimestamp(String name, Timestamp value) {
		parameters.put(name, new TypedValue(TimestampType.INSTANCE, value));
	}

	public void setBigDecimal(String name, BigDecimal value) {
		parameters.put(name, new TypedValue(BigDecimalType.INSTANCE, value));
	}

	public void setPage(int page) {
		this.page = page;
	}

	@SuppressWarnings("rawtypes")
	public List getList(boolean cacheable) {
		Query<?> query = createQuery();
		query.setCacheable(cacheable);
		if (page > 1)
			for (Table table : RequestData.getDetail().getTables())
				if (table.getPageNumber() == page) {
					query.setFirstResult((page - 1) * table.getRequestedRecords());
					break;
				}
		return query.list();
	}

	public Object getObject() {
		return createQuery().uniqueResult();
	}

	private Query<?> createQuery() {
		Query<?> query = Helper.getSession().createQuery(hql);
		for (Map.Entry<String, TypedValue> parameter : parameters.entrySet())
			query.setParameter(parameter.getKey(), parameter.getValue().getValue(), parameter.getValue().getType());
		return query;
	}

}
