/*
 * Holds the settings of one mapped field and turns them into a Hibernate property element. Each
 * setter fills one attribute, and toXmlElement reads them all afterwards, so the setters must run
 * first.
 */
package idv.dioxin.gemini.support.tools.hbm;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Writes one property element. The type is left out when null, and unique, not-null and index
 * only when set.
 */
class Property implements IXmlAble {
	/**
	 * Name, column and length are written unconditionally, so they should be set before
	 * toXmlElement.
	 */
	protected String name;
	protected String column;
	protected String type;
	protected String length;
	private boolean unique;
	private boolean notnull;
	/**
	 * Holds the index name itself, for example index_email in the generated test mapping.
	 */
	private String index;

	@Override
	public Element toXmlElement() {
		Element propEle = new Element("property");
		propEle.setAttribute(new Attribute("name", name));
		propEle.setAttribute(new Attribute("column", column));
		if (type != null) {
			propEle.setAttribute(new Attribute("type", type));
		}
		// Length is written even for non-string types: the test mapping shows length 255 on int
		// properties.
		propEle.setAttribute(new Attribute("length", length));
		if (unique) {
			propEle.setAttribute(new Attribute("unique", "true"));
		}
		if (notnull) {
			propEle.setAttribute(new Attribute("not-null", "true"));
		}
		if (index != null) {
			propEle.setAttribute(new Attribute("index", index));
		}
		return propEle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setNotnull(boolean notnull) {
		this.notnull = notnull;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
