/*
 * Checks that rules handed to the compile service replace a scene's running rules for later calls,
 * and that a build which fails leaves the last good rules in place. Setup loads the shared demo
 * scene and then saves its own scene, "compile_scene", with policy 1201 on ROOT and its children.
 * The one test relies on the order of its steps: version 1 from setup, then 2 after a good
 * precompile, then still 2 after a broken one.
 */
package kd.hr.bree.mservice;

import static host.HostExample.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import host.HostExample;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BREERuleCompileServiceTest {

    /**
     * A format template whose %s becomes the value the rule stores under "version" for policy
     * 1201, so String.format(RULE, 2) gives a rule that reports version 2.
     */
    private static final String RULE = "import kd.hr.bree.common.model.SceneObject;\n"
            + "rule \"r\" when $s : SceneObject(ruleType == \"rule\", toMatchPolicy contains 1201L)\n"
            + "then $s.putPolicyResult(1201L, \"version\", %s); end";

    private final BREERuleService ruleService = new BREERuleService();
    private final BREERuleCompileService compileService = new BREERuleCompileService();

    @BeforeAll
    static void loadScene() {
        HostExample.loadDemoScene();
        BREERuleServiceTest.saveScene("compile_scene", 1201L, String.format(RULE, 1));
    }

    /**
     * Keyed "hrpm_compile_scene", the simplekey saveScene writes ("hrpm_" plus the scene number),
     * so the precompiled rows stand for the same scene's stored rule.
     */
    private static Map<String, DynamicObjectCollection> rules(String drl) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("bree_runtimerule"));
        rows.add(row("bree_runtimerule", "simplekey", "hrpm_compile_scene", "drl", drl));
        return Map.of("hrpm_compile_scene", rows);
    }

    /**
     * HQ lies under ROOT, where saveScene attaches policy 1201 with its children, so the policy
     * matches; the empty inputs are enough because the rule's condition reads none of them.
     */
    private Object runScene() {
        return ruleService.callRuleEngine(BREERuleServiceTest.requestOf("compile_scene", "HQ", Map.of())).get("policyResults");
    }

    @Test
    void precompiledRulesRunOnTheNextCallAndABadBuildKeepsThem() {
        assertEquals("[{\"policyId\":1201,\"results\":{\"version\":1}}]", runScene());
        assertTrue(compileService.preCompileRules(rules(String.format(RULE, 2))));
        assertEquals("[{\"policyId\":1201,\"results\":{\"version\":2}}]", runScene());
        // The appended text cannot compile, so the whole build is expected to fail and the version
        // 2 rules to keep running.
        assertFalse(compileService.preCompileRules(rules(String.format(RULE, 3) + " rule broken when then")));
        assertEquals("[{\"policyId\":1201,\"results\":{\"version\":2}}]", runScene());
    }
}
