/*
 * Remote interface that precompiles runtime rules, given per scene rule key, and reports overall
 * success as a boolean.
 */
package kd.hr.bree.mservice.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 规则引擎-预编译能力接口
 */
public interface IBREERuleCompileService {

    boolean preCompileRules(Map<String, DynamicObjectCollection> runtimeRuleMap);
}
