/*
 * Compares the generator's output files with exact expected text: the mapping XML, the index
 * script, the entity context and the web.xml copy. It also checks the first-letter helpers and
 * writing in a given charset. Every test writes into a fresh TemporaryFolder, and read turns CRLF
 * into LF so the comparisons hold on any platform.
 */
package idv.dioxin.gemini.support.tools.hbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import idv.dioxin.gemini.support.tools.entity.Tag;
import idv.dioxin.gemini.support.tools.entity.User;
import idv.dioxin.gemini.support.tools.entity.UserDao;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HbmSupportTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 and turns CRLF into LF, so expected strings can use plain
		// newlines.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("\r\n", "\n");
	}

	@Test
	public void buildHbmWritesMappingInColumnOrderAndIndexScript() throws Exception {
		File root = temp.getRoot();
		File pkgDir = new File(root, "src/idv/dioxin/gemini/support/tools/entity");
		pkgDir.mkdirs();
		String userDir = System.getProperty("user.dir");
		// user.dir points at the temporary root only during generation, and the finally restores
		// it even if a build step throws.
		System.setProperty("user.dir", root.getPath());
		try {
			HbmSupport support = new HbmSupport();
			support.setOutPutDir(root.getPath());
			// A package with no classes comes first, and generation must still succeed for the
			// package after it.
			support.register(new Pkg("empty", null));
			support.register(new Pkg("test", new Class[] { User.class, Tag.class }));
			support.buildHbm();
		} finally {
			System.setProperty("user.dir", userDir);
		}
		String user = read(new File(pkgDir, "User.hbm.xml"));
		// Properties follow Column index, not declaration order: age is declared first but comes
		// after name. An @Table with no value gives t_user, an index on email gives index_email,
		// length 16777215 gives type text, and the int score gets no type.
		assertTrue(user, user.contains("<hibernate-mapping package=\"idv.dioxin.gemini.support.tools.entity\">\n"
				+ "    <class name=\"User\" table=\"t_user\">\n"
				+ "        <id name=\"id\" column=\"id\" type=\"long\">\n"
				+ "            <generator class=\"native\" />\n"
				+ "        </id>\n"
				+ "        <property name=\"name\" column=\"name\" type=\"string\" length=\"64\" unique=\"true\" not-null=\"true\" />\n"
				+ "        <property name=\"age\" column=\"age\" type=\"int\" length=\"255\" />\n"
				+ "        <property name=\"email\" column=\"mail\" type=\"string\" length=\"255\" index=\"index_email\" />\n"
				+ "        <property name=\"note\" column=\"note\" type=\"text\" length=\"16777215\" />\n"
				+ "        <property name=\"score\" column=\"score\" length=\"255\" />\n"
				+ "    </class>\n</hibernate-mapping>"));
		String tag = read(new File(pkgDir, "Tag.hbm.xml"));
		// The assigned id keeps its String type and length 32, and uses an assigned generator
		// instead of native.
		assertTrue(tag, tag.contains("<class name=\"Tag\" table=\"tags\">\n"
				+ "        <id name=\"id\" column=\"id\" type=\"string\" length=\"32\">\n"
				+ "            <generator class=\"assigned\" />"));
		// The script holds a single statement, for email, the only indexed field.
		assertEquals("CREATE INDEX index_t_user_email ON t_user (email);\n",
				read(new File(root, "init_index.sql")));
	}

	@Test
	public void buildApplicationContextServiceListsMappingsAndDaoBeans() throws Exception {
		HbmSupport support = new HbmSupport();
		support.setOutPutDir(temp.getRoot().getPath());
		support.register(new Pkg("test", new Class[] { User.class, Tag.class }));
		support.register(new Pkg("empty", null));
		support.registerCustomDaoBean(UserDao.class);
		support.buildApplicationContextService();
		String context = read(new File(temp.getRoot(), "applicationContext_entity.xml"));
		String path = "idv/dioxin/gemini/support/tools/entity/";
		// Mapping paths are classpath paths in registration order under a comment naming the
		// module.
		assertTrue(context, context.contains("<list>\n"
				+ "                <!--module : test-->\n"
				+ "                <value>" + path + "User.hbm.xml</value>\n"
				+ "                <value>" + path + "Tag.hbm.xml</value>\n"
				+ "            </list>"));
		// A package with no classes leaves no module block at all.
		assertFalse(context.contains("module : empty"));
		// The bean id is the simple class name plus Dao, so UserDao becomes UserDaoDao.
		assertTrue(context, context.contains("<bean id=\"UserDaoDao\" class=\"" + UserDao.class.getName()
				+ "\" lazy-init=\"false\" scope=\"singleton\">\n"
				+ "        <property name=\"sessionFactory\" ref=\"_sessionFactory\" />\n"
				+ "    </bean>"));
	}

	@Test
	public void buildWebXmlCopiesTemplate() throws Exception {
		File file = temp.newFile("web.xml");
		new HbmSupport().buildWebXml(file);
		Scanner template = new Scanner(HbmSupport.class.getResourceAsStream("web.xml"), "UTF-8");
		// The \A delimiter makes next() return the whole template at once.
		assertEquals(template.useDelimiter("\\A").next().replace("\r\n", "\n"), read(file));
		template.close();
	}

	@Test
	public void firstLetterCaseAndCharsetRules() throws Exception {
		assertEquals("UserName", HbmSupport.firstLetterUppercase("userName"));
		assertEquals("userName", HbmSupport.firstLetterLowwercase("UserName"));
		// A leading digit is dropped instead of uppercased, so 1abc gives abc.
		assertEquals("abc", HbmSupport.firstLetterUppercase("1abc"));
		assertEquals("", HbmSupport.firstLetterLowwercase(""));
		assertNull(HbmSupport.firstLetterUppercase(null));
		File file = temp.newFile("gbk.txt");
		HbmSupport.writeAsCharset(file, "用户", "GBK");
		assertEquals("用户", new String(Files.readAllBytes(file.toPath()), "GBK"));
		// Two characters take two bytes each in GBK, so the file holds 4 bytes.
		assertEquals(4, file.length());
	}
}
