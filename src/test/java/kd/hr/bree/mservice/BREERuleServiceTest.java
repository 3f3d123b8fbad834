/*
 * Runs BREERuleService against the demo scene that HostExample loads: single calls, policy
 * matching by organisation tree and roster, the error codes, and the three batch entry points.
 * loadDemoScene fills the static in-memory store once per JVM, and every test shares it. Tests
 * that need other DRL add scenes of their own through saveScene, with new names and policy ids.
 * Each test uses its own serial numbers, so per-serial log queries stay exact. Expected
 * "policyResults" strings follow from the demo DRL and the inputs HostExample.inputs builds;
 * saveScene and requestOf also serve the compile test.
 */
package kd.hr.bree.mservice;

import static host.HostExample.inputs;
import static host.HostExample.request;
import static host.HostExample.row;
import static host.HostExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.HostExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.bree.business.rule.RulesExecutorNoMaven;
import kd.hr.bree.common.constants.ResultEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kie.api.runtime.KieSession;

class BREERuleServiceTest {

    private final BREERuleService service = new BREERuleService();

    @BeforeAll
    static void loadScene() {
        HostExample.loadDemoScene();
    }

    /** A scene of its own: one policy on ROOT and its children, running the given DRL. */
    static void saveScene(String scene, long policyId, String drl) {
        save("bree_policy", row("bree_policy", "id", policyId, "scenenumber", scene, "enableroster", false));
        save("bree_policybu", row("bree_policybu", "policy", policyId, "bunumber", "ROOT", "containsub", true));
        save("bree_runtimerule", row("bree_runtimerule", "simplekey", "hrpm_" + scene, "drl", drl));
    }

    /**
     * Starts from HostExample.request, which fixes sceneNumber to the demo scene, then overrides
     * it; the serial becomes "T-" plus the scene, e.g. "T-compile_scene".
     */
    static Map<String, Object> requestOf(String scene, String buNumber, Map<String, Object> inputParams) {
        Map<String, Object> request = request(buNumber, "T-" + scene, inputParams);
        request.put("sceneNumber", scene);
        return request;
    }

    @Test
    void callRuleEngineRunsTheMatchedPolicyAndLogsTheCall() {
        // HQ_SALES (ROOT!HQ!HQ_SALES) lies under HQ, where policy 1001 includes its children.
        // Salary 12000 gives annualSalary 12000 * 12 = 144000 and grade A (at least 10000), so
        // bonus is 144000 / 6 = 24000. The employee's position row carries no boid; the 7000 comes
        // from the stored hbpm_position row.
        Map<String, Object> response = service.callRuleEngine(request("HQ_SALES", "T-1", inputs(12000, "E003")));
        assertEquals(ResultEnum.SUCCESS.getCode(), response.get("responseCode"));
        assertEquals("T-1", response.get("serialNumber"));
        // function target 12000 * 12, condition target A, and the version row's boid of the position
        assertEquals("[{\"policyId\":1001,\"results\":{\"annualSalary\":144000,\"grade\":\"A\",\"bonus\":24000,\"positionBoid\":7000}}]",
                response.get("policyResults"));
        // The log is found by serial number, and exactly one row is expected, which holds only
        // while no other test sends "T-1".
        DynamicObject[] logs = new HRBaseServiceHelper("bree_exelog").query("responsecode",
                new QFilter[]{new QFilter("serialnumber", "=", "T-1")});
        assertEquals(1, logs.length);
        assertEquals(ResultEnum.SUCCESS.getCode(), logs[0].get("responsecode"));
    }

    @Test
    void policiesFollowTheOrganisationTreeAndTheRoster() {
        // ROOT is above the policy's organisation HQ, so nothing runs
        assertEquals("[]", service.callRuleEngine(request("ROOT", "T-2", inputs(12000, "E003"))).get("policyResults"));
        // E001 is in the roster of policy 1002 on BR: the policy is matched by roster and not run
        assertEquals("[]", service.callRuleEngine(request("BR", "T-3", inputs(12000, "E001"))).get("policyResults"));
        // BR has policy 1002 without children, and E003 is not in roster 9001 (E001 and E002); BR
        // is not under HQ, so policy 1001 does not run.
        assertEquals("[{\"policyId\":1002,\"results\":{\"allowance\":500}}]",
                service.callRuleEngine(request("BR", "T-4", inputs(12000, "E003"))).get("policyResults"));
    }

    @Test
    void callRuleEngineReportsEachFailureWithItsCode() {
        // A null buNumber is expected to be reported as an empty parameter.
        Map<String, Object> noBu = request(null, "T-5", inputs(12000, "E003"));
        assertEquals(ResultEnum.EXE_PARAMS_EMPTY.getCode(), service.callRuleEngine(noBu).get("responseCode"));
        // No bree_policy row names "no_policy_scene", so no policy exists for the call.
        assertEquals(ResultEnum.EXE_POLICY_EMPTY.getCode(),
                service.callRuleEngine(requestOf("no_policy_scene", "HQ", inputs(12000, "E003"))).get("responseCode"));
        // NOWHERE is not a number in bos_org.
        assertEquals(ResultEnum.EXE_BU_ERROR.getCode(),
                service.callRuleEngine(request("NOWHERE", "T-6", inputs(12000, "E003"))).get("responseCode"));

        // inputs() sets no "code", so the condition reads a missing value, and the call is
        // expected to end with EXE_CONDITION_ERROR.
        saveScene("condition_error_scene", 1101L, "import kd.hr.bree.common.model.SceneObject;\n"
                + "rule \"r\" when $s : SceneObject(ruleType == \"rule\", inputParams[\"code\"].toString().length() > 0)\n"
                + "then $s.putPolicyResult(1101L, \"code\", 1); end");
        Map<String, Object> response = service.callRuleEngine(requestOf("condition_error_scene", "HQ", inputs(12000, "E003")));
        assertEquals(ResultEnum.EXE_CONDITION_ERROR.getCode(), response.get("responseCode"));
        // the failed call's session is disposed: the rule base holds only the one opened here
        KieSession probe = RulesExecutorNoMaven.getKieSession("hrpm_condition_error_scene");
        assertEquals(1, probe.getKieBase().getKieSessions().size());
        // Disposed so the probe session does not remain open on the scene's rule base.
        probe.dispose();
    }

    @Test
    void batchRunsEachRequestOnItsOwnInput() {
        List<Map<String, Object>> responses = service.batchCallRuleEngine(Arrays.asList(
                request("HQ_SALES", "B-1", inputs(12000, "E003")),
                request("HQ_SALES", "B-2", inputs(6000, "E004")),
                request("HQ_SALES", "B-3", inputs(1000, "E005"))));
        assertEquals(3, responses.size());
        assertEquals("B-2", responses.get(1).get("serialNumber"));
        assertEquals(ResultEnum.SUCCESS.getCode(), responses.get(1).get("responseCode"));
        // Salary 6000 gives 72000 and grade B (below 10000), so bonus is 72000 / 12 = 6000.
        assertEquals("[{\"policyId\":1001,\"results\":{\"annualSalary\":72000,\"grade\":\"B\",\"bonus\":6000,\"positionBoid\":7000}}]",
                responses.get(1).get("policyResults"));
        // Salary 1000 gives annualSalary 1000 * 12 = 12000.
        assertTrue(((String) responses.get(2).get("policyResults")).contains("\"annualSalary\":12000"));
    }

    @Test
    void difBatchRunsEachRequestAgainstItsOwnOrganisation() {
        Map<String, Object> unknownPolicy = request("BR", "D-3", inputs(9000, "E003"));
        // 9999 is no policy of the scene, so this request selects none, even though BR would match
        // 1002.
        unknownPolicy.put("executePolicyIds", Collections.singletonList(9999L));
        List<Map<String, Object>> responses = service.batchCallRuleEngineDif(Arrays.asList(
                request("HQ_SALES", "D-1", inputs(9000, "E003")),
                request("BR", "D-2", inputs(9000, "E003")), unknownPolicy));
        // Each request is matched against its own buNumber: HQ_SALES gives 1001 here, and BR gives
        // 1002 on the next line.
        assertTrue(((String) responses.get(0).get("policyResults")).startsWith("[{\"policyId\":1001,"));
        assertEquals("[{\"policyId\":1002,\"results\":{\"allowance\":500}}]", responses.get(1).get("policyResults"));
        // no policy of the scene is selected, so none of the previous request's runs
        assertEquals("[]", responses.get(2).get("policyResults"));
    }

    @Test
    void batchValidatorRejectsTheWholeListWithOneError() {
        assertEquals(ResultEnum.EXE_PARAMS_EMPTY.getCode(), onlyError(service.batchCallRuleEngine(Collections.emptyList())));
        // 501 requests, which the test expects to be over the batch size limit; nCopies repeats
        // the same map object.
        List<Map<String, Object>> tooMany = new ArrayList<>(Collections.nCopies(501, request("HQ", "V-1", inputs(1, "E1"))));
        assertEquals(ResultEnum.EXE_PARAMS_LARGE_SIZE.getCode(), onlyError(service.batchCallRuleEngineDif(tooMany)));
        // The second request has a null serial number.
        List<Map<String, Object>> noSerial = Arrays.asList(request("HQ", "V-2", inputs(1, "E1")), request("HQ", null, inputs(1, "E1")));
        assertEquals(ResultEnum.EXE_PARAMS_EMPTY.getCode(), onlyError(service.batchCallRuleEngine(noSerial)));
        // HQ and BR differ; batchCallRuleEngine is expected to reject a list spread over two
        // organisations, unlike the Dif variant.
        List<Map<String, Object>> twoBu = Arrays.asList(request("HQ", "V-3", inputs(1, "E1")), request("BR", "V-4", inputs(1, "E1")));
        assertEquals(ResultEnum.EXE_PARAMS_VALUE_ERROR.getCode(), onlyError(service.batchCallRuleEngine(twoBu)));
    }

    /**
     * Asserts that the whole list produced a single response and returns its code.
     */
    private static Object onlyError(List<Map<String, Object>> responses) {
        assertEquals(1, responses.size());
        return responses.get(0).get("responseCode");
    }

    @Test
    void oldBatchAnswersEachInputMap() {
        // The base request has null inputParams; each map in the list is expected to yield one
        // response, in list order: 10000 * 12 = 120000 and 5000 * 12 = 60000.
        List<Map<String, Object>> responses = service.batchCallRuleEngine(request("HQ", "O-1", null),
                Arrays.asList(inputs(10000, "E006"), inputs(5000, "E007")));
        assertEquals(2, responses.size());
        assertTrue(((String) responses.get(0).get("policyResults")).contains("\"annualSalary\":120000"));
        assertTrue(((String) responses.get(1).get("policyResults")).contains("\"annualSalary\":60000"));
    }
}
