package kd.hr.bree.business.rule;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.hr.bree.common.model.TargetCache;

import org.mvel2.CompileException;
import org.mvel2.MVEL;

/**
 * 函数指标执行器：以入参为变量计算 MVEL 表达式
 */
public class FunctionTargetExecutor {

    /**
     * @param expression 表达式, 如 salary * 12
     * @param inputParams 入参, 表达式的变量
     * @return 表达式的值
     * @throws IllegalArgumentException 语法错误, 信息以 "parse error:" 开头
     */
    public static Object executeForOne(String expression, Map<String, Object> inputParams) {
        Serializable compiled;
        try {
            // Compiled on every call; no compiled form is cached.
            compiled = MVEL.compileExpression(expression);
        } catch (CompileException ex) {
            // Only compile failures get the "parse error:" prefix. Errors raised while executing
            // propagate unchanged.
            throw new IllegalArgumentException("parse error: " + ex.getMessage(), ex);
        }
        // 变量放入副本, 表达式中的赋值不改写入参
        Map<String, Object> variables = inputParams == null ? Maps.newHashMap() : Maps.newHashMap(inputParams);
        return MVEL.executeExpression(compiled, variables);
    }

    /**
     * @param inputParams 入参
     * @param functionTargets 函数指标
     * @return 指标编码 -> 指标值
     */
    public static Map<String, Object> executeForScene(Map<String, Object> inputParams, Set<TargetCache> functionTargets) {
        Map<String, Object> targetResultMap = Maps.newHashMapWithExpectedSize(functionTargets.size());
        for (TargetCache target : functionTargets) {
            // Targets sharing a number overwrite each other, and the last one iterated wins. One
            // failing expression aborts the whole scene.
            targetResultMap.put(target.getNumber(), executeForOne(target.getExpression(), inputParams));
        }
        return targetResultMap;
    }
}
