/*
 * Holds one roster condition item: the parameter it tests and the roster it refers to, both kept
 * as plain strings behind getters and setters.
 */
package kd.hr.bree.business.model;

/**
 * 名册条件项：参数 -> 名册ID
 */
public class RosterInfo {

    private String param;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
