/*
 * Tells the query path whether a report query came from code or from the report form.
 */
package kd.bplat.scmc.report.common;

/**
 * @title 报表查询类型
 */
public enum QueryType {
    /**
     * 代码调用，不受用户并发查询数限制
     */
    CODE_API("0"),
    /**
     * 报表界面查询
     */
    REPORT_FORM("1");

    private final String type;

    QueryType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
