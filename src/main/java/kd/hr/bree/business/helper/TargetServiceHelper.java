/*
 * Loads the targets of the given policies in one query and sorts each one into one of two sets the
 * caller supplies, so results come back through the arguments rather than a return value.
 */
package kd.hr.bree.business.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.common.model.TargetCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 指标服务
 */
public class TargetServiceHelper {

    /**
     * 查询策略的指标, 按类型分别放入条件指标与函数指标集合
     */
    public static void queryTargetByPolicyIds(List<Long> policyIds, Set<TargetCache> conditionTargetCol,
                                              Set<TargetCache> functionTargetCol) {
        DynamicObject[] rows = new HRBaseServiceHelper("bree_target").query("id,number,targettype,expression",
                new QFilter[]{new QFilter("policy", "in", policyIds)});
        // Each row gets a new TargetCache, and TargetCache does not override equals, so every row
        // is added even when a similar target is already in the set.
        for (DynamicObject row : rows) {
            TargetCache target = new TargetCache();
            target.setTargetId(((Number) row.getPkValue()).longValue());
            target.setNumber(row.getString("number"));
            target.setExpression(row.getString("expression"));
            // Only a target type equal to "function" goes to the function set; any other value,
            // including null, counts as a condition target. Both sets must be non-null and
            // mutable.
            if ("function".equals(row.getString("targettype"))) {
                functionTargetCol.add(target);
            } else {
                conditionTargetCol.add(target);
            }
        }
    }
}
