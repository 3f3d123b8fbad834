/*
 * Writes rule execution log rows to the bree_exelog entity, one row per call. A single call copies
 * five values out of one response map. A batch call collapses the whole batch into one row whose
 * serial numbers and response codes are joined with commas. Both paths end in saveLog, which fills
 * fields by position in LOG_FIELDS, so the argument order of each saveLog call must match that
 * array.
 */
package kd.hr.bree.business.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 规则执行日志
 */
public class RuleExeLogHelper {

    private static final String LOG_ENTITY = "bree_exelog";
    /**
     * Order matters here: saveLog assigns its positional arguments to these fields by index.
     */
    private static final String[] LOG_FIELDS = {"scenenumber", "serialnumber", "responsecode", "starttime", "costtime"};
    /**
     * The row type is built once from the field names as simple properties, and every log row
     * shares it.
     */
    private static final DynamicObjectType LOG_TYPE = new DynamicObjectType(LOG_ENTITY,
            Arrays.stream(LOG_FIELDS).map(DynamicSimpleProperty::new).toArray(DynamicSimpleProperty[]::new));

    /**
     * 单次执行日志
     */
    public static void saveExeLog(Map<String, Object> responseMap) {
        // Start time and cost time are stored exactly as they appear in the map, while the batch
        // path formats the start time itself.
        saveLog(responseMap.get("sceneNumber"), responseMap.get("serialNumber"), responseMap.get("responseCode"),
                responseMap.get("executeStartTime"), responseMap.get("executeCostTime"));
    }

    /**
     * 批量执行日志：整批一条, 流水号与结果编码以逗号连接
     */
    public static void saveExeListLog(List<Map<String, Object>> responseMapList, Date exeStartTime, long costTime) {
        // An empty batch logs a null scene number; otherwise the first response's scene number
        // stands for the whole batch, and the cast below requires it to be a String.
        Object sceneNumber = responseMapList.isEmpty() ? null : responseMapList.get(0).get("sceneNumber");
        saveParamsEmptyListLog((String) sceneNumber, responseMapList, exeStartTime, costTime);
    }

    /**
     * 批量参数校验失败的日志
     */
    public static void saveParamsEmptyListLog(String sceneNumber, List<Map<String, Object>> responseMapList, Date exeStartTime, long costTime) {
        saveLog(sceneNumber, joinValues(responseMapList, "serialNumber"), joinValues(responseMapList, "responseCode"),
                HRDateTimeUtils.format(exeStartTime), costTime);
    }

    private static String joinValues(List<Map<String, Object>> responseMapList, String key) {
        // Drops nulls and removes repeats while keeping first-seen order: serial numbers a, b, a,
        // null give "a,b", and an empty list gives an empty string.
        return responseMapList.stream().map(responseMap -> responseMap.get(key)).filter(Objects::nonNull)
                .map(Object::toString).distinct().collect(Collectors.joining(","));
    }

    /**
     * Needs at least as many values as LOG_FIELDS, or the loop throws
     * ArrayIndexOutOfBoundsException; extra values are ignored.
     */
    private static void saveLog(Object... values) {
        DynamicObject log = new DynamicObject(LOG_TYPE);
        for (int i = 0; i < LOG_FIELDS.length; i++) {
            log.set(LOG_FIELDS[i], values[i]);
        }
        new HRBaseServiceHelper(LOG_ENTITY).save(new DynamicObject[]{log});
    }
}
