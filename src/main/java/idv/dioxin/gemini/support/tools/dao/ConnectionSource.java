/*
 * Obtains a raw JDBC connection straight from the connection provider behind the session factory
 * of the shared Env.dao, outside any Hibernate session, so Env.dao must be set before the first
 * call.
 */
package idv.dioxin.gemini.support.tools.dao;

import idv.dioxin.gemini.support.tools.Env;

import java.sql.Connection;

import org.hibernate.SessionFactory;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.SessionFactoryImplementor;

public class ConnectionSource {

	public Connection getConnection() throws Exception {
		SessionFactory sessionFactory = Env.dao.getSessionFactory();
		SessionFactoryImplementor sfi = (SessionFactoryImplementor) sessionFactory;
		ConnectionProvider cp = sfi.getConnectionProvider();
		return cp.getConnection();
	}

}
