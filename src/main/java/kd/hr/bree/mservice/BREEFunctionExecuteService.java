/*
 * Runs one function expression against a map of input parameters through FunctionTargetExecutor
 * and returns a response map. The map holds isSuccess and result and, on failure, errorMsg.
 * Exceptions are logged and turned into a failed response rather than thrown to the caller.
 */
package kd.hr.bree.mservice;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.business.rule.FunctionTargetExecutor;
import kd.hr.bree.mservice.api.IBREEFunctionExecuteService;

/**
 * @Description 规则引擎-函数能力远程调用实现类
 */
public class BREEFunctionExecuteService implements IBREEFunctionExecuteService {

    private static final Log LOGGER = LogFactory.getLog(BREEFunctionExecuteService.class);

    /**
     *
     * @param expression 表达式内容
     * @param inputParams 参数
     */
    @Override
    public Map<String, Object> executeExpression(String expression, Map<String, Object> inputParams) {
        // 响应参数
        Map<String,Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        // isSuccess starts as true and is only set to false in the catch block, so a normal return
        // leaves it true.
        resultMap.put("isSuccess", Boolean.TRUE);
        Object result = null;
        try {
            result = FunctionTargetExecutor.executeForOne(expression, inputParams);
        } catch (Exception ex){
            LOGGER.error("executeExpression:",ex);
            resultMap.put("isSuccess", Boolean.FALSE);
            String errorMsg = ex.getLocalizedMessage();
            // A message beginning with "parse error:" is replaced by a localized syntax-error
            // text; any other message, including null, is passed through unchanged.
            if(errorMsg != null && errorMsg.startsWith("parse error:")){
                errorMsg = ResManager.loadKDString("表达式语法错误，请检查。","BREEFunctionExecuteService_0","hrmp-bree-mservice", new Object[0]);
            }
            resultMap.put("errorMsg", errorMsg);
        }
        // result is put even after a failure, so the key is always present and holds null when
        // execution threw.
        resultMap.put("result", result);

        return resultMap;
    }
}
