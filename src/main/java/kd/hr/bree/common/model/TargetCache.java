/*
 * Describes one target: its ID, its number, which keys the target results, and, for function
 * targets, the expression to evaluate. Without equals or hashCode, sets keep each instance
 * separately.
 */
package kd.hr.bree.common.model;

/**
 * 指标缓存
 */
public class TargetCache {

    private Long targetId;
    /**
     * 指标编码, 指标结果的键
     */
    private String number;
    /**
     * 函数指标的表达式
     */
    private String expression;

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
