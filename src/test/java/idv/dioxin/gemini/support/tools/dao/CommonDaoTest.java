/*
 * Generates mappings and an entity context for the test User and Tag into target/hbm. It then
 * loads them with test-context.xml into one Spring context shared by every test. Before each test,
 * all rows of both DAOs are deleted, so each test counts from empty tables. The tests cover
 * inserts, updates and deletes, criteria and HQL queries with paging and values, the afterQuery
 * and beforeInsert hooks, raw JDBC through ConnectionSource, and lookups that find nothing.
 */
package idv.dioxin.gemini.support.tools.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import idv.dioxin.gemini.support.tools.Env;
import idv.dioxin.gemini.support.tools.entity.Tag;
import idv.dioxin.gemini.support.tools.entity.TagDao;
import idv.dioxin.gemini.support.tools.entity.User;
import idv.dioxin.gemini.support.tools.entity.UserDao;
import idv.dioxin.gemini.support.tools.hbm.HbmSupport;
import idv.dioxin.gemini.support.tools.hbm.Pkg;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

/**
 * Runs the DAO through the mappings and context that HbmSupport generates, on H2 in MySQL mode.
 */
public class CommonDaoTest {
	private static GenericXmlApplicationContext context;
	private static UserDao userDao;
	private static TagDao tagDao;

	@BeforeClass
	public static void generateAndLoad() throws Exception {
		// The path is made absolute before user.dir changes, so it still points under the real
		// working folder.
		File dir = new File("target/hbm").getAbsoluteFile();
		// The mappings are written under src plus the package path, and that src folder is later
		// put on the classpath.
		new File(dir, "src/idv/dioxin/gemini/support/tools/entity").mkdirs();
		String userDir = System.getProperty("user.dir");
		// user.dir points at the output folder only while generating and is restored right after.
		System.setProperty("user.dir", dir.getPath());
		HbmSupport support = new HbmSupport();
		support.setOutPutDir(dir.getPath());
		// Both entities go in one Pkg, so the context lists them under module test.
		support.register(new Pkg("test", new Class[] { User.class, Tag.class }));
		support.registerCustomDaoBean(UserDao.class);
		support.registerCustomDaoBean(TagDao.class);
		support.buildHbm();
		support.buildApplicationContextService();
		System.setProperty("user.dir", userDir);
		// mappingResources are read from the classpath: put the generated src folder on it.
		context = new GenericXmlApplicationContext();
		// The parent is the test class loader, so test-context.xml and the entity classes still
		// resolve.
		context.setClassLoader(new URLClassLoader(new URL[] { new File(dir, "src").toURI().toURL() },
				CommonDaoTest.class.getClassLoader()));
		context.load(new ClassPathResource("test-context.xml"),
				new FileSystemResource(new File(dir, "applicationContext_entity.xml")));
		// Beans are created here, after the class loader and both files are set.
		context.refresh();
		userDao = context.getBean(UserDao.class);
		tagDao = context.getBean(TagDao.class);
		Env.context = context;
		Env.dao = userDao;
	}

	@AfterClass
	public static void close() {
		context.close();
	}

	@Before
	public void clear() {
		// Both tables are emptied so every test starts with a count of zero.
		userDao.deleteAll();
		tagDao.deleteAll();
	}

	/**
	 * Returns the same object so tests can read the id that insert filled in.
	 */
	private User insert(String name, int age) {
		User user = new User(name, age);
		userDao.insert(user);
		return user;
	}

	@Test
	public void insertCountsAndGetsById() {
		User bob = insert("bob", 30);
		assertEquals(1, userDao.getCount());
		assertEquals("bob", userDao.getById(bob.getId()).getName());
	}

	@Test
	public void updatePersists() {
		User bob = insert("bob", 30);
		bob.setName("robert");
		userDao.update(bob);
		assertEquals("robert", userDao.getById(bob.getId()).getName());
	}

	@Test
	public void deleteByLongIdAndDeleteAll() {
		User bob = insert("bob", 30);
		insert("ann", 20);
		insert("cat", 40);
		userDao.delete(bob.getId());
		assertEquals(2, userDao.getCount());
		assertNull(userDao.getById(bob.getId()));
		userDao.deleteAll();
		assertEquals(0, userDao.getCount());
	}

	@Test
	public void insertAndDeleteByAssignedStringId() {
		tagDao.insert(new Tag("t1", "first"));
		assertEquals("first", tagDao.getList("from Tag").get(0).getLabel());
		tagDao.delete("t1");
		assertEquals(0, tagDao.getCount());
	}

	@Test
	public void criteriaQueryFiltersOrdersAndPages() {
		insert("ann", 20);
		insert("bob", 30);
		insert("cat", 40);
		// Ages 20, 30, 40 and 30: the condition keeps bob, cat and dan, sorted cat, bob, dan.
		insert("dan", 30);
		List<Criterion> conditions = Arrays.asList((Criterion) Restrictions.ge("age", 30));
		// The last order is the primary key: age descending, then name.
		List<Order> orders = Arrays.asList(Order.asc("name"), Order.desc("age"));
		List<User> all = userDao.queryByCriteria(conditions, orders);
		assertEquals("cat", all.get(0).getName());
		assertEquals("bob", all.get(1).getName());
		assertEquals(3, all.size());
		// With three matches, the arguments 2 and 2 leave only the third row, dan.
		List<User> page = userDao.queryByCriteria(conditions, orders, 2, 2);
		assertEquals(1, page.size());
		assertEquals("dan", page.get(0).getName());
	}

	@Test
	public void hqlListsPlainPagedAndWithValues() {
		insert("ann", 20);
		insert("bob", 30);
		insert("cat", 40);
		assertEquals(3, userDao.getList("from User").size());
		// Ordered by age as ann, bob, cat; the arguments 2 and 2 leave cat alone.
		List<User> page = userDao.getList("from User u order by u.age", 2, 2);
		assertEquals(1, page.size());
		assertEquals("cat", page.get(0).getName());
		// The subclass is not a bean, so the session factory is handed over by hand.
		CommonDao<User> marking = new CommonDao<User>() {
			@Override
			protected User afterQuery(User obj) {
				obj.setName(obj.getName() + "!");
				return obj;
			}
		};
		marking.setSessionFactory(userDao.getSessionFactory());
		// Values bind to the question marks in order: only bob, aged 30, matches both.
		List<User> found = marking.getList("from User u where u.name = ? and u.age > ?",
				new Object[] { "bob", 25 });
		assertEquals(1, found.size());
		assertEquals("bob!", found.get(0).getName());
	}

	@Test
	public void connectionSourceReadsRows() throws Exception {
		insert("bob", 30);
		// Raw JDBC sees the row, so insert has reached the database before it returns.
		Connection connection = new ConnectionSource().getConnection();
		try {
			ResultSet rs = connection.createStatement().executeQuery("select name from t_user");
			assertTrue(rs.next());
			assertEquals("bob", rs.getString(1));
		} finally {
			connection.close();
		}
	}

	@Test
	public void errorPathsGiveEmptyResults() {
		// No row has this id, and the lookup is expected to give null, not throw.
		assertNull(userDao.getById(12345));
		// An unknown entity name is expected to yield an empty list, not an exception.
		assertTrue(userDao.getList("from NoSuchEntity").isEmpty());
		// Throwing from beforeInsert must leave the insert out: the exception comes through and
		// the count stays 0.
		CommonDao<User> refusing = new CommonDao<User>() {
			@Override
			protected void beforeInsert(User obj) {
				throw new IllegalStateException("refused");
			}
		};
		refusing.setSessionFactory(userDao.getSessionFactory());
		try {
			refusing.insert(new User("eve", 50));
			fail();
		} catch (IllegalStateException e) {
			assertEquals(0, userDao.getCount());
		}
	}
}
