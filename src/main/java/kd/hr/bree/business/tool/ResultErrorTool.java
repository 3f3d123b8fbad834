/*
 * Wraps a ResultEnum's code and error text in a platform business exception so callers can throw
 * that outcome directly; the enum's description is not used.
 */
package kd.hr.bree.business.tool;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.bree.common.constants.ResultEnum;

/**
 * 执行结果异常构建工具
 */
public class ResultErrorTool {

    /**
     * @param resultEnum 结果编码
     * @return 携带该编码与错误信息的异常
     */
    public static KDBizException buildKDBizException(ResultEnum resultEnum) {
        return new KDBizException(new ErrorCode(resultEnum.getCode(), resultEnum.getErrMsg()));
    }
}
