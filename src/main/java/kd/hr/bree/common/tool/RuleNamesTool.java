package kd.hr.bree.common.tool;

/**
 * 规则命名工具
 */
public class RuleNamesTool {

    /**
     * @return 场景已编译规则的标识, 如 hrpm_salary_scene
     */
    public static String getSimpleKey(String bizApp, String sceneNumber) {
        // Null parts become "null", so (null, "s") gives "null_s".
        return bizApp + "_" + sceneNumber;
    }
}
