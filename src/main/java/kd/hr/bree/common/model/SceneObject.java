/*
 * Holds everything one scene execution carries: request identity, input parameters, organization
 * long numbers, the policies and target rules still to match, and the results. Rules write back
 * through putPolicyResult, addMatchRoster and the target result map. RuleServiceHelper then reads
 * policyResultMap to build the response JSON. Collections start empty rather than null, so rule
 * actions can add to them directly, but the setters store whatever they are given.
 */
package kd.hr.bree.common.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 场景执行对象：插入规则会话的唯一事实, 规则结果也记录于此
 */
public class SceneObject {

    private String bizApp;
    private String sceneNumber;
    private String buNumber;
    private String subTrace;
    /**
     * 当前执行的规则类型：targetRule 条件指标规则, rule 策略规则
     */
    private String ruleType;
    private boolean batchCall;
    /**
     * Setters store the given reference directly, so passing an immutable list makes later adds
     * through the getter throw.
     */
    private List<Long> executePolicyIds = Lists.newArrayList();
    private Map<String, Object> inputParams = Maps.newHashMap();
    /**
     * 行政组织ID -> 结构长编码
     */
    private Map<Long, String> adminOrgLongNumbers = Maps.newHashMap();
    /**
     * There is no setter, so this set changes only through its getter.
     */
    private Set<String> hisEntityBOSet = Sets.newHashSet();
    private List<Long> toMatchPolicy = Lists.newArrayList();
    private List<Long> toMatchTargetRule = Lists.newArrayList();
    /**
     * Policies that passed the roster check; since PolicyCache does not override equals, adding
     * the same object twice keeps one entry, but two separate objects for one policy are both
     * kept.
     */
    private Set<PolicyCache> matchRoster = Sets.newHashSet();
    /**
     * 指标编码 -> 指标值
     */
    private Map<String, Object> targetResult = Maps.newHashMap();
    /**
     * 策略ID -> 规则记录的结果(结果名 -> 值)
     */
    private Map<Long, Map<String, Object>> policyResultMap = Maps.newHashMap();

    /**
     * 规则结果记录：供规则动作调用
     */
    public void putPolicyResult(Long policyId, String name, Object value) {
        // The first result for a policy creates a LinkedHashMap, so results keep the order rules
        // recorded them; the same name again overwrites its value, so bonus 100 then bonus 200 for
        // policy 1 leaves {bonus=200}.
        policyResultMap.computeIfAbsent(policyId, id -> Maps.newLinkedHashMap()).put(name, value);
    }

    public Map<Long, Map<String, Object>> getPolicyResultMap() {
        return policyResultMap;
    }

    public void addMatchRoster(PolicyCache policy) {
        matchRoster.add(policy);
    }

    public Set<PolicyCache> getMatchRoster() {
        return matchRoster;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public String getSubTrace() {
        return subTrace;
    }

    public void setSubTrace(String subTrace) {
        this.subTrace = subTrace;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public boolean isBatchCall() {
        return batchCall;
    }

    public void setBatchCall(boolean batchCall) {
        this.batchCall = batchCall;
    }

    public List<Long> getExecutePolicyIds() {
        return executePolicyIds;
    }

    public void setExecutePolicyIds(List<Long> executePolicyIds) {
        this.executePolicyIds = executePolicyIds;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

    public Map<Long, String> getAdminOrgLongNumbers() {
        return adminOrgLongNumbers;
    }

    public void setAdminOrgLongNumbers(Map<Long, String> adminOrgLongNumbers) {
        this.adminOrgLongNumbers = adminOrgLongNumbers;
    }

    public Set<String> getHisEntityBOSet() {
        return hisEntityBOSet;
    }

    public List<Long> getToMatchPolicy() {
        return toMatchPolicy;
    }

    public void setToMatchPolicy(List<Long> toMatchPolicy) {
        this.toMatchPolicy = toMatchPolicy;
    }

    public List<Long> getToMatchTargetRule() {
        return toMatchTargetRule;
    }

    public void setToMatchTargetRule(List<Long> toMatchTargetRule) {
        this.toMatchTargetRule = toMatchTargetRule;
    }

    /**
     * There is no setter, so this one map lasts for the object's life and is filled in place.
     */
    public Map<String, Object> getTargetResult() {
        return targetResult;
    }
}
