/*
 * Generates Hibernate configuration from registered entity classes. buildHbm reads each registered
 * Pkg and turns the @Table and @Column annotations of its classes, through getMapping and
 * HMapping, into one .hbm.xml per class, plus an init_index.sql of CREATE INDEX statements.
 * buildApplicationContextService fills a bundled applicationContext template with a mapping path
 * per class and a bean per custom DAO, and buildWebXml copies a bundled web.xml. The output
 * directory and the module and DAO lists are instance state, so setOutPutDir, register and
 * registerCustomDaoBean must run before the build methods. Most I/O and parsing failures are
 * printed rather than thrown.
 */
package idv.dioxin.gemini.support.tools.hbm;

import idv.dioxin.gemini.support.tools.annotation.Column;
import idv.dioxin.gemini.support.tools.annotation.Index;
import idv.dioxin.gemini.support.tools.annotation.NotNull;
import idv.dioxin.gemini.support.tools.annotation.Table;
import idv.dioxin.gemini.support.tools.annotation.Unique;
import idv.dioxin.gemini.support.tools.dao.CommonDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class HbmSupport {

	/**
	 * Relative to the working directory by default; applicationContext_entity.xml and
	 * init_index.sql go here, while hbm files go under user.dir instead.
	 */
	private String outputDir = "./";

	public void setOutPutDir(String dir) {
		this.outputDir = dir;
	}
	/**
	 * 各模块list
	 */
	private List<Pkg> list = new ArrayList<Pkg>();
	
	
	public List<Pkg> getList() {
		return list;
	}

	/**
	 * Modules are processed in registration order, and registering a Pkg twice adds its mapping
	 * paths and index statements twice.
	 */
	public final void register(Pkg pkg) {
		list.add(pkg);
	}


	/**
	 * 用于加载Dao 手动添加的dao
	 */
	private List<Class> customDaoClasses = new ArrayList<Class>();
	/**
	 * These classes become beans in applicationContext_entity.xml only; buildHbm does not read
	 * this list.
	 */
	public final void registerCustomDaoBean(Class<? extends CommonDao> clazz) {
		customDaoClasses.add(clazz);
	}
	

	

	/**
	 * 把资源中的 web.xml 复制到指定文件.
	 * @param file
	 */
	public final void buildWebXml(File file) {
		// The resource is resolved relative to this class's package. If reading fails, the
		// exception is printed and whatever bytes were read, possibly none, are still written out.
		BufferedInputStream bis = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			InputStream input = HbmSupport.class.getResourceAsStream("web.xml");
			bis = new BufferedInputStream(input);
			byte[] buffer = new byte[1024];
			int length = -1;
			while (( length = bis.read(buffer) ) != -1) {
				bytes.write(buffer, 0, length);
				bytes.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( bis != null) {
					bis.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		try {
			// Bytes are decoded as UTF-8 and encoded again as UTF-8, so a valid UTF-8 resource is
			// copied unchanged.
			writeAsCharset(file, bytes.toString("utf-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 根据项目中的类，生成并替换实体的配置信息
	 */
	@SuppressWarnings("unchecked")
	public final void buildApplicationContextService(){
		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		Document readDoc = null;
		try {
			// Any parse or lookup failure jumps to the catch, and then no file is written.
			readDoc = builder.build(getClass().getResourceAsStream("applicationContext_entity.xml"));
			
			Element root = readDoc.getRootElement();
			// Navigation is by position. The root's first child element must be the session
			// factory, its second child must hold the mapping resources, and that child's first
			// child is the list. A different layout throws and is only printed.
			Element sessionFactoryElement = (Element) root.getChildren().get(0);
			Element mappingResourcesElement = (Element) sessionFactoryElement.getChildren().get(1);
			Element listElement = (Element) mappingResourcesElement.getChildren().get(0);
			
			
			for(Pkg pkg : list) {
				Class[] classes = pkg.getClasses();
				if(classes == null) {
					continue;
				}
				Comment comment = new Comment("module : " + pkg.getModule());
				listElement.addContent(comment);
				for(Class clazz : classes){
					// Using the root's namespace keeps the new elements in the template's default
					// namespace instead of none.
					Element valueElement = new Element("value", root.getNamespace());
					
					// For class a.b.User this gives "a/b/User.hbm.xml", the same relative layout
					// that buildHbm writes below its folder.
					String valuePath = clazz.getPackage().getName().replace('.', '/') + "/" + clazz.getSimpleName() + ".hbm.xml";
					valueElement.addContent(valuePath);
					listElement.addContent(valueElement);
				}
			}
			for(Class clazz : customDaoClasses) {
				Element beanEle = new Element("bean", root.getNamespace());
				// The bean id is the simple name plus "Dao", e.g. UserDao, so two classes with the
				// same simple name in different packages get the same id.
				beanEle.setAttribute(new Attribute("id", clazz.getSimpleName() + "Dao"));
				beanEle.setAttribute(new Attribute("class", clazz.getName()));
				
				beanEle.setAttribute(new Attribute("lazy-init", "false"));
				beanEle.setAttribute(new Attribute("scope", "singleton"));
				
				Element propEle = new Element("property", root.getNamespace());
				propEle.setAttribute(new Attribute("name", "sessionFactory"));
				// Each DAO's sessionFactory property is wired to the bean named _sessionFactory.
				propEle.setAttribute(new Attribute("ref", "_sessionFactory"));
				beanEle.addContent(propEle);
				root.addContent(beanEle);
			}
			writeXML(new File(outputDir + File.separator + "applicationContext_entity.xml"), readDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 驼峰法时用于把函数的首府大写
	 * @param letters
	 * @return
	 */
	public static String firstLetterUppercase(String letters) {
		// Null or empty input is returned unchanged; otherwise only index 0 changes, e.g.
		// "userName" becomes "UserName".
		if(letters != null && letters.length() >= 1) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < letters.length(); i++) {
				if(i == 0) {
					Character ch = letters.charAt(i);
					if(Character.isLetter(ch)) {
						sb.append(Character.toUpperCase(ch));
					}
				}
				else {
					sb.append(letters.charAt(i));
				}
			}
			return sb.toString();
		}
		return letters;
	}

	/**
	 * 驼峰法时 变量名时小府始字母时用之
	 * @param letters
	 * @return
	 */
	public static String firstLetterLowwercase(String letters) {
		// Mirrors firstLetterUppercase with lowercasing, e.g. "UserName" becomes "userName"; null
		// or empty input is returned unchanged.
		if(letters != null && letters.length() >= 1) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < letters.length(); i++) {
				if(i == 0) {
					Character ch = letters.charAt(i);
					if(Character.isLetter(ch)) {
						sb.append(Character.toLowerCase(ch));
					}
				}
				else {
					sb.append(letters.charAt(i));
				}
			}
			return sb.toString();
		}
		return letters;
	}
	/**
	 * 返回首府小写的名称
	 * @param name
	 * @return
	 */
	private String doName(String name){
		// Null and empty input both give null; otherwise only the first char is lowercased, e.g.
		// "Name" becomes "name".
		if(name != null && !name.equals("")){
			char first = name.charAt(0);
			String rest = name.substring(1, name.length());
			return String.valueOf(first).toLowerCase() + rest;
		}
		return null;
	}
	
	/**
	 * 把字符串输出成指定的 encoding
	 * @param file
	 * @param content
	 * @param charset
	 */
	public final static void writeAsCharset(File file, String content, String charset) {
		BufferedOutputStream bufOut = null;
		FileOutputStream fileOut = null;
		try {
			// The file is created before the content is encoded, so an unsupported charset, an
			// IOException here, leaves an empty file and is only printed.
			fileOut = new FileOutputStream(file);
			bufOut = new BufferedOutputStream(fileOut);
			bufOut.write(content.getBytes(charset));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufOut != null) {
					// Closing the buffered stream flushes it and closes fileOut too; the separate
					// close covers the case where the wrapper was never created.
					bufOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据模版的格式输出相应的格式文件
	 * @param template
	 * @param packageName
	 * @param clazz
	 * @return
	 */
	private String toRealCode(String template, String packageName, Class clazz) {
		// Each placeholder is a literal replace of every occurrence. For class a.b.User,
		// $BeanFullName becomes a.b.User, $className becomes UserDao and $BeanName becomes User.
		String result = template.replace("$packageName", packageName);
		result = result.replace("$BeanFullName", clazz.getName() );
		result = result.replace("$className", clazz.getSimpleName() + "Dao");
		result = result.replace("$BeanName", clazz.getSimpleName());
		return result;
	}
	
	/**
	 * create a file as Pkg.getHbmFolder()
	 */
	public final void buildHbm() {
		// Collects CREATE INDEX statements from every class of every module; they are written
		// once, after all hbm files.
		List<String> indexList = new ArrayList<String>();
		for (Pkg pkg : list) {
			String srcFolder = pkg.getHbmFolder();
			Class[] clazzes = pkg.getClasses();
			// As in buildApplicationContextService, a module with no class array adds nothing.
			if (clazzes == null) {
				continue;
			}
			for (Class clazz : clazzes) {
				HMapping mapping = getMapping(clazz, indexList);
				File file = findFilePath(srcFolder, clazz);
				Element element = mapping.toXmlElement();
				Document doc = new Document();
				DocType docType = new DocType("hibernate-mapping");
				// Each generated file gets the Hibernate 3.0 mapping DOCTYPE with public and
				// system ids.
				docType.setPublicID("-//Hibernate/Hibernate Mapping DTD 3.0//EN");
				docType.setSystemID("http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd");
				doc.setDocType(docType);
				doc.setRootElement(element);
				writeXML(file, doc);
				System.out.println(file);
			}
		}
		StringBuilder sb = new StringBuilder();
		for(String str : indexList) {
			// Each statement ends with CRLF; with no indexed fields, an empty init_index.sql is
			// still written.
			sb.append(str + "\r\n");
		}
		writeAsCharset(new File(this.outputDir + File.separator + "init_index.sql"), sb.toString(), "UTF-8");
	}
	

	
	/**
	 * user.dir 是当前工作目录
	 * @param srcFolder
	 * @param clazz
	 * @return
	 */
	private <T>  File findFilePath(String srcFolder, Class<T> clazz) {
		// The path uses user.dir and Pkg.getHbmFolder, not outputDir. Folder "src" and class
		// a.b.User give <user.dir>/src/a/b/User.hbm.xml. Directories are not created, so if one is
		// missing, writeXML fails to open the file and only prints the error.
		String base = System.getProperty("user.dir") + File.separator + srcFolder + File.separator;
		// 包名转换为目录路径
		String pathName = clazz.getPackage().getName();
		File path = new File(base + pathName.replace(".", File.separator) + File.separator + clazz.getSimpleName() + ".hbm.xml");
		return path;
	}
	
	/**
	 * 获取 hibernate 映射的对象模型
	 * @param clazz
	 * @param indexList
	 * @return
	 */
	private <T> HMapping getMapping(Class<T> clazz, List<String> indexList) {
		HMapping mapping = new HMapping();
		mapping.setPackageName(clazz.getPackage().getName());
		mapping.setClassName(clazz.getSimpleName());
		
		// The class is expected to carry @Table; an empty value gives "t_" plus the lowercased
		// simple name, e.g. User becomes t_user.
		Table table = clazz.getAnnotation(Table.class);
		String tableName = null;
		if (table.value().equals("")) {
			tableName = "t_" + clazz.getSimpleName().toLowerCase();
		} else {
			tableName = table.value();
		}
		mapping.setTable(tableName);

		Map<Integer, Field> fieldsByIndex = new HashMap<Integer, Field>();
		Set<Integer> indexSet = new TreeSet<Integer>();
		try {
			// Instantiates the class once as a check. If that throws, the catch returns the
			// mapping with its table set but no properties.
			clazz.newInstance();
			// Fields come from the class and each superclass below Object; only fields with
			// @Column are mapped.
			List<Field> fields = getFields(clazz);
			for (Field field : fields) {
				Column columnAnno = field.getAnnotation(Column.class);
				if (columnAnno != null) {
					Integer columnIndex = columnAnno.index();
					field.setAccessible(true);
					// On a duplicate index, the first field seen keeps the slot and later ones are
					// dropped with a warning. Since subclass fields are listed first, a subclass
					// field beats an inherited one, though a dropped field's @Index statement is
					// still recorded below.
					if (indexSet.contains(columnIndex)) {
						System.out.println("Warn: " + clazz.getSimpleName() + ": 重复的序号" + columnIndex);
					} else {
						indexSet.add(columnIndex);
						fieldsByIndex.put(columnIndex, field);
					}
					Index indexAnno = field.getAnnotation(Index.class);
					if (indexAnno != null) {
						// Statement names join table and field name, e.g. "CREATE INDEX
						// index_t_user_name ON t_user (name);". They use the field name even when
						// @Column names a different column.
						indexList.add("CREATE INDEX index_" + tableName + "_" + field.getName()
								+ " ON " + tableName + " (" + field.getName() + ");");
					}
				}
			}
			int idCount = 0;
			// The TreeSet yields indices in ascending order, so properties follow the @Column
			// index, not declaration order; indices 3, 1, 2 are emitted as 1, 2, 3.
			for (Iterator<Integer> iter = indexSet.iterator(); iter.hasNext();) {
				Integer key = iter.next();
				Field field = fieldsByIndex.get(key);
				Column columnAnno = field.getAnnotation(Column.class);

				idv.dioxin.gemini.support.tools.annotation.Id id = field
						.getAnnotation(idv.dioxin.gemini.support.tools.annotation.Id.class);

				Property prop = null;
				if (id != null) {
					idCount++;
					// A field carrying the tool's @Id annotation becomes an hbm Id whose generator
					// is the annotation value; every other mapped field becomes a plain Property.
					prop = new Id();
					((Id) prop).setGenerator(id.value());
				}
				if (prop == null) {
					prop = new Property();
				}
				prop.setName(field.getName());
				// An empty @Column name falls back to the field name.
				prop.setColumn(columnAnno.name().equals("") ? field.getName() : columnAnno.name());
				prop.setLength(String.valueOf(columnAnno.length()));
				// For an unsupported field type the type stays unset, and the index and field are
				// printed.
				String type = getType(field.getType(), columnAnno.length());
				if (type != null) {
					prop.setType(type);
				} else {
					System.out.println(key + " " + field);
				}
				// 当是Property的子类Id的时候，下列的属性是不设置的。
				if (!(prop instanceof Id)) {
					Unique uniqueAnno = field.getAnnotation(Unique.class);
					if (uniqueAnno != null) {
						prop.setUnique(true);
					}
					NotNull notNullAnno = field.getAnnotation(NotNull.class);
					if (notNullAnno != null) {
						prop.setNotnull(true);
					}

					Index indexAnno = field.getAnnotation(Index.class);
					if (indexAnno != null) {
						// This property-level index name is "index_" plus the field name, without
						// the table part used in init_index.sql.
						prop.setIndex("index_" + field.getName());
					}
				}
				mapping.addProperty(prop);
			}
			// Exactly one id is expected; zero or several only print a warning, and the mapping is
			// still returned.
			if (idCount != 1) {
				System.out.println("Warn: " + clazz.getSimpleName() + ": 主键数量为" + idCount);
			}
			return mapping;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapping;
	}

	/**
	 * 获取 对象包括父类的属性
	 * @param clazz
	 * @return
	 */
	private List<Field> getFields(Class clazz) {
		List<Field> list = new ArrayList<Field>();
		getField(list, clazz);
		return list;
	}

	/**
	 * 用于递归获取属性
	 * @param list
	 * @param clazz
	 */
	private void getField(List<Field> list, Class clazz) {
		// Declared fields of this class are added before those of its superclass, so subclass
		// fields come first.
		Field[] declared = clazz.getDeclaredFields();
		for (Field field : declared) {
			list.add(field);
		}
		// Recursion climbs the hierarchy and stops once the superclass is Object.
		if (clazz.getSuperclass() != Object.class) {
			getField(list, clazz.getSuperclass());
		}
	}

	/**
	 * hibernate映射成的数据库类型
	 * @param clazz
	 * @param length
	 * @return
	 */
	private String getType(Class clazz, int length) {
		// Only String, the listed wrapper types, Date and byte[] are mapped, so primitives such as
		// int give null. A String of length exactly 16777215 maps to "text", and any other length
		// to "string".
		if (clazz == String.class) {
			if (length == 16777215) {
				return "text";
			} else {
				return "string";
			}

		} else if (clazz == Integer.class) {
			return "int";

		} else if (clazz == Long.class) {
			return "long";
		} else if (clazz == Date.class) {
			return "timestamp";
		} else if (clazz == Boolean.class) {
			return "boolean";
		} else if (clazz == Float.class) {
			return "float";
		} else if (clazz == byte[].class) {
			return "binary";
		}
		return null;
	}

	/*
	 * 以缩进的漂亮格式把xml输出到文件。
	 */
	private void writeXML(File file, Document doc) {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		Format format = Format.getPrettyFormat();
		// Four-space indent and a UTF-8 declaration; the outputter encodes to the raw stream
		// according to this format.
		format.setIndent("    ");
		format.setEncoding("UTF-8");
		outputter.setFormat(format);

		FileOutputStream fileOut = null;
		
		try {
			
			fileOut = new FileOutputStream(file);
			
			outputter.output(doc, fileOut);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(fileOut != null)
					fileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
