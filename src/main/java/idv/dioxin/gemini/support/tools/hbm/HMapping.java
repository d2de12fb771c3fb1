/*
 * Builds a hibernate-mapping element carrying the package, holding one class element with name and
 * table, plus the XML of each added property in the order it was added.
 */
package idv.dioxin.gemini.support.tools.hbm;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

class HMapping implements IXmlAble {
  // 用于输出hbm.xml文件
  protected String packageName;
  protected String className;
  protected String table;

  @Override
  public Element toXmlElement() {
    Element mappingEle = new Element("hibernate-mapping");
    mappingEle.setAttribute(new Attribute("package", packageName));
    Element classEle = new Element("class");
    classEle.setAttribute(new Attribute("name", className));
    classEle.setAttribute(new Attribute("table", table));

    // Children appear in insertion order, which getMapping makes ascending @Column index order.
    for (IXmlAble xmlable : list) {
      classEle.addContent(xmlable.toXmlElement());
    }

    mappingEle.addContent(classEle);
    return mappingEle;
  }

  /**
   * Holds the class element's children and is filled only through addProperty.
   */
  private List<IXmlAble> list = new ArrayList<IXmlAble>();

  public void addProperty(IXmlAble e) {
    // Null arguments are ignored, so the loop in toXmlElement never meets a null entry.
    if (e != null)
      list.add(e);
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }
}
