// The start: a short stand-in for the platform's service dispatcher (the host). It puts one scene's
// data in the in-memory store, calls each job of the three services with plain maps as the
// dispatcher would, and prints every response.
package host;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.hr.bree.mservice.BREEFunctionExecuteService;
import kd.hr.bree.mservice.BREERuleCompileService;
import kd.hr.bree.mservice.BREERuleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HostExample {

    public static final String BIZ_APP = "hrpm";
    public static final String SCENE = "salary_bonus";

    /** The scene's rules as the rule designer publishes them: condition targets, then policies. */
    public static final String SCENE_DRL = String.join("\n",
            "package rules.salary_bonus;",
            "import kd.hr.bree.common.model.SceneObject;",
            "import kd.bos.dataentity.entity.DynamicObject;",
            "rule \"target_3002_grade_A\" when",
            "  $s : SceneObject(ruleType == \"targetRule\", toMatchTargetRule contains 3002L, inputParams[\"salary\"] >= 10000)",
            "then $s.getTargetResult().put(\"grade\", \"A\"); end",
            "rule \"target_3002_grade_B\" when",
            "  $s : SceneObject(ruleType == \"targetRule\", toMatchTargetRule contains 3002L, inputParams[\"salary\"] < 10000)",
            "then $s.getTargetResult().put(\"grade\", \"B\"); end",
            "rule \"policy_1001_bonus\" when",
            "  $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 1001L)",
            "then",
            "  int annual = ((Number) $s.getTargetResult().get(\"annualSalary\")).intValue();",
            "  String grade = (String) $s.getTargetResult().get(\"grade\");",
            "  $s.putPolicyResult(1001L, \"annualSalary\", annual);",
            "  $s.putPolicyResult(1001L, \"grade\", grade);",
            "  $s.putPolicyResult(1001L, \"bonus\", \"A\".equals(grade) ? annual / 6 : annual / 12);",
            "end",
            "rule \"policy_1001_position\" when",
            "  $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 1001L, inputParams[\"employee\"] != null)",
            "then",
            "  DynamicObject employee = (DynamicObject) $s.getInputParams().get(\"employee\");",
            "  $s.putPolicyResult(1001L, \"positionBoid\", employee.getDynamicObject(\"position\").get(\"boid\"));",
            "end",
            "rule \"policy_1002_allowance\" when",
            "  $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 1002L)",
            "then $s.putPolicyResult(1002L, \"allowance\", 500); end");

    private static boolean loaded;

    /** A row of the entity with the given field names and values, each a plain property. */
    public static DynamicObject row(String entityName, Object... namesAndValues) {
        IDataEntityProperty[] properties = new IDataEntityProperty[namesAndValues.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new DynamicSimpleProperty((String) namesAndValues[2 * i]);
        }
        DynamicObject row = new DynamicObject(new DynamicObjectType(entityName, properties));
        for (int i = 0; i < properties.length; i++) {
            row.set(properties[i].getName(), namesAndValues[2 * i + 1]);
        }
        return row;
    }

    public static void save(String entityName, DynamicObject... rows) {
        new HRBaseServiceHelper(entityName).save(rows);
    }

    /** Puts the example scene in the store, once. */
    public static synchronized void loadDemoScene() {
        if (loaded) {
            return;
        }
        loaded = true;
        save("bos_org", row("bos_org", "number", "ROOT", "longnumber", "ROOT"),
                row("bos_org", "number", "HQ", "longnumber", "ROOT!HQ"),
                row("bos_org", "number", "HQ_SALES", "longnumber", "ROOT!HQ!HQ_SALES"),
                row("bos_org", "number", "BR", "longnumber", "ROOT!BR"));
        save("haos_adminorghr", row("haos_adminorghr", "id", 5001L, "structlongnumber", "ROOT!HQ!HQ_SALES!TEAM1"));
        save("bree_sceneinputparam", row("bree_sceneinputparam", "scenenumber", SCENE, "paramnumber", "employee",
                "treelv", 1, "dynpropkeys", "position"));
        save("hbpm_position", row("hbpm_position", "id", 7001L, "boid", 7000L, "name", "Engineer"));
        save("bree_policy", row("bree_policy", "id", 1001L, "scenenumber", SCENE, "enableroster", false),
                row("bree_policy", "id", 1002L, "scenenumber", SCENE, "enableroster", true, "rostercondition",
                        "{\"conditionExpressType\":\"0\",\"rosterList\":[{\"param\":\"empNumber\",\"value\":\"9001\"}]}"));
        save("bree_policybu", row("bree_policybu", "policy", 1001L, "bunumber", "HQ", "containsub", true),
                row("bree_policybu", "policy", 1002L, "bunumber", "BR", "containsub", false));
        save("bree_target", row("bree_target", "id", 3001L, "policy", 1001L, "number", "annualSalary",
                        "targettype", "function", "expression", "salary * 12"),
                row("bree_target", "id", 3002L, "policy", 1001L, "number", "grade", "targettype", "condition"));
        save("bree_rostermember", row("bree_rostermember", "roster", 9001L, "value", "E001"),
                row("bree_rostermember", "roster", 9001L, "value", "E002"));
        save("bree_runtimerule", row("bree_runtimerule", "simplekey", BIZ_APP + "_" + SCENE, "drl", SCENE_DRL));
    }

    /** An employee whose position refers to the plain position row; its "bdversion" field asks for the version row. */
    public static DynamicObject employee(String number) {
        DynamicObject position = row("hbpm_position", "id", 7001L, "name", "Engineer");
        DynamicObject employee = new DynamicObject(new DynamicObjectType("hrpi_employee",
                new DynamicSimpleProperty("number"), new HisModelBasedataProp("position", "bdversion")));
        employee.set("number", number);
        employee.set("position", position);
        return employee;
    }

    public static Map<String, Object> request(String buNumber, String serialNumber, Map<String, Object> inputParams) {
        Map<String, Object> request = new HashMap<>();
        request.put("bizApp", BIZ_APP);
        request.put("sceneNumber", SCENE);
        request.put("buNumber", buNumber);
        request.put("serialNumber", serialNumber);
        request.put("inputParams", inputParams);
        return request;
    }

    public static Map<String, Object> inputs(int salary, String empNumber) {
        Map<String, Object> inputs = new HashMap<>();
        inputs.put("salary", salary);
        inputs.put("empNumber", empNumber);
        inputs.put("employee", employee(empNumber));
        inputs.put("adminOrg", row("haos_adminorghr", "id", 5001L));
        return inputs;
    }

    public static void main(String[] args) {
        loadDemoScene();
        BREERuleService ruleService = new BREERuleService();
        print("1 callRuleEngine", ruleService.callRuleEngine(request("HQ_SALES", "SN-1", inputs(12000, "E003"))));
        print("2 batchCallRuleEngine", ruleService.batchCallRuleEngine(Arrays.asList(
                request("HQ_SALES", "SN-2", inputs(12000, "E003")),
                request("HQ_SALES", "SN-3", inputs(8000, "E004")),
                request("HQ_SALES", "SN-4", inputs(20000, "E005")))));
        print("3 batchCallRuleEngineDif", ruleService.batchCallRuleEngineDif(Arrays.asList(
                request("HQ_SALES", "SN-5", inputs(9000, "E003")),
                request("BR", "SN-6", inputs(9000, "E003")),
                request("BR", "SN-7", inputs(9000, "E001")))));
        Map<String, Object> base = request("HQ", "SN-8", null);
        print("4 batchCallRuleEngine(base, inputs)", ruleService.batchCallRuleEngine(base,
                Arrays.asList(inputs(10000, "E006"), inputs(5000, "E007"))));
        Map<String, Object> params = new HashMap<>();
        params.put("salary", 1000);
        print("5 executeExpression", new BREEFunctionExecuteService().executeExpression("salary * 12", params));
        DynamicObjectCollection rules = new DynamicObjectCollection(new DynamicObjectType("bree_runtimerule"));
        rules.add(row("bree_runtimerule", "simplekey", BIZ_APP + "_" + SCENE, "drl", SCENE_DRL.replace("500", "800")));
        Map<String, DynamicObjectCollection> runtimeRuleMap = new HashMap<>();
        runtimeRuleMap.put(BIZ_APP + "_" + SCENE, rules);
        print("6 preCompileRules", new BREERuleCompileService().preCompileRules(runtimeRuleMap));
        print("6 callRuleEngine after preCompileRules", ruleService.callRuleEngine(request("BR", "SN-9", inputs(9000, "E003"))));
    }

    private static void print(String job, Object response) {
        System.out.println(job + ": " + JSON.toJSONString(response));
    }
}
