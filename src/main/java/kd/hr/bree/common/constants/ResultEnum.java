/*
 * Lists the response codes of a rule engine call; each constant holds a numeric code string, a
 * short English description and a localized error message returned by getErrMsg.
 */
package kd.hr.bree.common.constants;

/**
 * 规则引擎执行结果编码
 */
public enum ResultEnum {

    /**
     * Success carries an empty error message, so an empty message marks a successful result.
     */
    SUCCESS("200", "success", ""),
    EXCEPTION("500", "exception", "规则执行异常。"),
    EXE_PARAMS_EMPTY("1001", "params empty", "必填参数为空，请检查入参。"),
    EXE_PARAMS_LARGE_SIZE("1002", "params large size", "批量执行的请求不能超过500条。"),
    EXE_PARAMS_VALUE_ERROR("1003", "params value error", "批量执行的请求参数不一致，请检查入参。"),
    EXE_CONDITION_ERROR("1004", "condition error", "规则条件执行异常："),
    EXE_POLICY_EMPTY("1005", "policy empty", "场景下无可用策略。"),
    EXE_BU_ERROR("1006", "bu error", "业务单元不存在，请检查入参。");

    private final String code;
    private final String desc;
    private final String errMsg;

    ResultEnum(String code, String desc, String errMsg) {
        this.code = code;
        this.desc = desc;
        this.errMsg = errMsg;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
