/*
 * Exposes single and batch rule execution to remote callers. Every path delegates evaluation to
 * RuleExecuteTool and records the responses through RuleExeLogHelper. The deprecated batch call
 * merges a shared base request with each input map and executes the items one by one. The two
 * list-based batch calls share one private method. That method first runs batchListValidator and,
 * on failure, returns a one-element list holding the error response without executing anything.
 */
package kd.hr.bree.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.business.helper.RuleExeLogHelper;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.bree.common.tool.SceneOrgUtil;
import kd.hr.bree.mservice.api.IBREERuleService;
import kd.hr.bree.mservice.tool.RuleExecuteTool;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 规则引擎-核心能力远程调用实现类
 */
public class BREERuleService implements IBREERuleService {

    private static final Log LOGGER = LogFactory.getLog(BREERuleService.class);

    /**
     * 规则引擎-规则执行
     * @param requestMap 请求参数集合：
     * {
     * bizApp 系统标识,
     * rootBuNumber 主数据方案标识,
     * buNumber 当前业务单元标识,
     * sceneNumber 业务场景标识,
     * sceneExecuteNumber 场景规则执行编码,
     * inputParams 入参,
     * containInputParams 是否返回inputParams参数
     * ruleMetaNumber 规则元数据标识
     * outputParams 出参规则元数据标识
     * serialNumber 业务流水号
     * }
     * @return responseMap
     */
    @Override
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        // A fresh SceneObject is passed without setBatchCall, unlike the per-item objects in the
        // deprecated batch path.
        Map<String, Object> responseMap = RuleExecuteTool.callRuleEngine(requestMap, new SceneObject());
        // The log is written from the returned response map, so it records exactly what
        // RuleExecuteTool produced.
        RuleExeLogHelper.saveExeLog(responseMap);
        return responseMap;
    }

    /**
     * old-规则引擎(规则)-规则批量执行, 相同BU
     * @param baseRequestMap 批量参数的基础参数,inputParams为MAP,需要单独设置
     * @param inputParamsMapList inputParams集合
     * @return responseMapList
     */
    @Override
    @Deprecated
    public List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap,List<Map<String, Object>> inputParamsMapList){
        //规则执行开始时间
        Date exeStartTime = new Date();
        //规则执行结果
        List<Map<String, Object>> responseMapList = Lists.newArrayListWithCapacity(inputParamsMapList.size());
        //批量执行,所属BizUnit的长编码
        SceneOrgUtil buUtil = new SceneOrgUtil();
        // Admin org long numbers are collected once for the whole input list and shared by every
        // item's SceneObject, so the lookup is not repeated per item.
        Map<Long, String> structLongNumbers = buUtil.collectAdminOrgLongStructNumsForBatch(inputParamsMapList);
        inputParamsMapList.forEach((Map<String, Object> inputParamsMap) -> {
            // Base values are copied first and inputParams is then overwritten with the item's
            // map, so the per-item value wins over any inputParams in baseRequestMap.
            Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
            requestMap.putAll(baseRequestMap);
            requestMap.put("inputParams",inputParamsMap);
            //设置场景对象信息-批量调用
            SceneObject sceneObject = new SceneObject();
            sceneObject.setBatchCall(true);
            sceneObject.setAdminOrgLongNumbers(structLongNumbers);
            // Responses are appended in input order, so index i of the result matches index i of
            // inputParamsMapList.
            responseMapList.add(RuleExecuteTool.callRuleEngine(requestMap, sceneObject));
        });
        // costTime spans the whole loop, not a single item.
        long costTime = System.currentTimeMillis() - exeStartTime.getTime();
        // 输出执行时间日志
        RuleExeLogHelper.saveExeListLog(responseMapList, exeStartTime, costTime);
        LOGGER.info("old_batchCallRuleEngine, rule_execute_totalCost: {}; sceneNumber: {}; responseSize: {} ; ",
                costTime, baseRequestMap.get("sceneNumber"), responseMapList.size());
        return responseMapList;
    }

    /**
     * With containDif false, every request must share buNumber with the first; with true, buNumber
     * may differ. In both modes sceneNumber and bizApp must match the first request.
     */
    private List<Map<String, Object>> batchCallRuleEngineExe(List<Map<String, Object>> requestMapList, boolean containDif){
        //规则执行开始时间
        Date exeStartTime = new Date();
        // A non-null, non-empty map from the validator means validation failed; a null map means
        // the list passed.
        Map<String, Object> respMap = batchListValidator(requestMapList, containDif);
        if(respMap != null && !respMap.isEmpty()){
            List<Map<String, Object>> respParamList = new ArrayList<>(1);
            respParamList.add(respMap);
            String sceneNum = "";
            int size = 0;
            // The validator also fails on a null or empty list; in that case sceneNum stays "" and
            // size stays 0 in the log.
            if(requestMapList != null && !requestMapList.isEmpty()){
                Map<String, Object> firstRequestMap = requestMapList.get(0);
                sceneNum = (String) firstRequestMap.get("sceneNumber");
                size = requestMapList.size();
            }

            long costTime = System.currentTimeMillis() - exeStartTime.getTime();
            RuleExeLogHelper.saveParamsEmptyListLog(sceneNum, respParamList, exeStartTime, costTime);
            LOGGER.warn("batchCallRuleEngineExe, rule_execute_totalCost: {}; sceneNumber: {}; requestSize: {} ;containDif:{}",
                    costTime, sceneNum, size, containDif);
            return respParamList;
        }
        // Execution is only reached after validation has passed, so requestMapList is non-null and
        // non-empty from here on.
        List<Map<String, Object>> responseMapList = RuleExecuteTool.callRuleEngineForBatch(requestMapList, containDif);

        long costTime = System.currentTimeMillis() - exeStartTime.getTime();
        // 输出执行时间日志
        RuleExeLogHelper.saveExeListLog(responseMapList, exeStartTime, costTime);
        // get(0) relies on the list being non-empty, which the validation above guarantees.
        LOGGER.info("batchCallRuleEngineExe, rule_execute_totalCost: {}; sceneNumber: {}; requestSize: {} ;containDif:{}",
                costTime, requestMapList.get(0).get("sceneNumber"), requestMapList.size(), containDif);
        return responseMapList;
    }

    /**
     * 规则引擎(规则)-规则批量执行, 相同sn相同bu,多个单据号
     * @param requestMapList 批量参数的基础参数 bizApp,sceneNumber, serialNumber, 多组inputParams,且用户组ID相同
     * @return responseMapList
     */
    @Override
    public List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requestMapList){
        // Same-BU mode: buNumber is checked against the first request.
        return batchCallRuleEngineExe(requestMapList, false);
    }

    /**
     * 规则引擎(规则)-规则批量执行, 相同sn不同bu,多个单据号
     * @param requestMapList 批量参数的基础参数 bizApp,sceneNumber, serialNumber, 多组inputParams,可能有不同用户组ID
     * @return responseMapList
     */
    @Override
    public List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requestMapList){
        // Mixed-BU mode: buNumber is not compared.
        return batchCallRuleEngineExe(requestMapList, true);
    }

    /**
     * list校验
     * @param requestMapList 批量请求参数
     * @param containDif 为false时校验buNumber是否相同
     * @return responseMap
     */
    private Map<String, Object> batchListValidator(List<Map<String, Object>> requestMapList, boolean containDif){
        // responseMap stays null unless a check fails, so a null return signals a valid list.
        Map<String, Object> responseMap = null;

        if(requestMapList == null || requestMapList.isEmpty()){
            responseMap = Maps.newHashMapWithExpectedSize(16);
            responseMap.put("responseCode", ResultEnum.EXE_PARAMS_EMPTY.getCode());
            responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_EMPTY.getDesc());
            responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_EMPTY.getErrMsg());
            return responseMap;
        } else if (requestMapList.size() > 500) {
            responseMap = Maps.newHashMapWithExpectedSize(16);
            responseMap.put("responseCode", ResultEnum.EXE_PARAMS_LARGE_SIZE.getCode());
            responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_LARGE_SIZE.getDesc());
            responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_LARGE_SIZE.getErrMsg());
            return responseMap;
        }
        //校验具体信息
        Map<String, Object> requestMapBase = requestMapList.get(0);
        // The loop includes the first request, so its own serialNumber is checked too. The first
        // failing entry ends validation with that entry's error.
        for (Map<String, Object> requestMap : requestMapList) {
            String serialNumber = (String) requestMap.get("serialNumber");
            // A missing or empty serialNumber reuses the EXE_PARAMS_EMPTY code, the same code an
            // empty list gets.
            if(StringUtils.isEmpty(serialNumber)){
                responseMap = Maps.newHashMapWithExpectedSize(16);
                responseMap.put("responseCode", ResultEnum.EXE_PARAMS_EMPTY.getCode());
                responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_EMPTY.getDesc());
                responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_EMPTY.getErrMsg());
                return responseMap;
            }
            //规则编码SceneNumber ,业务App:bizApp
            boolean baseEqual =  HRStringUtils.equals((String)requestMapBase.get("sceneNumber"), (String)requestMap.get("sceneNumber"))
                    && HRStringUtils.equals((String)requestMapBase.get("bizApp"), (String)requestMap.get("bizApp"));
            // A sceneNumber or bizApp that differs from the first request's value yields
            // EXE_PARAMS_VALUE_ERROR.
            if(!baseEqual){
                responseMap = Maps.newHashMapWithExpectedSize(16);
                responseMap.put("responseCode", ResultEnum.EXE_PARAMS_VALUE_ERROR.getCode());
                responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_VALUE_ERROR.getDesc());
                responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_VALUE_ERROR.getErrMsg());
                return responseMap;
            }
            //校验主数据方案:buNumber
            if(!containDif){
                boolean buEqual =  HRStringUtils.equals((String)requestMapBase.get("buNumber"), (String)requestMap.get("buNumber"));
                if(!buEqual){
                    responseMap = Maps.newHashMapWithExpectedSize(16);
                    responseMap.put("responseCode", ResultEnum.EXE_PARAMS_VALUE_ERROR.getCode());
                    responseMap.put("responseDesc", ResultEnum.EXE_PARAMS_VALUE_ERROR.getDesc());
                    responseMap.put("errorMsg", ResultEnum.EXE_PARAMS_VALUE_ERROR.getErrMsg());
                    return responseMap;
                }
            }
        }
        return responseMap;
    }

}
