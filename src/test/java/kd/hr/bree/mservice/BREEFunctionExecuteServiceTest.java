/*
 * Checks the function execution service through its response map: a valid expression reports
 * success with its value, a syntax error reports failure with a fixed localized message, and a
 * runtime failure reports failure with a different, non-null message.
 */
package kd.hr.bree.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BREEFunctionExecuteServiceTest {

    private final BREEFunctionExecuteService service = new BREEFunctionExecuteService();

    @Test
    void evaluatesTheExpressionOverTheInputParams() {
        Map<String, Object> response = service.executeExpression("salary * 12", Map.of("salary", 1000));
        assertEquals(Boolean.TRUE, response.get("isSuccess"));
        // The expression engine multiplies the Integer input 1000 by 12, so the result compares
        // equal to the Integer 12000.
        assertEquals(12000, response.get("result"));
    }

    @Test
    void syntaxErrorGetsTheLocalizedTextAndOtherFailuresKeepTheirOwnMessage() {
        Map<String, Object> syntax = service.executeExpression("salary *", Map.of("salary", 1000));
        assertEquals(Boolean.FALSE, syntax.get("isSuccess"));
        assertEquals("表达式语法错误，请检查。", syntax.get("errorMsg"));
        // A failed response carries no result value; this is checked for both kinds of failure.
        assertNull(syntax.get("result"));

        // The test expects a message other than the syntax one, so this expression must parse and
        // then fail when it is evaluated.
        Map<String, Object> runtime = service.executeExpression("salary.missing", Map.of("salary", 1000));
        assertEquals(Boolean.FALSE, runtime.get("isSuccess"));
        assertNotNull(runtime.get("errorMsg"));
        assertNotEquals("表达式语法错误，请检查。", runtime.get("errorMsg"));
        assertNull(runtime.get("result"));
    }
}
