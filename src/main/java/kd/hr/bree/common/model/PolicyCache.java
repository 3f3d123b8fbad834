/*
 * Holds one scene policy as RuleExecuteCacheHelper builds it: its ID, the organizations it applies
 * to with an include-subordinates flag each, whether roster checking is on, and the roster
 * condition JSON.
 */
package kd.hr.bree.common.model;

import java.util.Map;

/**
 * 策略缓存
 */
public class PolicyCache {

    private Long policyId;
    /**
     * 适用组织编码 -> 是否包含下级
     */
    private Map<String, Boolean> buMap;
    private Boolean enableRoster;
    /**
     * 名册条件JSON
     */
    private String rosterCondition;

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Map<String, Boolean> getBuMap() {
        return buMap;
    }

    public void setBuMap(Map<String, Boolean> buMap) {
        this.buMap = buMap;
    }

    public Boolean getEnableRoster() {
        return enableRoster;
    }

    public void setEnableRoster(Boolean enableRoster) {
        this.enableRoster = enableRoster;
    }

    public String getRosterCondition() {
        return rosterCondition;
    }

    public void setRosterCondition(String rosterCondition) {
        this.rosterCondition = rosterCondition;
    }

    /**
     * equals and hashCode are not overridden, so sets of policies compare by identity; this string
     * leaves out the roster condition text.
     */
    @Override
    public String toString() {
        return "PolicyCache{" + policyId + ", buMap=" + buMap + ", enableRoster=" + enableRoster + "}";
    }
}
