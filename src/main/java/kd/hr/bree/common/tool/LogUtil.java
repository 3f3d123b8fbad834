/*
 * Builds a copy of a request map for logging, in which the input parameter values are replaced by
 * their names.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 日志工具
 */
public class LogUtil {

    /**
     * 请求参数中可输出到日志的部分：inputParams 只保留参数名, 不输出参数值
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> filterPrivacyProp(Map<String, Object> requestMap) {
        // A shallow copy, so the caller's map is left unchanged; the key set placed in it is a
        // view backed by the original inputParams map.
        Map<String, Object> logMap = Maps.newHashMap(requestMap);
        Object inputParams = requestMap.get("inputParams");
        // An absent inputParams value, or one that is not a Map, is copied unchanged.
        if (inputParams instanceof Map) {
            logMap.put("inputParams", ((Map<String, Object>) inputParams).keySet());
        }
        return logMap;
    }
}
