/*
 * Provides, per scene, the dynamic-object input parameters keyed by parameter number, each with a
 * tree level and a set of dynamic property keys. Rows come from bree_sceneinputparam on the first
 * request for a scene and are kept in a process-wide map for every later call with the same scene
 * number.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.business.model.SceneDynamicInputProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 场景服务：场景的动态对象入参
 */
public class SceneServiceHelper {

    /**
     * Entries are never evicted here, and a scene with no rows is cached as an empty map.
     */
    private static final Map<String, Map<String, SceneDynamicInputProp>> SCENE_INPUT_CACHE = Maps.newConcurrentMap();

    /**
     * @param sceneNumber 场景编码
     * @return 参数标识 -> 动态对象入参; 场景编码为空或场景未知时为空Map
     */
    public static Map<String, SceneDynamicInputProp> getSceneDyObjInputParamsFromCache(String sceneNumber) {
        // An empty scene number returns an immutable empty map without querying or caching
        // anything.
        if (HRStringUtils.isEmpty(sceneNumber)) {
            return Collections.emptyMap();
        }
        return SCENE_INPUT_CACHE.computeIfAbsent(sceneNumber, SceneServiceHelper::querySceneDyObjInputParams);
    }

    private static Map<String, SceneDynamicInputProp> querySceneDyObjInputParams(String sceneNumber) {
        DynamicObject[] rows = new HRBaseServiceHelper("bree_sceneinputparam").query("paramnumber,treelv,dynpropkeys",
                new QFilter[]{new QFilter("scenenumber", "=", sceneNumber)});
        Map<String, SceneDynamicInputProp> inputMap = Maps.newHashMapWithExpectedSize(rows.length);
        for (DynamicObject row : rows) {
            String keys = row.getString("dynpropkeys");
            // Keys are split on commas without trimming, so "a, b" yields "a" and " b"; an empty
            // field gives an empty mutable set.
            Set<String> keySet = HRStringUtils.isEmpty(keys) ? Sets.newHashSet() : Sets.newHashSet(Arrays.asList(keys.split(",")));
            // If a parameter number repeats, the later row replaces the earlier one.
            inputMap.put(row.getString("paramnumber"), new SceneDynamicInputProp(((Number) row.get("treelv")).intValue(), keySet));
        }
        return inputMap;
    }
}
