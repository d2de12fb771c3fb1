package idv.dioxin.gemini.support.tools.dao;

import org.hibernate.SessionFactory;

/**
 * What Env.dao offers: the session factory that ConnectionSource takes its connections from.
 */
public interface Dao {
	public SessionFactory getSessionFactory();
}
