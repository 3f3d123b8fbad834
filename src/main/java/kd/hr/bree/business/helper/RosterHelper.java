/*
 * Loads the members of the given rosters in a single query and groups their values by roster ID,
 * so each roster maps to the list of its member values.
 */
package kd.hr.bree.business.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员名册
 */
public class RosterHelper {

    /**
     * @param rosterIds 名册ID
     * @return 名册ID -> 名册成员值
     */
    public Map<Long, List<String>> getRosterList(List<Long> rosterIds) {
        DynamicObject[] members = new HRBaseServiceHelper("bree_rostermember").query("roster,value",
                new QFilter[]{new QFilter("roster", "in", rosterIds)});
        // A roster with no member rows gets no key at all, so callers must treat a missing key as
        // an empty roster.
        Map<Long, List<String>> rosterMap = Maps.newHashMapWithExpectedSize(rosterIds.size());
        for (DynamicObject member : members) {
            // The roster field is read as a Number and widened to long so keys match the Long IDs
            // passed in; within a roster, values keep query order and duplicates are kept.
            rosterMap.computeIfAbsent(((Number) member.get("roster")).longValue(), id -> Lists.newArrayList())
                    .add(member.getString("value"));
        }
        return rosterMap;
    }
}
