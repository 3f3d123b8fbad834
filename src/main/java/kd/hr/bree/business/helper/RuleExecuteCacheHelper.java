/*
 * Loads a scene's policies, together with the organizations each policy applies to, and keeps them
 * in a process-wide map keyed by scene number. The first request for a scene runs two queries,
 * policies first and then their organization rows, and builds one PolicyCache per policy. Later
 * requests return the same set without touching the database, and nothing here removes or
 * refreshes an entry.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.common.model.PolicyCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则执行缓存：场景的策略
 */
public class RuleExecuteCacheHelper {

    /**
     * Shared by all threads; callers receive the cached set itself, so changing it changes what
     * every later caller sees.
     */
    private static final Map<String, Set<PolicyCache>> SCENE_POLICY_CACHE = Maps.newConcurrentMap();

    /**
     * @param sceneNumber 场景编码
     * @return 场景下的策略, 按场景缓存
     */
    public static Set<PolicyCache> getPolicyBySceneNumFromCache(String sceneNumber) {
        // The query runs only when the key is absent, and an empty result is cached too, so a
        // scene with no policies is not queried again here; a null scene number throws, because
        // the concurrent map rejects null keys.
        return SCENE_POLICY_CACHE.computeIfAbsent(sceneNumber, RuleExecuteCacheHelper::queryPolicyByScene);
    }

    private static Set<PolicyCache> queryPolicyByScene(String sceneNumber) {
        DynamicObject[] policyRows = new HRBaseServiceHelper("bree_policy").query("id,enableroster,rostercondition",
                new QFilter[]{new QFilter("scenenumber", "=", sceneNumber)});
        List<Object> policyIds = Arrays.stream(policyRows).map(DynamicObject::getPkValue).collect(Collectors.toList());
        DynamicObject[] buRows = new HRBaseServiceHelper("bree_policybu").query("policy,bunumber,containsub",
                new QFilter[]{new QFilter("policy", "in", policyIds)});
        Set<PolicyCache> policies = Sets.newHashSetWithExpectedSize(policyRows.length);
        for (DynamicObject policyRow : policyRows) {
            PolicyCache policy = new PolicyCache();
            policy.setPolicyId(((Number) policyRow.getPkValue()).longValue());
            // Boolean.TRUE.equals turns a null or non-Boolean flag into false.
            policy.setEnableRoster(Boolean.TRUE.equals(policyRow.get("enableroster")));
            policy.setRosterCondition(policyRow.getString("rostercondition"));
            Map<String, Boolean> buMap = Maps.newHashMap();
            for (DynamicObject buRow : buRows) {
                // Organization rows are matched to their policy by comparing IDs as strings, and
                // all organization rows are scanned for each policy; if a policy lists the same
                // organization number twice, the later row's include-subordinates flag wins.
                if (policyRow.getString("id").equals(buRow.getString("policy"))) {
                    buMap.put(buRow.getString("bunumber"), Boolean.TRUE.equals(buRow.get("containsub")));
                }
            }
            policy.setBuMap(buMap);
            policies.add(policy);
        }
        return policies;
    }
}
