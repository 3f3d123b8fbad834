/*
 * Carries a policy's roster condition: the mode that combines the items, and the list of roster
 * items, each pairing a parameter with a roster.
 */
package kd.hr.bree.business.model;

import java.util.List;

/**
 * 策略名册条件, 由 rosterCondition JSON 解析
 */
public class RuleRosterConditionInfo {

    /**
     * 0: 全部满足, 其他: 任一满足
     */
    private String conditionExpressType;
    /**
     * Nothing here gives this a default, so it stays null until it is set.
     */
    private List<RosterInfo> rosterList;

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<RosterInfo> getRosterList() {
        return rosterList;
    }

    public void setRosterList(List<RosterInfo> rosterList) {
        this.rosterList = rosterList;
    }
}
