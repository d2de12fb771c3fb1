/*
 * A typed CommonDao for Tag, fetched from the context by type in the DAO test.
 */
package idv.dioxin.gemini.support.tools.entity;

import idv.dioxin.gemini.support.tools.dao.CommonDao;

public class TagDao extends CommonDao<Tag> {
}
