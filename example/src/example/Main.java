/*
 * Generates the Hibernate mapping for User, a Spring bean entry for UserDao and a web.xml, then
 * opens a Spring context from applicationContext.xml plus the generated entity context and takes
 * the DAO from it. The DAO inserts two users, updates one, counts, queries by criteria and by HQL,
 * and deletes one. A plain JDBC count over t_user ends the run. The build calls must finish first,
 * because the context reads the file they write.
 */
package example;

import idv.dioxin.gemini.support.tools.Env;
import idv.dioxin.gemini.support.tools.dao.ConnectionSource;
import idv.dioxin.gemini.support.tools.hbm.HbmSupport;
import idv.dioxin.gemini.support.tools.hbm.Pkg;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Runs from the example folder: generates the mapping beside User.java and the context and web.xml
 * into target, then uses the DAO through Spring.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		new File("target").mkdirs();
		HbmSupport support = new HbmSupport();
		support.setOutPutDir("target");
		support.register(new Pkg("example", new Class[] { User.class }));
		support.registerCustomDaoBean(UserDao.class);
		support.buildHbm();
		support.buildApplicationContextService();
		support.buildWebXml(new File("target/web.xml"));

		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(
				"applicationContext.xml", "target/applicationContext_entity.xml");
		// Lookup by type needs exactly one UserDao bean in the context.
		UserDao dao = context.getBean(UserDao.class);
		// Env is filled before ConnectionSource is created below.
		Env.context = context;
		Env.dao = dao;

		User ann = new User();
		ann.setName("ann");
		ann.setAge(31);
		dao.insert(ann);
		User bob = new User();
		bob.setName("bob");
		bob.setAge(25);
		dao.insert(bob);
		bob.setAge(26);
		dao.update(bob);

		System.out.println("count: " + dao.getCount());
		System.out.println("get by id " + bob.getId() + ": " + dao.getById(bob.getId()));
		// The cast makes Arrays.asList build a List<Criterion> instead of a list of the narrower
		// expression type.
		List<Criterion> conditions = Arrays.asList((Criterion) Restrictions.gt("age", 20));
		List<Order> orders = Arrays.asList(Order.asc("name"));
		// Both users are over 20, so this prints ann then bob.
		System.out.println("criteria age > 20 by name: " + dao.queryByCriteria(conditions, orders));
		System.out.println("hql list: " + dao.getList("from User u order by u.id"));
		System.out.println("hql list name = 'bob': "
				+ dao.getList("from User u where u.name = ?", new Object[] { "bob" }));
		dao.delete(ann.getId());
		System.out.println("after deleting ann: " + dao.getList("from User u order by u.id"));

		// Only bob is left, so the count read here is 1.
		Connection connection = new ConnectionSource().getConnection();
		try {
			ResultSet rs = connection.createStatement().executeQuery("select count(*) from t_user");
			rs.next();
			System.out.println("rows read through ConnectionSource: " + rs.getLong(1));
		} finally {
			connection.close();
		}
		context.close();
	}
}
