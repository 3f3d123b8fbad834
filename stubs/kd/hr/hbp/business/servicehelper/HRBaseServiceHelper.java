// Stand-in for the platform's data store behind HRBaseServiceHelper: one in-memory table per
// entity name. query answers the stored rows that match every filter, whole (the select list is
// not applied); save puts rows in.
package kd.hr.hbp.business.servicehelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return table().stream().filter(row -> matchesAll(row, filters)).toArray(DynamicObject[]::new);
    }

    public void save(DynamicObject[] rows) {
        table().addAll(List.of(rows));
    }

    private List<DynamicObject> table() {
        return TABLES.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>());
    }

    private static boolean matchesAll(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            Object rowValue = row.get(filter.getProperty());
            boolean match;
            if ("in".equals(filter.getCp())) {
                match = ((Collection<?>) filter.getValue()).stream().anyMatch(value -> same(rowValue, value));
            } else if ("=".equals(filter.getCp())) {
                match = same(rowValue, filter.getValue());
            } else {
                throw new IllegalArgumentException("unsupported compare: " + filter.getCp());
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /** Values match when equal or, like numbers of different types, when their text is. */
    private static boolean same(Object rowValue, Object value) {
        return Objects.equals(rowValue, value)
                || (rowValue != null && value != null && rowValue.toString().equals(value.toString()));
    }
}
