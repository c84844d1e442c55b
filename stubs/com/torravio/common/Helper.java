// Stand-in for the core-banking platform's Helper: the Hibernate session bound to the current
// thread (hibernate.properties, overridden by system properties) and the calls the commands make
// on it. Not the platform's code.
package com.torravio.common;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class Helper {

	private static final Class<?>[] ENTITIES = {
			com.torravio.hb.persistence.acco.Taccount.class,
			com.torravio.hb.persistence.acco.Taccountstatus.class,
			com.torravio.hb.persistence.acco.Tcategoriesratesaccount.class,
			com.torravio.hb.persistence.acco.Tcollectionmanagementportfolio.class,
			com.torravio.hb.persistence.acco.loan.Tloanaccount.class,
			com.torravio.hb.persistence.acco.loan.Tquotasaccount.class,
			com.torravio.hb.persistence.acco.person.Tpersonaccount.class,
			com.torravio.hb.persistence.fin.Tmovement.class,
			com.torravio.hb.persistence.gene.Tdestinynotification.class,
			com.torravio.hb.persistence.gene.Tcollectionnotification.class,
			com.torravio.hb.persistence.gene.Tcollectionnotificationranges.class,
			com.torravio.hb.persistence.gene.Toperativecondition.class,
			com.torravio.hb.persistence.loc.Tbranch.class,
			com.torravio.hb.persistence.loc.Toffice.class,
			com.torravio.hb.persistence.person.Taddressperson.class,
			com.torravio.hb.persistence.person.Tperson.class,
			com.torravio.hb.persistence.prod.Tproduct.class,
			com.torravio.hb.persistence.prod.Tproductgroup.class,
			com.torravio.hb.persistence.safe.Tuser.class,
			com.torravio.hb.persistence.safe.Tusercompany.class,
			com.torravio.hb.persistence.soli.Tproductrelationship.class };

	private static SessionFactory sessionFactory;

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration();
			for (Class<?> entity : ENTITIES)
				configuration.addAnnotatedClass(entity);
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	public static Session getSession() {
		return getSessionFactory().getCurrentSession();
	}

	public static Object getBean(Class<?> type, Serializable key) {
		return getSession().get(type, key);
	}

	@SuppressWarnings("deprecation")
	public static SQLQuery createSQLQuery(String sql) {
		return getSession().createSQLQuery(sql);
	}

	public static void saveOrUpdate(Object bean) {
		getSession().saveOrUpdate(bean);
	}

}
