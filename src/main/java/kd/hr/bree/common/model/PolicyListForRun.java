/*
 * Gathers the state of one rule run or batch: the scene's policies, the policies asked for, those
 * left after organization and roster filtering, the parent organizations used for that filtering,
 * and the condition and function targets. It holds no logic, and every field starts null or false
 * until set.
 */
package kd.hr.bree.common.model;

import java.util.Map;
import java.util.Set;

/**
 * 一次执行(或一批执行)的策略与指标
 */
public class PolicyListForRun {

    /**
     * 场景下全部策略, null 表示尚未加载
     */
    private Set<PolicyCache> scenePolicyList;
    /**
     * 指定执行的策略
     */
    private Set<PolicyCache> policyCacheList;
    /**
     * 组织与名册过滤后执行的策略
     */
    private Set<PolicyCache> policyRunDrlList;
    /**
     * 当前组织的上级组织编码
     */
    private Set<String> parentBUNumbers;
    /**
     * 组织编码 -> 上级组织编码, 仅不同组织的批量调用使用
     */
    private Map<String, Set<String>> parentBuMap;
    private boolean containDiff;
    private boolean hasEnableRoster;
    /**
     * These sets suit TargetServiceHelper.queryTargetByPolicyIds, which fills them in place, so
     * they must be created before that call.
     */
    private Set<TargetCache> conditionTargetCol;
    private Set<TargetCache> functionTargetCol;

    /**
     * Callers must tell null, meaning the policies are not yet loaded, apart from an empty set,
     * meaning the scene has no policies.
     */
    public Set<PolicyCache> getScenePolicyList() {
        return scenePolicyList;
    }

    public void setScenePolicyList(Set<PolicyCache> scenePolicyList) {
        this.scenePolicyList = scenePolicyList;
    }

    public Set<PolicyCache> getPolicyCacheList() {
        return policyCacheList;
    }

    public void setPolicyCacheList(Set<PolicyCache> policyCacheList) {
        this.policyCacheList = policyCacheList;
    }

    public Set<PolicyCache> getPolicyRunDrlList() {
        return policyRunDrlList;
    }

    public void setPolicyRunDrlList(Set<PolicyCache> policyRunDrlList) {
        this.policyRunDrlList = policyRunDrlList;
    }

    public Set<String> getParentBUNumbers() {
        return parentBUNumbers;
    }

    public void setParentBUNumbers(Set<String> parentBUNumbers) {
        this.parentBUNumbers = parentBUNumbers;
    }

    public Map<String, Set<String>> getParentBuMap() {
        return parentBuMap;
    }

    public void setParentBuMap(Map<String, Set<String>> parentBuMap) {
        this.parentBuMap = parentBuMap;
    }

    public boolean isContainDiff() {
        return containDiff;
    }

    public void setContainDiff(boolean containDiff) {
        this.containDiff = containDiff;
    }

    public boolean isHasEnableRoster() {
        return hasEnableRoster;
    }

    public void setHasEnableRoster(boolean hasEnableRoster) {
        this.hasEnableRoster = hasEnableRoster;
    }

    public Set<TargetCache> getConditionTargetCol() {
        return conditionTargetCol;
    }

    public void setConditionTargetCol(Set<TargetCache> conditionTargetCol) {
        this.conditionTargetCol = conditionTargetCol;
    }

    public Set<TargetCache> getFunctionTargetCol() {
        return functionTargetCol;
    }

    public void setFunctionTargetCol(Set<TargetCache> functionTargetCol) {
        this.functionTargetCol = functionTargetCol;
    }
}
