/*
 * Holds process-wide static slots for a Spring context and a Dao, both null until assigned, plus
 * two key strings; being abstract, it leaves both Spring callbacks to concrete subclasses.
 */
package idv.dioxin.gemini.support.tools;

import idv.dioxin.gemini.support.tools.dao.Dao;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.ServletContextAware;

public abstract class Env implements ApplicationContextAware,
		ServletContextAware {
	public static ApplicationContext context = null;
	public static Dao dao = null;
	public static String Env_WorkDir = "work.dir";
	public static String Env_WarDir = "war.dir";
}
