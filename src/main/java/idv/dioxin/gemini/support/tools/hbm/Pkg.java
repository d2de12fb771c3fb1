/*
 * Pairs a module name with its entity classes. hbm files go under the fixed folder "src", while
 * getSourceFolder gives "src_" plus the module, e.g. "src_user".
 */
package idv.dioxin.gemini.support.tools.hbm;

public class Pkg {
    /*
     * pkg 里包含模块名称和该模块的实体类数组。 classes是用户定义的类数组
     */
    private String module;
    private Class[] classes;

    public Pkg(String module, Class[] cls) {
        this.module = module;
        this.classes = cls;
    }

    /*
     * 资源文件保存的基本根目录地址，格式为 src_module
     */
    public String getSourceFolder() {
        return "src_" + module;
    }

    public String getHbmFolder() {
        return "src";
    }

    public String getModule() {
        return module;
    }

    public Class[] getClasses() {
        return classes;
    }

}
