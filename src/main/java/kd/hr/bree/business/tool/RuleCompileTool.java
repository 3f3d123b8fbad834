/*
 * Compiles runtime rules for many scene keys at once and installs each built base in the
 * executor's cache, skipping any key whose rules fail to compile.
 */
package kd.hr.bree.business.tool;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.business.rule.RulesExecutorNoMaven;

/**
 * 规则预编译工具
 */
public class RuleCompileTool {

    private static final Log LOGGER = LogFactory.getLog(RuleCompileTool.class);

    /**
     * 按场景规则标识构建 KieBase 并交给执行器; 编译失败的场景保留原有规则
     *
     * @param runtimeRuleMap 场景规则标识 -> 运行时规则
     * @return 全部编译成功为 true
     */
    public static boolean preCompile(Map<String, DynamicObjectCollection> runtimeRuleMap) {
        boolean allBuilt = true;
        for (Map.Entry<String, DynamicObjectCollection> entry : runtimeRuleMap.entrySet()) {
            // Each key is built and installed on its own, so one failure does not affect other
            // keys, and the failing key keeps its previously cached base, if it had one.
            try {
                RulesExecutorNoMaven.putKieBase(entry.getKey(), RulesExecutorNoMaven.buildKieBase(entry.getKey(), entry.getValue()));
            } catch (RuntimeException ex) {
                LOGGER.error("preCompile failed, simpleKey: " + entry.getKey(), ex);
                allBuilt = false;
            }
        }
        // False if any key failed; an empty map returns true.
        return allBuilt;
    }
}
