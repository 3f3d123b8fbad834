/*
 * Finds every administrative organization object among the input parameters of a batch and fetches
 * their structure long numbers in one query. Only top-level parameter values are examined, and a
 * value counts when it is a DynamicObject whose type name is the admin org entity.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 场景入参中的行政组织
 */
public class SceneOrgUtil {

    private static final String ADMIN_ORG_ENTITY = "haos_adminorghr";

    /**
     * 批量收集入参中的行政组织, 一次查询其结构长编码
     *
     * @param inputParamsList 各请求的 inputParams
     * @return 行政组织ID -> 结构长编码
     */
    public Map<Long, String> collectAdminOrgLongStructNumsForBatch(List<Map<String, Object>> inputParamsList) {
        // A set removes IDs that repeat across requests, so each organization is queried only
        // once.
        Set<Long> adminOrgIds = Sets.newHashSet();
        for (Map<String, Object> inputParams : inputParamsList) {
            // Null parameter maps in the batch are skipped.
            if (inputParams == null) {
                continue;
            }
            for (Object value : inputParams.values()) {
                // Maps, lists or objects nested inside a value are not searched.
                if (value instanceof DynamicObject
                        && ADMIN_ORG_ENTITY.equals(((DynamicObject) value).getDynamicObjectType().getName())) {
                    adminOrgIds.add(((Number) ((DynamicObject) value).getPkValue()).longValue());
                }
            }
        }
        Map<Long, String> longNumbers = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
        // When no organization is found, an empty mutable map is returned and no query runs.
        if (adminOrgIds.isEmpty()) {
            return longNumbers;
        }
        DynamicObject[] orgs = new HRBaseServiceHelper(ADMIN_ORG_ENTITY).query("id,structlongnumber",
                new QFilter[]{new QFilter("id", "in", adminOrgIds)});
        for (DynamicObject org : orgs) {
            // IDs with no matching row are missing from the result, and a null long number is
            // stored as null.
            longNumbers.put(((Number) org.getPkValue()).longValue(), org.getString("structlongnumber"));
        }
        return longNumbers;
    }
}
