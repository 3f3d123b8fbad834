/*
 * Builds Drools KieBases from DRL text stored in the runtime rule entity and hands out new
 * sessions from them. Bases are cached per scene rule key in a process-wide map. getKieSession
 * builds a base from the database on first use, and putKieBase can replace an entry at any time so
 * that later sessions use the new rules. Compile errors are logged and thrown as
 * IllegalStateException.
 */
package kd.hr.bree.business.rule;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.kie.api.KieBase;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.internal.utils.KieHelper;

/**
 * 规则执行器：不经 Maven 工程(kjar), 由运行时规则的 DRL 文本直接构建 KieBase
 */
public class RulesExecutorNoMaven {

    private static final Log LOGGER = LogFactory.getLog(RulesExecutorNoMaven.class);

    /**
     * 运行时规则实体, 字段 simplekey: 场景规则标识, drl: 规则文本
     */
    private static final String RUNTIME_RULE_ENTITY = "bree_runtimerule";

    /**
     * Shared across threads; entries are only added or replaced, never removed.
     */
    private static final Map<String, KieBase> KIE_BASE_CACHE = Maps.newConcurrentMap();

    /**
     * @param simpleKey 场景规则标识, 见 RuleNamesTool.getSimpleKey
     * @return 新的会话; 未缓存时由库中该场景的运行时规则构建 KieBase
     */
    public static KieSession getKieSession(String simpleKey) {
        // If the build throws, computeIfAbsent stores nothing, so the next call for the same key
        // queries and compiles again.
        KieBase kieBase = KIE_BASE_CACHE.computeIfAbsent(simpleKey, key -> buildKieBase(key, Arrays.asList(
                new HRBaseServiceHelper(RUNTIME_RULE_ENTITY).query("simplekey,drl", new QFilter[]{new QFilter("simplekey", "=", key)}))));
        // Each call returns a new session, which the caller owns and should dispose of when
        // finished.
        return kieBase.newKieSession();
    }

    /**
     * 由运行时规则构建 KieBase
     *
     * @throws IllegalStateException 规则编译错误, 错误已输出日志
     */
    public static KieBase buildKieBase(String simpleKey, Collection<DynamicObject> runtimeRules) {
        KieHelper kieHelper = new KieHelper();
        for (DynamicObject runtimeRule : runtimeRules) {
            // All rows for the key are compiled together into one base.
            kieHelper.addContent(runtimeRule.getString("drl"), ResourceType.DRL);
        }
        // Errors are checked before build, so a broken rule set is logged and rejected instead of
        // being cached.
        Results results = kieHelper.verify();
        if (results.hasMessages(Message.Level.ERROR)) {
            LOGGER.warn("rule_compile_error, simpleKey: {}, errors: {}", simpleKey, results.getMessages(Message.Level.ERROR));
            throw new IllegalStateException("rule compile error: " + simpleKey);
        }
        return kieHelper.build();
    }

    /**
     * 放入预编译的 KieBase, 此后该场景的执行使用它
     */
    public static void putKieBase(String simpleKey, KieBase kieBase) {
        KIE_BASE_CACHE.put(simpleKey, kieBase);
    }
}
