/*
 * Turns the results a rule run recorded on a scene object into a JSON array with one entry per
 * executed policy, ordered by policy ID.
 */
package kd.hr.bree.business.helper;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.bree.common.model.PolicyCache;
import kd.hr.bree.common.model.SceneObject;

/**
 * 规则服务：执行结果
 */
public class RuleServiceHelper {

    /**
     * @param sceneObject 已执行规则的场景对象
     * @param policies 执行的策略
     * @return 每个执行策略的规则结果JSON, 如 [{"policyId":1,"results":{"bonus":100}}]
     */
    public static String getSceneResultJson(SceneObject sceneObject, Set<PolicyCache> policies) {
        List<Map<String, Object>> policyResults = Lists.newArrayListWithCapacity(policies.size());
        // Sorting by policy ID keeps the output order stable whatever the set's iteration order; a
        // null policy ID makes the comparator throw.
        policies.stream().sorted(Comparator.comparing(PolicyCache::getPolicyId)).forEach(policy -> {
            Map<String, Object> policyResult = Maps.newLinkedHashMap();
            policyResult.put("policyId", policy.getPolicyId());
            // A policy that recorded nothing still appears, with an empty results object: policies
            // 1 and 2 with only 1 recorded give [{"policyId":1,...},{"policyId":2,"results":{}}].
            policyResult.put("results", sceneObject.getPolicyResultMap().getOrDefault(policy.getPolicyId(), Collections.emptyMap()));
            policyResults.add(policyResult);
        });
        return JSON.toJSONString(policyResults);
    }
}
