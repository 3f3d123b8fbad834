/*
 * Hands a map of runtime rule collections to RuleCompileTool for pre-compilation and returns its
 * boolean outcome unchanged.
 */
package kd.hr.bree.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.bree.business.tool.RuleCompileTool;
import kd.hr.bree.mservice.api.IBREERuleCompileService;

/**
 * 规则引擎-预编译能力
 */
public class BREERuleCompileService implements IBREERuleCompileService {
    @Override
    public boolean preCompileRules(Map<String, DynamicObjectCollection> runtimeRuleMap) {
        return RuleCompileTool.preCompile(runtimeRuleMap);
    }
}
