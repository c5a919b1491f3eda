package app.uom.check;

import java.util.Hashtable;

import app.util.Serializer;

import static app.uom.check.HashtableUtils.invokeCallback;

/**
 * The hooks through which a pricing run asks the script session: the requirement and formula
 * callbacks by their keys (KOBED, KOFRA, KOFRM, KOFRS, group numbers) and the callbacks that decide
 * access, evaluation, validity and activity. A subclass named in EXIT_IMPLEMENTATION may replace
 * it. Without a callback each check keeps the engine's own answer.
 */
public class ExitHooks {

    public Serializer session;
    public Hashtable condAccessKeys;
    public Hashtable condEvalKeys;
    public Hashtable formulaFieldMap;
    public Hashtable formulaMethodMap;
    public Hashtable formulaScaleMap;
    public Hashtable groupNumberMap;
    public Object condAccessRequired;
    public Object condEvalRequired;
    public Object condValid;
    public Object condIsActive;

    public ExitHooks() {
        super();
    }

    public ExitHooks(Serializer session) {
        super();
        this.session = session;
    }

    /** Whether the step's condition is accessed; access is the engine's own answer. */
    public boolean checkAccess(String procedure, Object step, boolean access) {
        if (condAccessRequired == null)
            return access;
        return toBoolean(invokeCallback(session, condAccessRequired, new Object[] {procedure, step, Boolean.valueOf(access)}), access);
    }

    /** Whether the step of the item is calculated; relevant is the engine's own answer. */
    public boolean checkEval(Object item, Object step, boolean relevant) {
        if (condEvalRequired == null)
            return relevant;
        return toBoolean(invokeCallback(session, condEvalRequired, new Object[] {item, step, Boolean.valueOf(relevant)}), relevant);
    }

    /** Whether the requirement (KOBED) holds for the condition of the item; none listed holds. */
    public boolean checkValid(Object requirement, String procedure, Hashtable condition) {
        if (condAccessKeys == null || requirement == null || !condAccessKeys.containsKey(requirement))
            return true;
        return toBoolean(invokeCallback(session, condAccessKeys.get(requirement), new Object[] {procedure, condition}), true);
    }

    /** The value of the condition's formula (KOFRM); null keeps the calculated value. */
    public Double evaluateFormula(Object formula, Hashtable condition, Hashtable conditionRecord) {
        if (formula == null || formulaMethodMap == null || !formulaMethodMap.containsKey(formula))
            return null;
        Object result = invokeCallback(session, formulaMethodMap.get(formula), new Object[] {condition, conditionRecord});
        return result instanceof Number ? Double.valueOf(((Number) result).doubleValue()) : null;
    }

    /** Starts a new document; the hooks keep nothing from the last one. */
    public void reset() {
    }

    public static boolean toBoolean(Object value, boolean otherwise) {
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : otherwise;
    }
}
