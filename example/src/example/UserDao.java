/*
 * A typed CommonDao for User, registered as its own bean and fetched by type.
 */
package example;

import idv.dioxin.gemini.support.tools.dao.CommonDao;

public class UserDao extends CommonDao<User> {
}
