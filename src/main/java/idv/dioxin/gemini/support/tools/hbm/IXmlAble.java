package idv.dioxin.gemini.support.tools.hbm;

import org.jdom.Element;

/**
 * 这个接口允许把对象生成xml的Element
 */
public interface IXmlAble {

    /**
     * @return 返回xml对象
     */
    public Element toXmlElement();

}
