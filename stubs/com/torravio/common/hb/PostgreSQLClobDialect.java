// Part of the platform's stand-in: the PostgreSQL dialect, with CLOB properties read from and
// written to text columns. Not the platform's code.
package com.torravio.common.hb;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL95Dialect;
import org.hibernate.type.descriptor.sql.LongVarcharTypeDescriptor;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;

public class PostgreSQLClobDialect extends PostgreSQL95Dialect {

	@Override
	public SqlTypeDescriptor getSqlTypeDescriptorOverride(int sqlCode) {
		return sqlCode == Types.CLOB ? LongVarcharTypeDescriptor.INSTANCE : super.getSqlTypeDescriptorOverride(sqlCode);
	}

}
