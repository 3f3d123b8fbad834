/*
 * Looks up one organization in the bos_org entity by its number, reading its number and long
 * number, and returns the first matching row, or null when no row matches.
 */
package kd.hr.bree.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 策略服务：策略适用的组织
 */
public class PolicyServiceHelper {

    /**
     * @param buNumber 组织编码
     * @return 组织(含长编码 longnumber, 如 A!B!C), 不存在时为 null
     */
    public DynamicObject queryBuLongNumberByBuNumber(String buNumber) {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").query("number,longnumber",
                new QFilter[]{new QFilter("number", "=", buNumber)});
        // When several rows share the number, only the first is returned, and the query sets no
        // order.
        return orgs.length == 0 ? null : orgs[0];
    }
}
