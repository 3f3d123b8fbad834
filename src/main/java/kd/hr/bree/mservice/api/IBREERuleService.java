/*
 * Remote interface for running the rule engine once or in batches, with each request and each
 * response passed as a map.
 */
package kd.hr.bree.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 规则引擎-核心能力远程调用接口
 */
public interface IBREERuleService {

    Map<String, Object> callRuleEngine(Map<String, Object> requestMap);

    /**
     * Deprecated form that takes one base request map plus a list of input parameter maps.
     */
    @Deprecated
    List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap, List<Map<String, Object>> inputParamsMapList);

    List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requestMapList);

    List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requestMapList);
}
