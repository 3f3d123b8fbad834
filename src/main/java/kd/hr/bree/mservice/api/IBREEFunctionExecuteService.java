/*
 * Remote interface that evaluates one expression against the given input parameters and returns
 * the outcome as a map.
 */
package kd.hr.bree.mservice.api;

import java.util.Map;

/**
 * 规则引擎-函数能力远程调用接口
 */
public interface IBREEFunctionExecuteService {

    Map<String, Object> executeExpression(String expression, Map<String, Object> inputParams);
}
