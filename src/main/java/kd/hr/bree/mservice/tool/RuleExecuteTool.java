/*
 * Runs one rule-engine request from start to finish and turns the outcome into a response map. The
 * request is checked and copied into a SceneObject, and the scene's policies are chosen by
 * business unit ancestry and roster membership. Condition and function targets are then loaded,
 * function targets are evaluated, and a Drools session is fired in a target pass and then a rule
 * pass before the policy results are built. The batch entry point shares one PolicyListForRun
 * across requests, so policy and target lookups from the first request are reused unless
 * containDiff forces a rebuild per request. Each stage is timed by recordCostTime, and exceptions
 * raised after preprocessing become response codes.
 */
package kd.hr.bree.mservice.tool;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.business.helper.PolicyServiceHelper;
import kd.hr.bree.business.helper.RosterHelper;
import kd.hr.bree.business.helper.RuleExecuteCacheHelper;
import kd.hr.bree.business.helper.RuleServiceHelper;
import kd.hr.bree.business.helper.TargetServiceHelper;
import kd.hr.bree.business.model.RosterInfo;
import kd.hr.bree.business.model.RuleRosterConditionInfo;
import kd.hr.bree.business.rule.FunctionTargetExecutor;
import kd.hr.bree.business.rule.RulesExecutorNoMaven;
import kd.hr.bree.business.tool.ResultErrorTool;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.common.model.PolicyCache;
import kd.hr.bree.common.model.PolicyListForRun;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.bree.common.model.TargetCache;
import kd.hr.bree.common.tool.LogUtil;
import kd.hr.bree.common.tool.RuleNamesTool;
import kd.hr.bree.common.tool.SceneOrgUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.drools.mvel.ConstraintEvaluationException;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;

public class RuleExecuteTool {

    private static final Log logger = LogFactory.getLog(RuleExecuteTool.class);
    /**
     * Supplies only the three-digit random suffix of each call's subTrace.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Single-request entry point. Preprocessing runs before, and outside, the error handling of
     * the private overload. A null sceneObject is replaced by a new one, and a fresh
     * PolicyListForRun means nothing is reused from earlier calls.
     */
    public static Map<String, Object> callRuleEngine(Map<String, Object> requestMap, SceneObject sceneObject) {
        Set<String> sceneRepEntities = PreProcessTool.preProcessParams(requestMap);
        if (sceneObject == null) {
            sceneObject = new SceneObject();
        }
        sceneObject.getHisEntityBOSet().addAll(sceneRepEntities);
        return callRuleEngine(requestMap, sceneObject, new PolicyListForRun());
    }

    /**
     * 批量调用规则引擎
     */
    public static List<Map<String, Object>> callRuleEngineForBatch(List<Map<String, Object>> requestMapList, boolean containDiff) {
        // Collects every request's inputParams so admin-org long numbers can be resolved once for
        // the whole batch instead of once per request.
        List<Map<String, Object>> inputParamsMapList = Lists.newArrayListWithCapacity(requestMapList.size());
        for (Map<String, Object> requestMap : requestMapList) {
            inputParamsMapList.add((Map<String, Object>)requestMap.get("inputParams"));
        }
        SceneOrgUtil orgUtil = new SceneOrgUtil();
        Map<Long, String> structLongNumbers = orgUtil.collectAdminOrgLongStructNumsForBatch(inputParamsMapList);
        Set<String> sceneRepEntities = PreProcessTool.preProcessParamsBatch(requestMapList);
        List<Map<String, Object>> responseList = Lists.newArrayListWithCapacity(requestMapList.size());
        // One PolicyListForRun is shared by every request in the batch. The first request fills
        // its scene policy list, and each later request goes through filterPolicyForBatch and
        // reuses the cached policies and targets.
        PolicyListForRun policyListForRun = new PolicyListForRun();
        policyListForRun.setContainDiff(containDiff);
        for (Map<String, Object> requestMap : requestMapList) {
            // Each request gets its own SceneObject so that matched rosters, target results and
            // rule types do not carry over between requests, while the org numbers and entity set
            // are shared.
            SceneObject sceneObject = new SceneObject();
            sceneObject.setBatchCall(true);
            sceneObject.setAdminOrgLongNumbers(structLongNumbers);
            sceneObject.getHisEntityBOSet().addAll(sceneRepEntities);
            responseList.add(callRuleEngine(requestMap, sceneObject, policyListForRun));
        }
        return responseList;
    }

    private static Map<String, Object> callRuleEngine(Map<String, Object> requestMap, SceneObject sceneObject, PolicyListForRun policyListForRun) {
        long startTime = System.currentTimeMillis();
        // subTrace is the start millis followed by a zero-padded random number from 0 to 999, so a
        // start of 1234 with a random 7 gives "1234007", which tags every log line of this call.
        String subTrace = startTime + String.format("%03d", secureRandom.nextInt(1000));
        sceneObject.setSubTrace(subTrace);
        Map<String, Object> responseMap = Maps.newHashMapWithExpectedSize(16);
        try {
            doParam(requestMap, sceneObject);
            if (policyListForRun == null) {
                policyListForRun = new PolicyListForRun();
            }
            // Order matters: policy selection fills toMatchPolicy and matchRoster, which getTarget
            // reads to query targets, and function targets are evaluated before the session so
            // their results already sit on the SceneObject when rules fire.
            getPolicyAndSetMatch(policyListForRun, sceneObject);
            getTarget(policyListForRun, sceneObject);
            execFuncTarget(sceneObject, policyListForRun.getFunctionTargetCol());
            String simpleKey = RuleNamesTool.getSimpleKey(sceneObject.getBizApp(), sceneObject.getSceneNumber());
            // The session is looked up by the key built from bizApp and sceneNumber, so these must
            // already have been set by doParam.
            KieSession kieSession = RulesExecutorNoMaven.getKieSession(simpleKey);
            try {
                // The SceneObject is the only fact inserted; its handle is kept so the rule pass
                // can update the same fact after the target pass.
                FactHandle factHandle = kieSession.insert(sceneObject);
                execCondTarget(kieSession, sceneObject);
                execRule(kieSession, factHandle, sceneObject);
            } finally {
                // A pass that throws never reaches execRule's dispose, so the session is released here.
                kieSession.dispose();
            }
            // Reached only when every stage succeeded, so policyResults appears only in successful
            // responses.
            doResultLog(sceneObject, policyListForRun.getPolicyRunDrlList(), responseMap);
            responseMap.put("responseCode", ResultEnum.SUCCESS.getCode());
            responseMap.put("responseDesc", ResultEnum.SUCCESS.getDesc());
        } catch (KDBizException kde) {
            // Business errors, such as missing parameters, an unknown BU or a scene with no
            // policies, report their own error code and message and are not logged at error level
            // here.
            String code = kde.getErrorCode().getCode();
            String message = kde.getErrorCode().getMessage();
            responseMap.put("responseCode", code);
            responseMap.put("responseDesc", "KDBizException");
            responseMap.put("errorMsg", message);
        } catch (ConstraintEvaluationException exception) {
            logger.error(String.format(Locale.ROOT, "rule_execute_Exception in subTrace: %s ", subTrace), exception);
            // Condition errors are usually wrapped; the deepest cause found, up to four levels
            // down, is appended to the error message so the response shows the underlying failure.
            Throwable cause = getRealReason(exception);
            responseMap.put("responseCode", ResultEnum.EXE_CONDITION_ERROR.getCode());
            responseMap.put("responseDesc", ResultEnum.EXE_CONDITION_ERROR.getDesc());
            responseMap.put("errorMsg", ResultEnum.EXE_CONDITION_ERROR.getErrMsg() + cause.toString());
        } catch (Exception exception) {
            logger.error(String.format(Locale.ROOT, "rule_execute_Exception in subTrace: %s ", subTrace), exception);
            responseMap.put("responseCode", ResultEnum.EXCEPTION.getCode());
            responseMap.put("responseDesc", ResultEnum.EXCEPTION.getDesc());
            responseMap.put("errorMsg", exception.toString());
        }
        long endTime = System.currentTimeMillis();
        // Everything from here runs for successful and failed calls alike; serialNumber is echoed
        // only when it is non-empty, while sceneNumber is always echoed, even when null.
        String serialNumber = (String) requestMap.get("serialNumber");
        if (HRStringUtils.isNotEmpty(serialNumber)) {
            responseMap.put("serialNumber", serialNumber);
        }
        responseMap.put("sceneNumber", requestMap.get("sceneNumber"));
        responseMap.put("executeStartTime", HRDateTimeUtils.format(new Date(startTime)));
        // executeCostTime is in milliseconds and covers the whole pipeline, including the error
        // handling.
        responseMap.put("executeCostTime", endTime - startTime);
        logger.info("=== 8_end_call_engine, rule_execute_totalCost: {}; sceneNumber: {}, subTrace: {} , responseMap: {} ",
                (endTime - startTime), requestMap.get("sceneNumber"), subTrace, JSON.toJSON(responseMap));
        return responseMap;
    }

    /**
     * Follows getCause at most four times and returns the last non-null throwable. For example, A
     * caused by B caused by C yields C, while a chain deeper than five yields the fourth cause and
     * not the root.
     */
    private static Throwable getRealReason(Exception exception) {
        Throwable causeFirst = exception.getCause();
        if (causeFirst == null) {
            return exception;
        }

        Throwable causeSec = causeFirst.getCause();
        if (causeSec == null) {
            return causeFirst;
        }

        Throwable causeThird = causeSec.getCause();
        if (causeThird == null) {
            return causeSec;
        }

        Throwable causeFourth = causeThird.getCause();
        if (causeFourth == null) {
            return causeThird;
        }
        return causeFourth;
    }

    @SuppressWarnings("unchecked")
    private static void validParamAndGenerateSceneObj(Map<String, Object> requestMap, SceneObject sceneObject) {
        String bizApp = (String) requestMap.get("bizApp");
        String sceneNumber = (String) requestMap.get("sceneNumber");
        String buNumber = (String) requestMap.get("buNumber");
        if (HRStringUtils.isEmpty(bizApp)
                || HRStringUtils.isEmpty(sceneNumber)
                || HRStringUtils.isEmpty(buNumber)
        ) {
            logger.warn("参数 bizApp, sceneNumber, buNumber 均为必须输入的参数。");
            throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_PARAMS_EMPTY);
        }
        List<Long> exePolicyIds = (List<Long>) requestMap.getOrDefault("executePolicyIds", Lists.newArrayListWithExpectedSize(16));

        sceneObject.setBizApp(bizApp);
        sceneObject.setSceneNumber(sceneNumber);
        sceneObject.setBuNumber(buNumber);
        sceneObject.setExecutePolicyIds(exePolicyIds);
    }

    @SuppressWarnings("unchecked")
    private static void doParam(Map<String, Object> requestMap, SceneObject sceneObject) {
        recordCostTime(() -> {
            // A request without inputParams gets an empty map, so later steps can read params
            // without null checks.
            Map<String, Object> paramsMapFromRequest = (Map) requestMap.getOrDefault("inputParams", new HashMap<>());
            // Validation runs inside the timed supplier, so when it throws, the exception passes
            // through recordCostTime and no cost line is logged for this step.
            validParamAndGenerateSceneObj(requestMap, sceneObject);
            sceneObject.setInputParams(paramsMapFromRequest);
            logger.info("======= requestInputParams:{} ,subTrace: {} ", LogUtil.filterPrivacyProp(requestMap),
                    sceneObject.getSubTrace());
            return null;
        }, "1_doParamCost", sceneObject);
    }

    /**
     * Full lookup path used when no scene policies are cached yet: it loads the scene's policies,
     * resolves parent BUs and any requested policy subset, and then filters by BU and roster.
     */
    private static PolicyListForRun getPolicy(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        return recordCostTime(() -> {
            getPolicyByScene(policyListForRun, sceneObject);
            buildPolicyForRun(policyListForRun, sceneObject);
            filterPolicyByBuAndRoster(policyListForRun, sceneObject);
            return policyListForRun;
        }, "2_getPolicyCost", sceneObject);
    }

    private static void getPolicyAndSetMatch(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // A null scene policy list means this PolicyListForRun has not served a request yet; later
        // batch requests take the cheaper reuse path.
        if (policyListForRun.getScenePolicyList() == null) {
            getPolicy(policyListForRun, sceneObject);
        } else {
            filterPolicyForBatch(policyListForRun, sceneObject);
        }
        // toMatchPolicy holds only the policies in the run list; policies diverted to matchRoster
        // are not included here.
        List<Long> policyIdList = policyListForRun.getPolicyRunDrlList().stream()
                .map(PolicyCache::getPolicyId).collect(Collectors.toList());
        sceneObject.setToMatchPolicy(policyIdList);
    }

    /**
     * Reuse path for batch requests after the first. Without containDiff and without any
     * roster-enabled policy, the run list from the earlier request is kept unchanged, because
     * neither the BU nor any per-request roster check can change it.
     */
    private static PolicyListForRun filterPolicyForBatch(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        // 包含不同组织的批量调用时，按当前请求重新构建执行策略
        if (policyListForRun.isContainDiff()) {
            buildPolicyForRun(policyListForRun, sceneObject);
        }
        Set<PolicyCache> policyCacheList = policyListForRun.getPolicyCacheList();
        if (!policyCacheList.isEmpty()) {
            // Roster membership depends on each request's inputParams, so once any matched policy
            // has a roster enabled every later request must be filtered again.
            if (policyListForRun.isContainDiff() || policyListForRun.isHasEnableRoster()) {
                filterPolicyByBuAndRoster(policyListForRun, sceneObject);
            }
        } else {
            // No policy is selected for this request, so none of the previous request's runs.
            policyListForRun.setPolicyRunDrlList(Sets.newHashSetWithExpectedSize(16));
        }
        return policyListForRun;
    }

    private static void getPolicyByScene(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        // Policies come from the cache by scene number; an empty set aborts the call with
        // EXE_POLICY_EMPTY.
        Set<PolicyCache> policyCaches = RuleExecuteCacheHelper.getPolicyBySceneNumFromCache(sceneObject.getSceneNumber());
        if (policyCaches.isEmpty()) {
            logger.warn("场景 {} 下无可用策略，请新建策略后执行。", sceneObject.getSceneNumber());
            throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_POLICY_EMPTY);
        }
        if (policyListForRun == null) {
            policyListForRun = new PolicyListForRun();
        }
        policyListForRun.setScenePolicyList(policyCaches);
        logger.info("======= getPolicyByScene subTrace: {} , cost: {} =======", sceneObject.getSubTrace(),
                System.currentTimeMillis() - start);
    }

    /**
     * Derives the parent BUs of the request BU by splitting its long number on "!" and removing
     * the BU itself, so "A!B!C" for BU "C" gives {A, B}. An unknown or non-HR-view BU aborts with
     * EXE_BU_ERROR.
     */
    private static void buildPolicyForRun(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        String paramBu = sceneObject.getBuNumber();
        Set<String> parentNumbers = null;
        // Only with containDiff are parent sets cached per BU number, because requests in such a
        // batch may carry different BUs; otherwise the query runs each time this method is called.
        if (policyListForRun.isContainDiff()) {
            if (policyListForRun.getParentBuMap() == null) {
                policyListForRun.setParentBuMap(new HashMap<>(16));
            }
            parentNumbers = policyListForRun.getParentBuMap().get(paramBu);
        }
        if (parentNumbers == null) {
            PolicyServiceHelper helper = new PolicyServiceHelper();
            DynamicObject buDy = helper.queryBuLongNumberByBuNumber(paramBu);
            if (buDy == null) {
                logger.warn("编码为 {} 的组织不存在或不是HR视图组织，请检查入参。", paramBu);
                throw ResultErrorTool.buildKDBizException(ResultEnum.EXE_BU_ERROR);
            }
            String longNumber = buDy.getString("longnumber");
            String[] parentNumberArr = longNumber.split("!");
            parentNumbers = Sets.newHashSetWithExpectedSize(parentNumberArr.length);
            parentNumbers.addAll(Arrays.asList(parentNumberArr));
            parentNumbers.remove(paramBu);
        }
        // Set on every call because filterPolicyByBuAndRoster reads the parent set of the current
        // request's BU.
        policyListForRun.setParentBUNumbers(parentNumbers);
        if (policyListForRun.isContainDiff()) {
            policyListForRun.getParentBuMap().put(paramBu, parentNumbers);
        }

        // 指定执行其中几个策略
        List<Long> exePolicyIds = sceneObject.getExecutePolicyIds();
        // With no requested ids every scene policy is a candidate; otherwise only the intersection
        // is kept and unknown ids are ignored, so scene policies {1, 2, 3} with ids [2, 5] leave
        // {2}.
        if (exePolicyIds.isEmpty()) {
            policyListForRun.setPolicyCacheList(policyListForRun.getScenePolicyList());
        } else {
            Set<PolicyCache> policyExeCaches = policyListForRun.getScenePolicyList().stream()
                    .filter(policyCache -> exePolicyIds.contains(policyCache.getPolicyId()))
                    .collect(Collectors.toSet());
            policyListForRun.setPolicyCacheList(policyExeCaches);
        }
        logger.info("======= subTrace: {} , run_policy_caches:{}, cost: {} =======", sceneObject.getSubTrace(),
                policyListForRun.getPolicyCacheList().toString(),
                System.currentTimeMillis() - start);
    }

    /**
     * Keeps a policy when one of its BU entries names the request BU exactly, or names a parent BU
     * with a true flag; the first matching entry decides. Policies with no matching entry are
     * dropped. A roster-enabled policy whose roster contains the request goes to matchRoster
     * instead of the run list.
     */
    private static PolicyListForRun filterPolicyByBuAndRoster(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        long start = System.currentTimeMillis();
        Set<PolicyCache> policyCaches = policyListForRun.getPolicyCacheList();
        Set<PolicyCache> result = Sets.newHashSetWithExpectedSize(16);
        Iterator<PolicyCache> it = policyCaches.iterator();
        while (it.hasNext()) {
            PolicyCache policy = it.next();
            Map<String, Boolean> policyBuMap = policy.getBuMap();
            Iterator<Entry<String, Boolean>> buIter = policyBuMap.entrySet().iterator();
            while (buIter.hasNext()) {
                Entry<String, Boolean> buEntry = buIter.next();
                boolean isParentBu = buEntry.getValue()
                        && policyListForRun.getParentBUNumbers().contains(buEntry.getKey());
                if (HRStringUtils.equals(buEntry.getKey(), sceneObject.getBuNumber())
                        || isParentBu) {
                    boolean enableRoster = policy.getEnableRoster();
                    if (enableRoster
                            && isInPolicyRosterForFilterPolicy(policy, sceneObject.getInputParams())) {
                        sceneObject.addMatchRoster(policy);
                    } else {
                        result.add(policy);
                    }
                    // This flag is sticky: once any matched policy has a roster enabled it stays
                    // true, which makes every later batch request filter again.
                    policyListForRun.setHasEnableRoster(enableRoster || policyListForRun.isHasEnableRoster());
                    break;
                }
            }
        }
        // The run list is replaced, not merged, so nothing from a previous request survives this
        // call.
        policyListForRun.setPolicyRunDrlList(result);
        logger.info("=======policy_roster:{}, run_policy_List: {} , cost: {} =======", sceneObject.getMatchRoster(), result,
                System.currentTimeMillis() - start);
        return policyListForRun;
    }

    /**
     * 判断输入参数是否在策略人员名册范围内
     */
    @SuppressWarnings({"unchecked"})
    private static boolean isInPolicyRosterForFilterPolicy(PolicyCache policy, Map<String, Object> params) {
        if (HRStringUtils.isEmpty(policy.getRosterCondition())) {
            return false;
        }
        RuleRosterConditionInfo info = SerializationUtils.fromJsonString(policy.getRosterCondition(), RuleRosterConditionInfo.class);
        if (info.getRosterList() == null || info.getRosterList().isEmpty()) {
            return false;
        }
        Map<String, Object> tempParam = formatParamsForFilterPolicy(params);
        // Each roster's value is parsed as a numeric roster id; a non-numeric value throws
        // NumberFormatException, which reaches the generic exception branch of callRuleEngine.
        List<Long> rosterIds = info.getRosterList().stream().map(rosterInfo -> Long.parseLong(rosterInfo.getValue())).collect(Collectors.toList());
        // Loads the member lists of all rosters in one call, keyed by roster id; a roster with no
        // entry counts as not matching.
        Map<Long, List<String>> rosterIdMap = new RosterHelper().getRosterList(rosterIds);
        if ("0".equals(info.getConditionExpressType())) {
            for (RosterInfo rosterInfo : info.getRosterList()) {
                // In the all-must-match mode, a roster whose param is absent from the flattened
                // input fails the whole check before any member list is consulted.
                if (!tempParam.containsKey(rosterInfo.getParam())) {
                    return false;
                }
            }
            for (RosterInfo rosterInfo : info.getRosterList()) {
                Object value = tempParam.get(rosterInfo.getParam());
                List<String> list = rosterIdMap.get(Long.parseLong(rosterInfo.getValue()));
                if (!(value instanceof List)) {
                    if (list == null || !list.contains(value)) {
                        return false;
                    }
                } else {
                    // A list-valued param matches only if every element is in the roster, so an
                    // empty list trivially matches.
                    if (list == null || !list.containsAll((List) value)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            for (RosterInfo rosterInfo : info.getRosterList()) {
                Object value = tempParam.get(rosterInfo.getParam());
                List<String> list = rosterIdMap.get(Long.parseLong(rosterInfo.getValue()));
                if (!(value instanceof List)) {
                    // In the any-match mode a missing or null param simply skips that roster
                    // instead of failing the check.
                    if (value != null && list != null && list.contains(value)) {
                        return true;
                    }
                } else {
                    if (list != null && list.containsAll((List) value)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 过滤策略用参数预处理：
     * 将 DynamicObjectCollection/DynamicObject 类型的特殊参数拆开，方便直接匹配
     */
    @SuppressWarnings({"unchecked"})
    private static Map<String, Object> formatParamsForFilterPolicy(Map<String, Object> params) {
        // Capacity is ten times the param count because a single object param can expand into many
        // flattened keys.
        Map<String, Object> tempMap = Maps.newHashMapWithExpectedSize(10 * params.size());
        params.keySet().forEach(key -> {
            Object value = params.get(key);
            if (value != null) {
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection colls = (DynamicObjectCollection) value;
                    List<String> ids = colls.stream().map(info -> info.getString("id")).collect(Collectors.toList());
                    // For a collection param the key uses the collection's element type name
                    // followed by ".id", and the value is the list of element ids.
                    tempMap.put(key + "." + colls.getDynamicObjectType().getName() + ".id", ids);
                } else if (value instanceof DynamicObject) {
                    DynamicObject dy = (DynamicObject) value;
                    DynamicPropertyCollection properties = dy.getDataEntityType().getProperties();
                    properties.stream().forEach(property -> {
                        Object fieldValue = dy.get(property.getName());
                        if (fieldValue != null && !(fieldValue instanceof LocaleDynamicObjectCollection)) {
                            if (fieldValue instanceof DynamicObjectCollection) {
                                DynamicObjectCollection fieldDyValues = (DynamicObjectCollection) fieldValue;
                                List<String> ids = fieldDyValues.stream().map(info -> info.getString("id")).collect(Collectors.toList());
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + ".id", ids);
                            } else if (fieldValue instanceof DynamicObject) {
                                DynamicObject fieldDyValue = (DynamicObject) fieldValue;
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + ".id", fieldDyValue.get("id").toString());
                                DataEntityPropertyCollection propertiesThirdLevel = fieldDyValue.getDataEntityType().getProperties();
                                propertiesThirdLevel.forEach(propertyThird -> {
                                    Object thirdFieldValue = fieldDyValue.get(propertyThird.getName());
                                    if (thirdFieldValue != null) {
                                        // At the third level a referenced object contributes only
                                        // its id; nesting goes no deeper than this.
                                        if (thirdFieldValue instanceof DynamicObject) {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName() + ".id";
                                            tempMap.put(keyName, ((DynamicObject) thirdFieldValue).get("id").toString());
                                        } else if (thirdFieldValue instanceof Date) {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName();
                                            tempMap.put(keyName, HRDateTimeUtils.formatDate((Date) thirdFieldValue));
                                        } else {
                                            String keyName = key + "." + dy.getDynamicObjectType().getName() + "." + property.getName() + "." + fieldDyValue.getDynamicObjectType().getName() + "." + propertyThird.getName();
                                            tempMap.put(keyName, thirdFieldValue.toString());
                                        }
                                    }
                                });

                            } else if (fieldValue instanceof Date) {
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName(), HRDateTimeUtils.formatDate((Date) fieldValue));
                            } else {
                                tempMap.put(key + "." + dy.getDynamicObjectType().getName() + "." + property.getName(), fieldValue.toString());
                            }
                        }
                    });
                } else if (value instanceof Date) {
                    tempMap.put(key, HRDateTimeUtils.formatDate((Date) value));
                } else {
                    tempMap.put(key, value.toString());
                }
            }
        });
        return tempMap;
    }

    /**
     * Targets are queried only when not yet loaded or when containDiff is on; otherwise batch
     * requests reuse the targets loaded for the first request. The query covers both run-list
     * policies and roster-matched policies.
     */
    private static void getTarget(PolicyListForRun policyListForRun, SceneObject sceneObject) {
        if (policyListForRun.getConditionTargetCol() == null
                || policyListForRun.getFunctionTargetCol() == null
                || policyListForRun.isContainDiff()
        ) {
            recordCostTime(() -> {
                List<Long> policyIds = sceneObject.getMatchRoster().stream().map(PolicyCache::getPolicyId).collect(Collectors.toList());
                policyIds.addAll(sceneObject.getToMatchPolicy());
                Set<TargetCache> conditionTargetCol = Sets.newHashSetWithExpectedSize(16);
                Set<TargetCache> functionTargetCol = Sets.newHashSetWithExpectedSize(16);
                TargetServiceHelper.queryTargetByPolicyIds(policyIds, conditionTargetCol, functionTargetCol);
                policyListForRun.setConditionTargetCol(conditionTargetCol);
                policyListForRun.setFunctionTargetCol(functionTargetCol);
                return policyListForRun;
            }, "3_getTargetCost", sceneObject);
        }
        // toMatchTargetRule is refreshed on every call from the condition targets, whether they
        // were just queried or reused.
        sceneObject.setToMatchTargetRule(policyListForRun.getConditionTargetCol().stream().map(TargetCache::getTargetId).collect(Collectors.toList()));
    }


    private static void execFuncTarget(SceneObject sceneObject, Set<TargetCache> functionTargetCol) {
        recordCostTime(() -> {
            // Function targets are computed in Java from the input params, and their results are
            // merged into the scene's targetResult before any rule fires.
            Map<String, Object> targetResultMap = FunctionTargetExecutor.executeForScene(sceneObject.getInputParams(), functionTargetCol);
            // Maps of 50 or more results are logged only by size, so large scenes do not flood the
            // log.
            if (targetResultMap.size() < 50) {
                logger.info("=======function_target_results:{}=======", targetResultMap);
            } else {
                logger.info("=======function_target_results:{}=======", targetResultMap.size());
            }

            sceneObject.getTargetResult().putAll(targetResultMap);
            return null;
        }, "4_execFuncTargetCost", sceneObject);
    }

    private static void execCondTarget(KieSession kieSession, SceneObject sceneObject) {
        recordCostTime(() -> {
                    // The target pass fires only when there are condition targets to match;
                    // ruleType "targetRule" is set on the fact before firing.
                    if (!sceneObject.getToMatchTargetRule().isEmpty()) {
                        sceneObject.setRuleType("targetRule");
                        kieSession.fireAllRules();
                    }
                    return null;
                }
                , "5_execCondTargetCost", sceneObject);

    }

    private static void execRule(KieSession kieSession, FactHandle factHandle, SceneObject sceneObject) {
        recordCostTime(() -> {
            sceneObject.setRuleType("rule");
            // The update tells the engine that the fact's ruleType and target results changed
            // after the target pass, so rules are evaluated against the current state before
            // firing.
            kieSession.update(factHandle, sceneObject);
            kieSession.fireAllRules();
            // The fact is deleted and the session disposed once the rule pass finishes.
            kieSession.delete(factHandle);
            kieSession.dispose();
            return null;
        }, "6_execRuleCost", sceneObject);

    }

    private static void doResultLog(SceneObject sceneObject, Set<PolicyCache> policyList, Map<String, Object> responseMap) {
        // Results are built only from the run-list policies; roster-matched policies are passed
        // only through the SceneObject.
        recordCostTime(() -> responseMap.put("policyResults", RuleServiceHelper.getSceneResultJson(sceneObject, policyList)),
                "7_doResultCost", sceneObject);
    }

    /**
     * 记录耗时的
     *
     * @param supplier 执行方法
     * @param field    方法
     * @param <T>      返回值的类型
     * @return 返回执行方法的返回值
     */
    private static <T> T recordCostTime(Supplier<T> supplier, String field, SceneObject sceneObject) {
        long startTime = System.currentTimeMillis();
        T result = supplier.get();
        long costTime = System.currentTimeMillis() - startTime;
        if (!sceneObject.isBatchCall() || costTime > 0) {
            logger.info("rule_execute_cost_{}: {} , subTrace: {} ", field, costTime, sceneObject.getSubTrace());
        }
        return result;
    }
}
