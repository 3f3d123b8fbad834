/*
 * Rewrites base-data references inside the "inputParams" of rule-engine scene requests. Each
 * referenced object is swapped for the value that its container's destination map holds under the
 * old primary key, and the methods return the key sets of the container maps they touched. The
 * cached scene definition for "sceneNumber" decides which parameters take part: below tree level 3
 * a parameter is handled as a whole object, and deeper ones are handled per base-data property
 * listed in the definition. preProcessParams finds the targets and replaces them for one request
 * in a single pass. preProcessParamsBatch finds the targets from the first request only, gathers
 * primary keys from every request into shared containers, then replaces them in a second pass;
 * both paths end in replaceBoIdDyObj.
 */
package kd.hr.bree.mservice.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.business.helper.SceneServiceHelper;
import kd.hr.bree.business.model.SceneDynamicInputProp;

/**
 * 场景请求参数动态对象编号预处理：1. 参数ID替换 2. 可更新数据发现
 */
class PreProcessTool {

    private static final Log LOGGER = LogFactory.getLog(PreProcessTool.class);

    /**
     * Batch variant. Only requestMapList.get(0) is inspected for the scene number and object
     * types, so all requests are treated as sharing that layout, and the list must not be empty or
     * get(0) throws. Returns the union of container-map keys found while building the targets.
     */
    protected static Set<String> preProcessParamsBatch(List<Map<String, Object>> requestMapList) {

        long startTime = System.currentTimeMillis();
        // 1. 对支持ID固化动态对象编号的接口出参进行缓存;
        Set<String> sceneRepEntities = Sets.newHashSetWithExpectedSize(16);
        Map<String, Object> firstRequestMap = requestMapList.get(0);
        Map<String, Object> firstInputParams = (Map<String, Object>)firstRequestMap.get("inputParams");
        Map<String, SceneDynamicInputProp> dbSceneDynInputMap =
            SceneServiceHelper.getSceneDyObjInputParamsFromCache((String)firstRequestMap.get("sceneNumber"));
        // If the first request has no input params, or the scene defines no dynamic-object params,
        // the whole batch is returned untouched with an empty set.
        if (firstInputParams == null || dbSceneDynInputMap.isEmpty()) {
            return sceneRepEntities;
        }
        List<NeedReplaceSceneParam> allNeedReplaceBoIdDyObjList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<String, Object> reqInputParam : firstInputParams.entrySet()) {
            Object paramValue = reqInputParam.getValue();
            SceneDynamicInputProp dbInputEntry = dbSceneDynInputMap.get(reqInputParam.getKey());
            if (paramValue instanceof DynamicObject && dbInputEntry != null) {
                DynamicObject batchParamDyObj = (DynamicObject)paramValue;
                // For example, a level-2 parameter yields one entry over the object itself with a
                // null property name. A level-3 parameter yields one entry per base-data property
                // whose name is in the scene's key set, and each entry carries that property name.
                if (dbInputEntry.getTreeLv() < 3) {
                    NeedReplaceSceneParam repSceneParam =
                        new NeedReplaceSceneParam(reqInputParam.getKey(), batchParamDyObj, null, dbInputEntry.getTreeLv());
                    allNeedReplaceBoIdDyObjList.add(repSceneParam);
                    // Keys from several parameters collapse in the set, so each entity name
                    // appears once.
                    sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
                } else {
                    Set<String> dbFieldSet = dbInputEntry.getDynPropKeySet();
                    for (IDataEntityProperty property : batchParamDyObj.getDataEntityType().getProperties()) {
                        if (property instanceof BasedataProp && dbFieldSet.contains(property.getName())) {
                            DynamicObject propValue = batchParamDyObj.getDynamicObject(property.getName());
                            NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), propValue,
                                property.getName(), dbInputEntry.getTreeLv());
                            allNeedReplaceBoIdDyObjList.add(repSceneParam);
                            sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
                        }
                    }
                }
            }
        }

        // Entries whose container map is empty have nothing to replace, so they are dropped before
        // the per-request loops.
        List<NeedReplaceSceneParam> allNeedReplaceNotEmptyList = Lists.newArrayListWithExpectedSize(16);
        for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
            if (needRepSceneParam.getNeedReplacePropConMaps().size() > 0) {
                allNeedReplaceNotEmptyList.add(needRepSceneParam);
            }
        }
        allNeedReplaceBoIdDyObjList = allNeedReplaceNotEmptyList;

        // 2. 收集所有的替换字段ID值，便于批量查询
        for (Map<String, Object> requestMap : requestMapList) {
            Map<String, Object> reqInputParams = (Map<String, Object>)requestMap.get("inputParams");
            if (reqInputParams != null && !reqInputParams.isEmpty()) {
                for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
                    Object reqSceneValObj = reqInputParams.get(needRepSceneParam.getSceneParamName());
                    if (reqSceneValObj instanceof DynamicObject && !needRepSceneParam.getNeedReplacePropConMaps().isEmpty()) {
                        DynamicObject reqSceneValue = (DynamicObject)reqSceneValObj;
                        for (NeedReplacePropContainer needReplaceDyObjCon : needRepSceneParam.getNeedReplacePropConMaps().values()) {
                            for (String propStr : needReplaceDyObjCon.getOldPropsMap().keySet()) {
                                Object propVal;
                                // Uses the same tree-level split as target building: below 3 the
                                // old property sits on the parameter object, otherwise on the
                                // sub-object named by getPropertyName. In a given request that
                                // sub-object may be null, and then nothing is collected.
                                if (needRepSceneParam.getTreeLv() < 3) {
                                    propVal = reqSceneValue.get(propStr);
                                } else {
                                    DynamicObject subObj = reqSceneValue.getDynamicObject(needRepSceneParam.getPropertyName());
                                    propVal = subObj == null ? null : subObj.get(propStr);
                                }
                                if (propVal instanceof DynamicObject) {
                                    // Primary keys from all requests accumulate in one container
                                    // per target, so that container's key set covers the whole
                                    // batch. Only values that are DynamicObject contribute.
                                    needReplaceDyObjCon.getReplaceValuePK().add(((DynamicObject)propVal).getPkValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        // 3. 批量查询+替换
        replaceBoIdForBatch(requestMapList, allNeedReplaceBoIdDyObjList);
        // Cost is wall-clock milliseconds since startTime.
        LOGGER.info("preProcessParamsBatch for ruleEngine, process cost: {}; sceneNumber: {}  ",
            System.currentTimeMillis() - startTime, firstRequestMap.get("sceneNumber"));
        return sceneRepEntities;
    }

    /**
     * Second batch pass. For each request it resolves the same object the collection loop read,
     * which is the parameter itself below tree level 3 and otherwise its named sub-object, and
     * hands it to replaceBoIdDyObj to edit in place. A null sub-object is ignored there.
     */
    private static void replaceBoIdForBatch(List<Map<String, Object>> requestMapList,
        List<NeedReplaceSceneParam> allNeedReplaceBoIdDyObjList) {
        // 对父对象字段或子实体字段ID替换
        for (Map<String, Object> requestMap : requestMapList) {
            Map<String, Object> reqInputParams = (Map<String, Object>)requestMap.get("inputParams");
            if (reqInputParams != null && !reqInputParams.isEmpty()) {
                for (NeedReplaceSceneParam needRepSceneParam : allNeedReplaceBoIdDyObjList) {
                    // 选定替换字段ID的情况再查询
                    Object reqValueObj = reqInputParams.get(needRepSceneParam.getSceneParamName());
                    Map<String, NeedReplacePropContainer> needReplacePropConMaps = needRepSceneParam.getNeedReplacePropConMaps();
                    if (reqValueObj instanceof DynamicObject && !needReplacePropConMaps.isEmpty()) {
                        DynamicObject sceneParamDyObj = (DynamicObject)reqValueObj;
                        if (needRepSceneParam.getTreeLv() < 3) {
                            replaceBoIdDyObj(needRepSceneParam, sceneParamDyObj);
                        } else {
                            DynamicObject propValue = sceneParamDyObj.getDynamicObject(needRepSceneParam.getPropertyName());
                            replaceBoIdDyObj(needRepSceneParam, propValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * 入参的动态对象编号预处理
     *
     * @param requestMap 入参
     * @return 需要更新的场景固化实体按名称列表
     */
    protected static Set<String> preProcessParams(Map<String, Object> requestMap) {
        // Single-request variant. Unlike the batch path, it builds targets from this request's own
        // objects and replaces them at once, with no key-collection step.
        long startTime = System.currentTimeMillis();

        Set<String> sceneRepEntities = Sets.newHashSetWithExpectedSize(16);
        Map<String, Object> reqInputParams = (Map<String, Object>)requestMap.get("inputParams");
        // An empty input exits before any scene-cache lookup.
        if (reqInputParams == null || reqInputParams.isEmpty()) {
            return sceneRepEntities;
        }
        Map<String, SceneDynamicInputProp> dbSceneDynInputMap =
            SceneServiceHelper.getSceneDyObjInputParamsFromCache((String)requestMap.get("sceneNumber"));
        if (dbSceneDynInputMap.isEmpty()) {
            return sceneRepEntities;
        }
        for (Map.Entry<String, Object> reqInputParam : reqInputParams.entrySet()) {
            Object paramValue = reqInputParam.getValue();
            SceneDynamicInputProp dbInputEntry = dbSceneDynInputMap.get(reqInputParam.getKey());
            if (paramValue instanceof DynamicObject && dbInputEntry != null) {
                DynamicObject paramDyObj = (DynamicObject)paramValue;
                if (dbInputEntry.getTreeLv() < 3) {
                    NeedReplaceSceneParam repSceneParam =
                        new NeedReplaceSceneParam(reqInputParam.getKey(), paramDyObj, null, dbInputEntry.getTreeLv());
                    // 替换动态对象编号
                    replaceBoIdDyObj(repSceneParam, paramDyObj);
                    // Keys are added whether or not any property value was actually replaced.
                    sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
                } else {
                    Set<String> dbFieldSet = dbInputEntry.getDynPropKeySet();
                    for (IDataEntityProperty property : paramDyObj.getDataEntityType().getProperties()) {
                        if (property instanceof BasedataProp && dbFieldSet.contains(property.getName())) {
                            // This value may be null; the entry is still built and its keys
                            // recorded, and replaceBoIdDyObj then leaves it unchanged.
                            DynamicObject propValue = paramDyObj.getDynamicObject(property.getName());
                            NeedReplaceSceneParam repSceneParam = new NeedReplaceSceneParam(reqInputParam.getKey(), propValue,
                                property.getName(), dbInputEntry.getTreeLv());
                            // 替换动态对象编号
                            replaceBoIdDyObj(repSceneParam, propValue);
                            sceneRepEntities.addAll(repSceneParam.getNeedReplacePropConMaps().keySet());
                        }
                    }
                }
            }
        }
        // Cost is wall-clock milliseconds since startTime.
        LOGGER.info("preProcessParams for ruleEngine, process cost: {}; sceneNumber: {} ", System.currentTimeMillis() - startTime,
            requestMap.get("sceneNumber"));
        return sceneRepEntities;
    }

    /**
     * Edits sceneParamDyObj in place. For each container not flagged by checkEmptyReplace, every
     * old property it lists is set to the destination map's entry for the current value's primary
     * key in string form. A null property is left as it is. A key missing from the destination map
     * makes get return null, so that property is set to null. Example: a property holding an
     * object with primary key 1001 becomes getDestPropMap().get("1001").
     */
    private static void replaceBoIdDyObj(NeedReplaceSceneParam needRepSceneParam, DynamicObject sceneParamDyObj) {
        // 字段值为空时无需替换
        if (sceneParamDyObj == null) {
            return;
        }
        Map<String, NeedReplacePropContainer> needReplacePropConMaps = needRepSceneParam.getNeedReplacePropConMaps();

        for (Map.Entry<String, NeedReplacePropContainer> needReplacePropConEntry : needReplacePropConMaps.entrySet()) {
            NeedReplacePropContainer oldNeedReplacePropCon = needReplacePropConEntry.getValue();
            // 子节点标识为空，一般是因为未查询到需替换的Map
            if (oldNeedReplacePropCon.checkEmptyReplace()) {
                continue;
            }
            for (String propStr : oldNeedReplacePropCon.getOldPropsMap().keySet()) {
                // Non-null sceneParamDyObj is the only precondition; properties not set on this
                // object are skipped one by one instead of ending the loop.
                DynamicObject oldPropValue = sceneParamDyObj.getDynamicObject(propStr);
                if (oldPropValue == null) {
                    continue;
                }
                sceneParamDyObj.set(propStr,
                    oldNeedReplacePropCon.getDestPropMap().get(oldPropValue.getPkValue().toString()));
            }
        }
    }
}
