/*
 * Generic Hibernate data access for one entity type T, fixed by a concrete subclass's type
 * argument. Each public operation opens its own session, runs one HQL or Criteria statement, and
 * releases the session in a finally block whose errors are ignored. Failures inside that work are
 * logged at warn and swallowed, so callers get 0, null or an empty list instead of an exception.
 * Subclasses customise behaviour through empty hooks around insert, update and delete, and through
 * afterQuery, which every loaded entity passes through.
 */
package idv.dioxin.gemini.support.tools.dao;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public abstract class CommonDao<T> extends HibernateDaoSupport implements Dao {
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Resolved during construction from the direct generic superclass, e.g. class UserDao extends
	 * CommonDao<User> yields User.class; a subclass of such a DAO, or one that is itself generic,
	 * makes this cast throw ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private Class<T> clazz = (Class<T>) ((ParameterizedType) this.getClass()
			.getGenericSuperclass()).getActualTypeArguments()[0];

	protected final Class<T> getParameterizedClass() {
		return this.clazz;
	}

	/**
	 * Counts by loading every row through "from <simple class name>" and taking the list size, so
	 * the entity must be mapped under its simple name; any failure gives 0.
	 */
	public long getCount() {
		Session session = getSessionFactory().openSession();
		try {
			String hql = new StringBuilder("from ")
					.append(this.clazz.getSimpleName()).toString();
			Query query = session.createQuery(hql);
			return query.list().size();
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return 0;
	}

	/**
	 * Called before the session opens and outside the try, so an exception here reaches the caller
	 * and nothing is saved.
	 */
	protected void beforeInsert(T obj) {

	}

	protected void afterInsert(T obj) {

	}

	public void insert(final T obj) {
		beforeInsert(obj);
		Session session = getSessionFactory().openSession();
		try {
			session.save(obj);
			session.flush();
			// Reached only when save and flush did not throw.
			afterInsert(obj);
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
	}

	protected void beforeUpdate(T obj) {

	}

	protected void afterUpdate(T obj) {

	}

	public void update(final T obj) {
		beforeUpdate(obj);
		Session session = getSessionFactory().openSession();
		try {
			session.update(obj);
			session.flush();
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		// Unlike afterInsert, this runs after the finally block, so it is called even when update
		// or flush failed and was only logged.
		afterUpdate(obj);
	}

	protected void afterDelete(long id) {

	}

	/**
	 * Bulk HQL delete on the id property, without loading the entity; afterDelete runs whenever
	 * the statement does not throw, even if no row matched.
	 */
	public void delete(long id) {
		Session session = getSessionFactory().openSession();
		try {
			String hql = new StringBuilder("delete ")
					.append(this.clazz.getSimpleName()).append(" c where c.id = :id")
					.toString();
			session.createQuery(hql).setLong("id", id).executeUpdate();
			afterDelete(id);
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
	}

	protected void afterDelete(String id) {

	}

	/**
	 * Same as delete(long) but binds id as a string and calls the String overload of afterDelete.
	 */
	public void delete(String id) {
		Session session = getSessionFactory().openSession();
		try {
			String hql = new StringBuilder("delete ")
					.append(this.clazz.getSimpleName()).append(" c where c.id = :id")
					.toString();
			session.createQuery(hql).setString("id", id).executeUpdate();
			afterDelete(id);
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Removes every row of the entity in one bulk statement; no hook is called.
	 */
	public void deleteAll() {
		Session session = getSessionFactory().openSession();
		try {
			String hql = new StringBuilder("delete ")
					.append(this.clazz.getSimpleName()).toString();
			session.createQuery(hql).executeUpdate();
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Applied to each entity returned by getById, queryByCriteria and getList; the returned object
	 * replaces the loaded one in the result.
	 */
	protected T afterQuery(T obj) {
		return obj;
	}

	/**
	 * setMaxResults(1) keeps uniqueResult from failing when several rows match; returns null when
	 * nothing matches or on failure, and afterQuery is skipped for null.
	 */
	@SuppressWarnings("unchecked")
	public T getById(long id) {
		Session session = getSessionFactory().openSession();
		try {
			T obj = (T) session.createCriteria(this.clazz)
					.add(Restrictions.eq("id", new Long(id))).setMaxResults(1)
					.uniqueResult();
			if (obj != null)
				obj = afterQuery(obj);
			return obj;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<T> queryByCriteria(List<Criterion> conditionList,
			List<Order> orderList, int currentPage, int recordPerPage) {
		Session session = getSessionFactory().openSession();
		try {
			Criteria criteria = session.createCriteria(this.clazz);
			// Conditions are added last to first; Criteria joins them with AND, so the order does
			// not change the filter.
			if ((conditionList != null) && (conditionList.size() > 0)) {
				for (int index = conditionList.size() - 1; index >= 0; index--) {
					criteria.add(conditionList.get(index));
				}
			}
			if ((orderList != null) && (orderList.size() > 0)) {
				// Orders are added last to first, so the last Order in the list is the primary
				// sort: [asc(name), desc(date)] sorts by date desc, then name asc.
				for (int orderIndex = orderList.size() - 1; orderIndex >= 0; orderIndex--) {
					criteria.addOrder(orderList.get(orderIndex));
				}
			}
			// Pages count from 1: page 3 with 20 per page starts at offset 40 and returns at most
			// 20 rows.
			criteria.setFirstResult((currentPage - 1) * recordPerPage);
			criteria.setMaxResults(recordPerPage);

			List<T> results = criteria.list();
			List<T> afterResult = new ArrayList<T>();
			for (T result : results) {
				afterResult.add(afterQuery(result));
			}
			return afterResult;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return new ArrayList<T>();
	}

	@SuppressWarnings("unchecked")
	public List<T> queryByCriteria(List<Criterion> conditionList,
			List<Order> orderList) {
		// Same filtering and reversed ordering as the paged overload, with no offset or limit.
		Session session = getSessionFactory().openSession();
		try {
			Criteria criteria = session.createCriteria(this.clazz);
			if ((conditionList != null) && (conditionList.size() > 0)) {
				for (int index = conditionList.size() - 1; index >= 0; index--) {
					criteria.add(conditionList.get(index));
				}
			}
			if ((orderList != null) && (orderList.size() > 0)) {
				for (int orderIndex = orderList.size() - 1; orderIndex >= 0; orderIndex--) {
					criteria.addOrder(orderList.get(orderIndex));
				}
			}
			List<T> results = criteria.list();
			List<T> afterResult = new ArrayList<T>();
			for (T result : results) {
				afterResult.add(afterQuery(result));
			}
			return afterResult;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return new ArrayList<T>();
	}

	/**
	 * Runs caller-supplied HQL with the same 1-based paging; the query should select whole T
	 * entities, since each row is passed to afterQuery as a T.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList(final String hql, int currentPage, int recordPerPage) {
		Session session = getSessionFactory().openSession();
		try {
			Query query = session.createQuery(hql);
			query.setFirstResult((currentPage - 1) * recordPerPage);
			query.setMaxResults(recordPerPage);

			List<T> results = query.list();
			List<T> afterResult = new ArrayList<T>();
			for (T result : results) {
				afterResult.add(afterQuery(result));
			}
			return afterResult;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return new ArrayList<T>();
	}

	/**
	 * Unpaged form; any failure, including invalid HQL, yields an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList(final String hql) {
		Session session = getSessionFactory().openSession();
		try {
			Query query = session.createQuery(hql);
			List<T> results = query.list();
			List<T> afterResult = new ArrayList<T>();
			for (T result : results) {
				afterResult.add(afterQuery(result));
			}
			return afterResult;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return new ArrayList<T>();
	}

	/**
	 * A null values array throws inside the try and yields a logged empty list; its length should
	 * match the query's positional parameters.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList(String hql, Object[] values) {
		Session session = getSessionFactory().openSession();
		try {
			Query query = session.createQuery(hql);
			// Values are bound in order to the positional parameters, the first at 0.
			for (int index = 0; index < values.length; index++) {
				query.setParameter(index, values[index]);
			}
			List<T> results = query.list();
			List<T> afterResult = new ArrayList<T>();
			for (T result : results) {
				afterResult.add(afterQuery(result));
			}
			return afterResult;
		} catch (Exception e) {
			this.logger.warn("", e);
		} finally {
			try {
				releaseSession(session);
			} catch (Exception e) {

			}
		}
		return new ArrayList<T>();
	}
}
