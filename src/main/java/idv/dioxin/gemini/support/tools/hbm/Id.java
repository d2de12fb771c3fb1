/*
 * Renders an id element in place of a property: name, column and type attributes, a length only
 * when the type is "string", and a generator child whose class is the generator value.
 */
package idv.dioxin.gemini.support.tools.hbm;

import org.jdom.Attribute;
import org.jdom.Element;

class Id extends Property {
	private String generator; // 生成类型。
	@Override
	public Element toXmlElement() {
		Element idEle = new Element("id");
		idEle.setAttribute(new Attribute("name", name));
		idEle.setAttribute(new Attribute("column", column));
		idEle.setAttribute(new Attribute("type", type));
		if(type.equals("string")) {
			idEle.setAttribute(new Attribute("length", length));
		}
		Element generatorEle = new Element("generator");
		generatorEle.setAttribute(new Attribute("class", generator));
		idEle.addContent(generatorEle);
		return idEle;
	}
	public String getGenerator() {
		return generator;
	}
	public void setGenerator(String generator) {
		this.generator = generator;
	}
}
