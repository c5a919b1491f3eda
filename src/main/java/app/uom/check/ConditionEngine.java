/*
 * Prices the items of a document by running a procedure of numbered steps over them. Each step
 * names a condition type whose records are found through access sequences, given a base amount and
 * a value, and added into item totals. The constructor wires exit callbacks from session tables
 * and loads the step, condition type, access and key tables. resetWorkData creates the shared work
 * tables, evaluateItems searches or reuses the condition records of every item and step, and
 * calculateConditions computes and accumulates them step by step. Records live in
 * document.conditionRecords keyed by item, step and record number, and group conditions collect
 * members across items so one group value can be spread over them.
 */
package app.uom.check;

import static app.uom.check.HashtableUtils.convertUnit;
import static app.uom.check.HashtableUtils.equalsSafe;
import static app.uom.check.HashtableUtils.getBoolean;
import static app.uom.check.HashtableUtils.getDouble;
import static app.uom.check.HashtableUtils.getInteger;
import static app.uom.check.HashtableUtils.getLong;
import static app.uom.check.HashtableUtils.getNested;
import static app.uom.check.HashtableUtils.getTable;
import static app.uom.check.HashtableUtils.getText;
import static app.uom.check.HashtableUtils.invokeCallback;
import static app.uom.check.HashtableUtils.padString;
import static app.uom.check.HashtableUtils.putNested;
import static app.uom.check.HashtableUtils.readValue;
import static app.uom.check.HashtableUtils.roundScale;
import static app.uom.check.HashtableUtils.toDoubleValue;
import static app.uom.check.HashtableUtils.toText;
import static app.uom.check.HashtableUtils.writeValue;

import image.header.StringUtils2;
import app.util.ByteUtils;
import app.util.Serializer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the loaded configuration tables and the per-run work tables as public fields that all
 * methods share; each instance serves the one procedure given by type, name and code.
 */
public abstract class ConditionEngine
{
    /**
     * Source of the configuration tables and target of the mpe_* progress and error values;
     * searchConditionRecords and findRecordByNumber also query it for condition records.
     */
    public final Serializer session;

    /**
     * Callback holder, instantiated from the EXIT_IMPLEMENTATION option or built on the session as
     * fallback; after construction its six callback maps are never null.
     */
    public ExitHooks exitHooks;
    /**
     * Only the first character of the type passed in is kept; isConditionValid applies its
     * single-item rule when it is 'A'.
     */
    public final char procedureType;
    public final String procedureName;
    public final String procedureCode;
    /**
     * Maps a condition table type (the descriptor's RKSCHL, or KSCHL when that is absent) to the
     * Long passed as key length to the session searches; a missing entry makes both searches
     * return null.
     */
    public final Hashtable keyLengths;
    public final Hashtable options;

    public MessageLog messageLog;

    /**
     * Keys of procedureTable in ascending sort order, set by loadTables; every step loop walks
     * them in this order, and accumulateNetValue compares steps with the first one.
     */
    public String[] stepNames;

    /**
     * Step key to step entry; the step entry is the 'condition' argument of most methods and
     * carries fields such as KSCHL, STUNB, STUN2, KZWIW, KOBED, KSTAT, the mode fields and the
     * formula numbers.
     */
    public Hashtable procedureTable;
    /**
     * KSCHL to condition type descriptor, the 'cond' of most methods; loadTables adds HIERARCHICAL
     * to a descriptor whose access sequence has a hierarchical entry.
     */
    public Hashtable conditionTypeTable;
    /**
     * Access sequence id (KOZGF) to its entries keyed by access step; each entry names its table
     * in KOTAB and may carry KOBED, KZEXL and HIERARCHICAL.
     */
    public Hashtable accessSequenceTable;
    /**
     * Access sequence id to access step to field entries keyed by field number; buildAccessKeys
     * and the hierarchy pass walk them in sorted key order, which fixes the order of the parts in
     * a key.
     */
    public Hashtable accessFieldTable;
    /**
     * Table id to its key field descriptions, each with a LENG used for padding and offsets; the
     * presence of DATBI, CMPGN_ID or CMPGN_ID_MULTI switches on the date and campaign checks.
     */
    public Hashtable tableKeyInfo;
    public Hashtable accessSequenceDescriptors;
    /**
     * Access sequence id to the Vector of field names that have FSTST A in its hierarchical
     * entries, built by loadTables; buildAccessKeys collapses such fields into one '*' part when
     * it is not evaluating the hierarchy.
     */
    public Hashtable hierarchicalFields;
    /**
     * Currency to its number of decimals, read by roundToCurrency; it may be null, which
     * roundToCurrency handles.
     */
    public Hashtable currencyFactors;  // mpe_tcurx
    /**
     * Item to range key to running KWERT and KBETR totals, added by accumulateStepTotals and read
     * by sumRangeValues under STUNB_STUN2 keys; resetWorkData recreates it each run.
     */
    public Hashtable rangeValues;
    /**
     * Requirement number as text to Boolean, filled by evaluateConditionFlags; every lookup
     * defaults to true, so a requirement that was never evaluated does not block a condition.
     */
    public Hashtable conditionActive;
    /**
     * Item to the WORKD through WORKK sums that accumulateSubtotal writes for KZWIW 13 to 20.
     */
    public Hashtable workTotals;  // mpe_work
    /**
     * Group key to the Vector of member records that registerItem collects during evaluateItems;
     * calculateConditions spreads each group's value over these members.
     */
    public Hashtable groupVectors;
    /**
     * Group key to a summary record holding the rate fields of the group's first member and the
     * summed KAWRT and KSTBM of its active members.
     */
    public Hashtable gkeyTotals;
    /**
     * Item to its CMPGN_ID text, rebuilt by evaluateItems.
     */
    public Hashtable campaignIds;

    /**
     * Must be set before the run methods; it supplies items, item ids, field values and the
     * conditionRecords tree (item, step, record number) that every stage reads and writes.
     */
    public Document2 document;
    /**
     * Step to the range keys the step contributes to; accumulateStepTotals adds the step's records
     * into each of them.
     */
    public Hashtable itemsByStep;

    /**
     * Joins the trimmed parts with underscores, e.g. 'A', ' P1' and '01 ' give 'A_P1_01'; a null
     * part throws instead.
     */
    public static String buildKey(final String procedureType, final String procedureName, final String procedureCode) throws IllegalArgumentException
    {
        if (procedureType == null || procedureName == null || procedureCode == null)
            throw new IllegalArgumentException("Invalid procedure");
        return procedureType.trim() + "_" + procedureName.trim() + "_" + procedureCode.trim();
    }

    /**
     * procedureType must be non-empty, because charAt(0) throws on an empty string. Construction
     * ends with loadTables, so a missing step, condition type or access sequence descriptor fails
     * here.
     */
    public ConditionEngine(final Serializer s, final String procedureType, final String procedureName, final String procedureCode, final Hashtable keyLengths, final Hashtable options) throws IllegalStateException
    {
        session = s;
        this.procedureType = procedureType.charAt(0);
        this.procedureName = procedureName;
        this.procedureCode = procedureCode;
        this.keyLengths = keyLengths;
        this.options = options;

        // keySuffix is a static field of HashtableUtils, so every engine in the JVM shares it and
        // the engine constructed last decides its value; a blank option clears it.
        String globalNamespace = getText(options, "GLOBAL_NAMESPACE", null);
        if (globalNamespace != null && globalNamespace.length() > 0)
            HashtableUtils.keySuffix = globalNamespace;
        else
            HashtableUtils.keySuffix = null;

        // Any failure to load or instantiate the named class, including a class that is not an
        // ExitHooks, is swallowed and leaves exitHooks null for the fallback below.
        try
        {
            final String exitImplName = getText(options, "EXIT_IMPLEMENTATION", null);
            if (!StringUtils2.isBlank(exitImplName))
                exitHooks = (ExitHooks)Class.forName(exitImplName).newInstance();
        }
        catch (Exception e)
            {}

        // Fallback used when no class was named or loading failed.
        if (exitHooks == null)
            exitHooks = new ExitHooks(session);
        if (exitHooks != null)
        {
            Object temp;

            // Each callback map is taken from the hook session only when the stored value is a
            // Hashtable; any other value is ignored and the map keeps what it had.
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_reqkobed");
            if (temp instanceof Hashtable)
                exitHooks.condAccessKeys = (Hashtable)temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_reqkobev");
            if (temp instanceof Hashtable)
                exitHooks.condEvalKeys = (Hashtable)temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_formkofra");
            if (temp instanceof Hashtable)
                exitHooks.formulaFieldMap = (Hashtable)temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_formkofrm");
            if (temp instanceof Hashtable)
                exitHooks.formulaMethodMap = (Hashtable)temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_formkofrs");
            if (temp instanceof Hashtable)
                exitHooks.formulaScaleMap = (Hashtable)temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_formgrlnr");
            if (temp instanceof Hashtable)
                exitHooks.groupNumberMap = (Hashtable)temp;

            // The four single callbacks are copied for any non-null value of whatever type;
            // invokeCallback later receives them as stored.
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_cbCondAccessRequired");
            if (temp != null)
                exitHooks.condAccessRequired = temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_cbEvalRequired");
            if (temp != null)
                exitHooks.condEvalRequired = temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_cbCondValid");
            if (temp != null)
                exitHooks.condValid = temp;
            temp = HashtableUtils.readValue(exitHooks.session, "mpe_cbCondIsActive");
            if (temp != null)
                exitHooks.condIsActive = temp;

            // Every callback map is made to exist, so the later containsKey, get and keys calls on
            // them need no null checks.
            if (exitHooks.condAccessKeys == null)
                exitHooks.condAccessKeys = new Hashtable();
            if (exitHooks.condEvalKeys == null)
                exitHooks.condEvalKeys = new Hashtable();
            if (exitHooks.formulaFieldMap == null)
                exitHooks.formulaFieldMap = new Hashtable();
            if (exitHooks.formulaMethodMap == null)
                exitHooks.formulaMethodMap = new Hashtable();
            if (exitHooks.formulaScaleMap == null)
                exitHooks.formulaScaleMap = new Hashtable();
            if (exitHooks.groupNumberMap == null)
                exitHooks.groupNumberMap = new Hashtable();
        }

        // Throws IllegalStateException when a step, condition type or access sequence descriptor
        // is missing.
        loadTables();
    }

    /**
     * Evaluates each requirement registered in condEvalKeys once and stores the outcome in
     * conditionActive. It must run after resetWorkData, which replaces conditionActive, and before
     * isAccessAllowed, findConditionRecords and calculateConditions read the flags.
     */
    public void evaluateConditionFlags()
    {
        Enumeration keys = exitHooks.condEvalKeys.keys();
        if (keys == null)
            return;

        boolean active;

        while (keys.hasMoreElements())
        {
            Object condition = keys.nextElement();
            // A requirement defaults to active; keys '0' and '000' and keys without a callback
            // stay true.
            active = true;
            if (condition != null)
            {
                // Long keys are compared as text, and the flag is stored under that text so
                // isAccessAllowed finds it.
                Object key = condition instanceof Long ? condition.toString() : condition;
                if (key != null && !"000".equals(key) && !"0".equals(key) && exitHooks.condEvalKeys.containsKey(condition))
                {
                    // The callback gets no arguments. A Boolean result is taken as is, a String
                    // turns the flag off only when it equals 'false' ignoring case, and any other
                    // result leaves it true; e.g. 'FALSE' gives false and 'no' gives true.
                    Object result = invokeCallback(exitHooks.session, exitHooks.condEvalKeys.get(condition), new Object[0]);
                    if (result instanceof Boolean)
                        active = ((Boolean)result).booleanValue();
                    else
                    if (result instanceof String)
                    {
                        String text = (String)result;
                        if (!"true".equalsIgnoreCase(text) && "false".equalsIgnoreCase(text))
                            active = false;
                    }
                }
            }
            conditionActive.put(condition instanceof Long ? condition.toString() : condition, active);
        }
    }

    /**
     * Picks the scale rate KBETR of a record from its scale table KONM by comparing the absolute
     * KSTBM of the record with the KSTBM of each scale line. The record is changed in place;
     * nothing happens when KNUMH, VAKEY, KSTBM, the descriptor, a positive scale type or a scale
     * table is missing.
     */
    public void applyScaleRate(final String procedure, final String step, final Hashtable condition, Hashtable conditionRecord)
    {
        final String knumh = HashtableUtils.getText(conditionRecord, "KNUMH", null);
        if (knumh == null)
            return;
        final String vakey = HashtableUtils.getText(conditionRecord, "VAKEY", null);
        if (vakey == null)
            return;
        final Double value = getDouble(conditionRecord, "KSTBM", null);
        if (value == null)
            return;

        final Hashtable cond = getConditionDescriptor(condition);
        if (cond == null)
            return;
        // The scale type is taken from the record when positive, otherwise from the condition type
        // descriptor; if it is still missing or not positive, the method ends.
        Double condScaleIndicator = getDouble(conditionRecord, "STFKZ", null);
        if (condScaleIndicator == null || condScaleIndicator.intValue() <= 0)
        {
            condScaleIndicator = getDouble(cond, "STFKZ", null);
        }
        if (condScaleIndicator == null || (condScaleIndicator.intValue() <= 0))
            return;

        // When the record has no KONM, the stored record is read by VAKEY and KNUMH and the first
        // KONP line holding a KONM supplies it; the table is also put on the record, so later
        // calls skip the read.
        Hashtable konm = getTable(conditionRecord, "KONM");
        if (konm == null)
        {
            final Hashtable record = findRecordByNumber(condition, vakey, knumh);
            if (record != null)
            {
                Hashtable konp = getTable(record, "KONP");
                if (konp != null)
                {
                    Enumeration enn = konp.keys();
                    Hashtable sub;
                    while (enn.hasMoreElements())
                    {
                        sub = getTable(konp, enn.nextElement());
                        if (sub != null)
                        {
                            konm = getTable(sub, "KONM");
                            if (konm != null)
                            {
                                conditionRecord.put("KONM", konm);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // When the scale table is still missing or empty, a KONM placed directly under KONP of the
        // stored record is tried.
        if (konm == null || konm.size() == 0)
        {
            final Hashtable record = findRecordByNumber(condition, vakey, knumh);
            if (record != null)
            {
                Hashtable konp = getTable(record, "KONP");
                if (konp != null)
                {
                    konm = getTable(konp, "KONM");
                }
            }
        }
        if (konm == null)
            return;

        Hashtable bestRate = null;
        // Scales are compared with the magnitude, so a KSTBM of -250 selects the same line as 250.
        double current = value;
        if (current < 0)
            current *= -1;

        if (condScaleIndicator.intValue() > 0)
        {
            switch (condScaleIndicator.intValue())
            {
                // Lines are walked in descending key order and the first whose KSTBM is at or
                // below the value wins. With lines whose keys and KSTBM rise together as 0, 100
                // and 500 and a value of 250, the order is 500, 100, 0 and the line at 100 is
                // chosen.
                case 10:  // descending, lower limit
                    if (konm.size() > 0)
                    {
                        String[] steps = ByteUtils.sortedKeys(konm, false, null, null);
                        for (int k = 0; k < steps.length; k++)
                        {
                            Hashtable sub = getTable(konm, steps[k]);
                            Double from = getDouble(sub, "KSTBM", null);
                            if (from != null && current >= from.doubleValue())
                            {
                                bestRate = sub;
                                break;
                            }
                        }
                    }
                    // When no line matched, KBETR becomes 0, so the condition yields no value.
                    if (bestRate == null)
                    {
                        bestRate = new Hashtable();
                        bestRate.put("KBETR", new Double(0));
                        bestRate.put("KSTBM", new Double(0));
                    }
                    break;
                // Lines are walked in ascending key order and the first whose KSTBM is at or above
                // the value wins: with lines at 100 and 500 and a value of 250, the line at 500 is
                // chosen. When none matches, bestRate stays null and the record keeps its KBETR.
                case 11:  // ascending, upper limit
                    if (konm.size() > 0)
                    {
                        String[] steps = ByteUtils.sortedKeys(konm, true, null, null);
                        for (int k = 0; k < steps.length; k++)
                        {
                            Hashtable sub = getTable(konm, steps[k]);
                            Double from = getDouble(sub, "KSTBM", null);
                            if (from == null)
                                continue;
                            if (current <= from.doubleValue())
                            {
                                bestRate = sub;
                                break;
                            }
                        }
                    }
                    break;
                // Any other positive scale type stops the whole calculation; the message names the
                // procedure argument.
                default:
                    throw new IllegalStateException("Scale type " + condScaleIndicator.toString() + " of step " + procedure + " not supported.");
            }

            // Only KBETR is copied; a chosen line without KBETR leaves the record's rate
            // unchanged.
            if (bestRate != null)
            {
                Object temp = bestRate.get("KBETR");
                if (temp != null)
                    conditionRecord.put("KBETR", temp);
            }
        }
    }

    /**
     * Sets the base amount KAWRT of a condition record for one item and step, and for scaled types
     * also the scale base KSTBM. 'condition' is the step entry from procedureTable and 'cond' its
     * condition type descriptor. With a descriptor, the source depends on KZBZG, KGRPE and the
     * calculation type KRECH; without one, the item quantity is used. A formula callback
     * registered for the step's KOFRA can finally override KAWRT.
     */
    public void calculateBaseAmount(final String procedure, final String step, final Hashtable condition, Hashtable conditionRecord) throws UomConversionException
    {
        Hashtable cond = null;
        Double value1 = null;
        double doubleValue;

        cond = getConditionDescriptor(condition);
        if (cond != null)
        {
            // KSCHL and KRECH are copied from the descriptor only when one of them is missing on
            // the record, so a KRECH that came from the stored record wins over the descriptor's.
            if (!conditionRecord.containsKey("KSCHL") || !conditionRecord.containsKey("KRECH"))
            {
                String temp = getText(cond, "KSCHL", null);
                if (temp != null)
                    conditionRecord.put("KSCHL", temp);
                value1 = getDouble(cond, "KRECH", null);
                if (value1 != null)
                    conditionRecord.put("KRECH", value1);
            }
            Hashtable mrp = document.getItem(procedure);
            // A record without KRECH counts as calculation type 0; the switch below rejects that
            // type, but the group branch accepts it.
            Double recipe = getDouble(conditionRecord, "KRECH", new Double(0));
            Double scaleIndicator = getDouble(conditionRecord, "KZBZG", null);
            String requestedUnit = getText(conditionRecord, "KMEIN", null);
            String salesUnit = getText(mrp, "VRKME", null);
            // Scale base for a positive KZBZG. 12 uses the item's KSTBM when non-zero, else its
            // quantity MGAME, converted from the sales unit VRKME to the scale unit KONMS when
            // they differ. 11 uses the item's KSTBM when non-zero, else NETWR. Any other positive
            // value throws.
            if (scaleIndicator != null && scaleIndicator.intValue() > 0)
            {
                switch(scaleIndicator.intValue())
                {
                    case 12:  // quantity
                        final Double scaleBase = getDouble(mrp, "KSTBM", null);
                        final String scaleUnit = getText(conditionRecord, "KONMS", null);
                        if (scaleBase == null || scaleBase.doubleValue() == 0)
                            value1 = getDouble(mrp, "MGAME", new Double(0));
                        else
                            value1 = scaleBase;

                        if (scaleUnit != null && !equalsSafe(salesUnit, scaleUnit))
                        {
                            // convertUnit receives the material number MATNR and the item's MARM
                            // table along with both units.
                            value1 = convertUnit(value1, salesUnit, scaleUnit,
                                    getText(mrp, "MATNR", null),
                                    getTable(mrp, "MARM"));
                        }

                        conditionRecord.put("KSTBM", value1);
                        break;
                    case 11:  // value
                        value1 = getDouble(mrp, "KSTBM", null);
                        if (value1 == null || value1.doubleValue() == 0.0)
                            value1 = getDouble(mrp, "NETWR", new Double(0));
                        conditionRecord.put("KSTBM", value1);
                        break;
                    default:
                        String knumh = getText(conditionRecord, "KNUMH", step);
                        throw new IllegalStateException("Scale base indicator " + scaleIndicator.toString() + " of condition " + knumh + " not supported.");
                }
            }
            // At this point a positive KZBZG can only be 11 or 12, so this group branch runs only
            // when KZBZG is missing or not positive; KAWRT then comes from the step range sum,
            // else the item's NETWR, else 0.
            if ((getBoolean(cond, "KGRPE", Boolean.FALSE).booleanValue()) && (scaleIndicator == null || ((scaleIndicator != null) && (scaleIndicator.doubleValue() < 10))))
            {
                value1 = sumRangeValues(procedure, condition);
                if (value1 == null)
                {
                    if (mrp != null)
                    {
                        doubleValue = getDouble(mrp, "NETWR", new Double(0)).doubleValue();
                        value1 = new Double(doubleValue);
                    } else
                        value1 = new Double(0);
                }
                // Types 10 and 17 keep the raw sum; the others pass it through roundToCurrency
                // with the record's WAERS, which returns it scaled by the currency's decimals,
                // e.g. 2.5 with 3 decimals gives 2500.0.
                if (recipe.doubleValue() == 10 || recipe.doubleValue() == 17)
                {
                    doubleValue = value1.doubleValue();
                } else
                {
                    String key = getText(conditionRecord, "WAERS", null);
                    doubleValue = roundToCurrency(key, value1).doubleValue();
                }
                conditionRecord.put("KAWRT", new Double(doubleValue));

                // For type 12, the item quantity, converted to the record's KMEIN when that
                // differs from VRKME, replaces the amount set just above.
                if (recipe.doubleValue() == 12 && mrp != null)
                {
                    value1 = getDouble(mrp, "MGAME", null);
                    if (value1 != null)
                    {
                        if (requestedUnit != null && !equalsSafe(salesUnit, requestedUnit))
                        {
                            value1 = convertUnit(value1, salesUnit, requestedUnit,
                                    getText(mrp, "MATNR", null),
                                    getTable(mrp, "MARM"));
                        }
                        conditionRecord.put("KAWRT", toDoubleValue(value1));
                    }
                }
            } else
            {
                // Non-group or scaled conditions pick the base by KRECH; for types 10 and 17 a
                // missing range sum leaves KAWRT untouched.
                switch (recipe.intValue())
                {
                    // Type 16 stores MGAME converted to Double, with no unit conversion.
                    case 16:
                        if (mrp != null)
                        {
                            Object mgame = mrp.get("MGAME");
                            if (mgame != null)
                                conditionRecord.put("KAWRT", toDoubleValue(mgame));
                        }
                        break;
                    case 17:
                        value1 = sumRangeValues(procedure, condition);
                        if (value1 != null)
                            conditionRecord.put("KAWRT", toDoubleValue(value1));
                        break;
                    case 10:  // (KAWRT * KBETR) / 1000
                        value1 = sumRangeValues(procedure, condition);
                        if (value1 != null)
                            conditionRecord.put("KAWRT", toDoubleValue(value1));
                        break;
                    // The amount is the range sum, else the item's NETWR, else 0, and is
                    // currency-scaled as in the group branch.
                    case 11:  // amount
                        value1 = sumRangeValues(procedure, condition);
                        if (value1 == null)
                        {
                            if (mrp != null)
                            {
                                doubleValue = getDouble(mrp, "NETWR", new Double(0)).doubleValue();
                                value1 = new Double(doubleValue);
                            }
                            else
                                value1 = new Double(0);
                        }
                        String key = getText(conditionRecord, "WAERS", null);
                        conditionRecord.put("KAWRT", roundToCurrency(key, value1));
                        break;
                    // The quantity is MGAME, converted to the record's KMEIN when that differs
                    // from the sales unit; an item without MGAME leaves KAWRT as it was.
                    case 12:  // quantity  (KAWRT * KBETR)
                        if (mrp != null)
                        {
                            value1 = getDouble(mrp, "MGAME", null);
                            if (value1 != null)
                            {
                                if (requestedUnit != null && !equalsSafe(salesUnit, requestedUnit))
                                {
                                    value1 = convertUnit(value1, salesUnit, requestedUnit,
                                            getText(mrp, "MATNR", null),
                                            getTable(mrp, "MARM"));
                                }
                                conditionRecord.put("KAWRT", toDoubleValue(value1));
                            }
                        }
                        break;
                    // Any other calculation type, including 0 for a record without KRECH, aborts
                    // with the procedure key in the message.
                    default:
                        throw new IllegalStateException("Calculation type " + recipe + " not supported for step " + step + " of " + procedureType + "/" + procedureName + "/" + procedureCode);
                }
            }
        } else
        {
            // if condition record has no condition type reference
            // default to recipe = 12 quantity
            conditionRecord.put("KRECH", new Double(12));
            // The item's MGAME is copied as stored, without conversion; an item without it leaves
            // KAWRT unset.
            Hashtable mrp = document.getItem(procedure);
            if (mrp != null)
            {
                Object mgame = mrp.get("MGAME");
                if (mgame != null)
                    conditionRecord.put("KAWRT", mgame);
            }
        }

        // Formula override. KOFRA numbers are compared as text, 0 and 000 mean no formula, and
        // only a number with a registered callback runs; the callback gets the step entry and the
        // record. A Double or Long result, or text that parses as a number, replaces KAWRT;
        // anything else keeps the computed base.
        if (condition.containsKey("KOFRA"))
        {
            value1 = null;
            Object formula = condition.get("KOFRA");
            if (formula != null)
            {
                if (formula instanceof Long)
                    formula = formula.toString();
                if (formula != null && !"000".equals(formula) && !"0".equals(formula) && exitHooks.formulaFieldMap.containsKey(formula))
                {
                    Object result = invokeCallback(exitHooks.session, exitHooks.formulaFieldMap.get(formula), new Object[] {condition, conditionRecord});
                    if (result instanceof Double)
                        value1 = (Double)result;
                    else
                    if (result instanceof Long)
                        value1 = new Double(((Long)result).doubleValue());
                    else
                    if (result instanceof Object)
                    {
                        try
                        {
                            value1 = Double.valueOf(result.toString());
                        } catch (NumberFormatException e)
                        {
                        }
                    }
                }
            }
            if (value1 != null)
                conditionRecord.put("KAWRT", value1);
        }
    }

    /**
     * Adds the record's value into the item field or work total chosen by the step's KZWIW. 1 to 6
     * go to KZWI1 to KZWI6, 7 to BONBA, 8 to PREVA, 9 to BRTWR. 13 to 19 add KWERT and 20 adds
     * KBETR into workTotals under WORKD to WORKK. A KZWIW of 0 or less does nothing, and 12 or
     * anything above 20 throws.
     */
    public void accumulateSubtotal(final String procedure, final String step, final Hashtable condition, final Hashtable conditionRecord)
    {
        Double zero = new Double(0);
        Object m = null;

        // KZWIW is read through getDouble and truncated with intValue, so 3.0 selects subtotal 3.
        final int condKzwiw = getDouble(condition, "KZWIW", zero).intValue();
        if (condKzwiw <= 0)
            return;

        final Hashtable item = document.getItem(procedure);
        if (item == null)
            return;

        Double temp;
        double value;

        switch (condKzwiw)
        {
            case 1:
                temp = getDouble(item, "KZWI1", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI1", new Double(temp.doubleValue() + value));
                break;
            case 2:
                temp = getDouble(item, "KZWI2", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI2", new Double(temp.doubleValue() + value));
                break;
            case 3:
                temp = getDouble(item, "KZWI3", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI3", new Double(temp.doubleValue() + value));
                break;
            case 4:
                temp = getDouble(item, "KZWI4", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI4", new Double(temp.doubleValue() + value));
                break;
            case 5:
                temp = getDouble(item, "KZWI5", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI5", new Double(temp.doubleValue() + value));
                break;
            case 6:
                temp = getDouble(item, "KZWI6", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("KZWI6", new Double(temp.doubleValue() + value));
                break;
            case 7:
                temp = getDouble(item, "BONBA", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("BONBA", new Double(temp.doubleValue() + value));
                break;
            case 8:
                temp = getDouble(item, "PREVA", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("PREVA", new Double(temp.doubleValue() + value));
                break;
            case 9:
                temp = getDouble(item, "BRTWR", zero);
                value = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                item.put("BRTWR", new Double(temp.doubleValue() + value));
                break;
            // Cases 10 and 11 do not add: they overwrite CMPRE or WAVWR with KWERT * 10 / MGAME,
            // e.g. KWERT 50 and MGAME 4 give 125.0. Both are skipped when the item has no quantity
            // or it is zero.
            case 10:
                m = getDouble(item, "MGAME", null);
                if (m != null && ((Double)m).doubleValue() != 0)
                {
                    temp = getDouble(conditionRecord, "KWERT", zero);
                    Double sum = new Double(temp.doubleValue() * 10 / ((Double) m).doubleValue());
                    item.put("CMPRE", sum);
                }
                break;
            case 11:
                m = getDouble(item, "MGAME", null);
                if (m != null && ((Double)m).doubleValue() != 0)
                {
                    temp = getDouble(conditionRecord, "KWERT", zero);
                    Double sum = new Double(temp.doubleValue() * 10 / ((Double) m).doubleValue());
                    item.put("WAVWR", sum);
                }
                break;
            // Subtotals D to J are summed per item in workTotals rather than on the item itself,
            // so resetWorkData clears them by replacing workTotals.
            case 13:  // subtotal d
                m = getNested(workTotals, new String[] {procedure, "WORKD"}, 0);
                temp = toDoubleValue(m);
                double newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                Double newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKD"}, newF, 0);
                break;
            case 14:  // subtotal e
                m = getNested(workTotals, new String[] {procedure, "WORKE"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKE"}, newF, 0);
                break;
            case 15:  // subtotal f
                m = getNested(workTotals, new String[] {procedure, "WORKF"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKF"}, newF, 0);
                break;
            case 16:  // subtotal g
                m = getNested(workTotals, new String[] {procedure, "WORKG"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKG"}, newF, 0);
                break;
            case 17:  // subtotal h
                m = getNested(workTotals, new String[] {procedure, "WORKH"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKH"}, newF, 0);
                break;
            case 18:  // subtotal i
                m = getNested(workTotals, new String[] {procedure, "WORKI"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKI"}, newF, 0);
                break;
            case 19:  // subtotal j
                m = getNested(workTotals, new String[] {procedure, "WORKJ"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KWERT", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKJ"}, newF, 0);
                break;
            // Subtotal K is the only one that sums the rate KBETR instead of the value KWERT.
            case 20:  // subtotal k
                m = getNested(workTotals, new String[] {procedure, "WORKK"}, 0);
                temp = toDoubleValue(m);
                newV = getDouble(conditionRecord, "KBETR", zero).doubleValue();
                newF = new Double(temp.doubleValue() + newV);
                putNested(workTotals, new String[] {procedure, "WORKK"}, newF, 0);
                break;
            default:
                throw new IllegalStateException("Subtotal " + condKzwiw + " not supported for step " + step + " of " + procedureType + "/" + procedureName + "/" + procedureCode);
        }  // switch
    }

    /**
     * Adds the record's KWERT and KBETR, per item, into every range total listed for this step in
     * itemsByStep. sumRangeValues reads these totals under STUNB_STUN2 keys, so a range total
     * holds only the steps processed before the reading step. A step with no itemsByStep entry
     * contributes to no range.
     */
    public void accumulateStepTotals(final String procedure, final String step, Hashtable conditionRecord)
    {
        Hashtable items = getTable(itemsByStep, step);
        if (items == null)
            return;

        Object key, value1;
        Object result;

        Enumeration enn = items.keys();
        while (enn.hasMoreElements())
        {
            key = enn.nextElement();
            result = getNested(rangeValues, new Object[] {procedure, key}, 0);
            // The first contribution to a range for this item creates its total table.
            if (!(result instanceof Hashtable))
            {
                result = new Hashtable();
                putNested(rangeValues, new Object[] {procedure, key}, result, 0);
            }
            value1 = getDouble((Hashtable)result, "KWERT", new Double(0));
            double v1 = value1 == null ? 0 : ((Double)value1).doubleValue();
            double v2 = getDouble(conditionRecord, "KWERT", new Double(0)).doubleValue();
            double v3 = v1 + v2;
            ((Hashtable)result).put("KWERT", new Double(v3));
            value1 = getDouble((Hashtable)result, "KBETR", new Double(0));
            v1 = value1 == null ? 0 : ((Double)value1).doubleValue();
            v2 = getDouble(conditionRecord, "KBETR", new Double(0)).doubleValue();
            v3 = v1 + v2;
            ((Hashtable)result).put("KBETR", new Double(v3));
        }
    }

    /**
     * Builds the lookup keys for one access step: the table id, an underscore, then each access
     * field's value padded with spaces to its LENG, in field-number order. Fixed-width parts keep
     * each field at a fixed offset, which the hierarchy pass in searchConditionRecords relies on.
     * Returns null when the table has no key info or a required value is missing; otherwise one
     * key, or several once the session expands multi-value fields.
     */
    public Hashtable buildAccessKeys(final String procedure, final Hashtable condition, final Hashtable sequence, final String step, final boolean evaluateHier)
    {
        Hashtable keys = new Hashtable();
        boolean failed = false;
        Hashtable pieces = new Hashtable();

        String dacod = getAccessSequenceId(condition);
        String table = getText(sequence, "KOTAB", null);
        // The sequence entry decides whether hierarchical fields are collapsed, while the field
        // list comes from the sequence named by the descriptor and this access step.
        boolean hier = getBoolean(sequence, "HIERARCHICAL", Boolean.FALSE).booleanValue();

        Hashtable tabKeyInfo = getTableKeyInfo(table);
        if (tabKeyInfo == null || tabKeyInfo.size() == 0)
            return null;

        String key = table + "_";
        Hashtable zifs = getAccessFields(dacod, step);

        String[] zes = ByteUtils.sortedKeys(zifs, true, null, null);
        String temp = null;
        Hashtable v1 = null;
        boolean hierMRPused = false;
        for (int t = 0; t < zes.length; t++)
        {
            v1 = getTable(zifs, zes[t]);
            temp = "";
            String qustr = getText(v1, "QUSTR", "");
            String qufna = getText(v1, "QUFNA", "");
            String zifna = getText(v1, "ZIFNA", null);
            String fstst = getText(v1, "FSTST", null);
            Boolean multi = getBoolean(v1, "MULTI", Boolean.FALSE);
            Boolean kzini = getBoolean(v1, "KZINI", Boolean.FALSE);
            // Fields with FSTST B or C, and the validity end DATBI, take no part in the key.
            if ("B".equals(fstst) || "C".equals(fstst))
                continue;
            else
            if ("DATBI".equals(zifna))
                continue;

            Hashtable tabNameInfo = getTable(tabKeyInfo, zifna);
            // Every key field must be described for the table; a gap in that configuration aborts
            // the search.
            if (tabNameInfo == null)
                throw new IllegalStateException("Table key information not available. Access Sequence "+dacod+"/"+step);
            Long leng = getLong(tabNameInfo, "LENG", null);
            Vector hierFna = null;
            if (hier && hierarchicalFields.containsKey(dacod))
                hierFna = (Vector)hierarchicalFields.get(dacod);
            // Outside hierarchy evaluation, a run of consecutive hierarchical fields becomes one
            // '*' part padded to the first field's length. hierMRPused suppresses the following
            // fields of the run until a non-hierarchical field resets it; hierarchical fields a
            // and b followed by c give '*' and then c's value.
            if (hier && !evaluateHier && hierFna != null && hierFna.contains(zifna))
            {
                if (hierMRPused)
                    continue;
                temp = "*";
                hierMRPused = true;
            }
            else
            {
                // Header fields (KOMK, KOMKG) come from the document as a whole and item fields
                // (KOMP, KOMPG) from this item; while the hierarchy is evaluated, item fields fall
                // through to the branches below.
                if ("KOMK".equals(qustr) || "KOMKG".equals(qustr))
                {
                    temp = null;
                    Object result1 = document.getSingleValue(qufna);
                    if (result1 != null)
                        temp = result1.toString();
                }
                else
                if ((("KOMP".equals(qustr) || "KOMPG".equals(qustr))) && !evaluateHier)
                {
                    temp = null;
                    Object result1 = document.getFieldValue(procedure, qufna);
                    if (result1 != null)
                        temp = result1.toString();
                }
                else
                if ("".equals(qustr) && "".equals(qufna))
                {
                    temp = getText(v1, "QUDIW", null);
                    if (temp == null)
                        temp = null;
                }
                else
                {
                    // Any other source yields no value; while the hierarchy is evaluated, such a
                    // field is skipped instead of failing the key.
                    temp = null;
                    if (evaluateHier)
                    {
                        hierMRPused = false;
                        continue;
                    }
                }
                hierMRPused = false;

                // A missing or empty value, or a bare ';' on a multi-value field, makes the access
                // step produce no key at all, apart from the KZINI single-value case below.
                if (temp == null || "".equals(temp) || (";".equals(temp) && multi == Boolean.TRUE))
                {
                    // an empty optional field contributes an empty key part
                    if ((temp == null || "".equals(temp)) && kzini && !multi)
                        temp = "";
                    else
                    {
                        failed = true;
                        break;
                    }
                }
            }

            String ok = null;
            // A multi-value field puts the placeholder '__ZIFNA__' into the key and a table of its
            // padded values into pieces, and session.expandKeys receives both. Values are split at
            // ';', empty ones are dropped and a leading '-' or '+' is removed, so '-A;+B;;C'
            // yields A, B and C.
            if (multi)
            {
                ok = "__"+zifna+"__";
                Hashtable values = new Hashtable();
                Vector vss = Serializer.split(temp, ";");
                Enumeration ens = vss.elements();
                String k = null;
                while (ens.hasMoreElements())
                {
                    k = (String)ens.nextElement();
                    if (k == null || k.length() == 0)
                        continue;
                    if (k.charAt(0) == '-' && k.length() > 1)
                        k = k.substring(1);
                    if (k.charAt(0) == '+' && k.length() > 1)
                        k = k.substring(1);
                    k = padString(k, " ", leng.doubleValue(), false);
                    values.put(k, k);
                }
                pieces.put(ok, values);
            }
            else
                ok = padString(temp, " ", leng.doubleValue(), false);
            key = key + ok;
        }  // for

        // Trimming removes the outer padding of the finished key; duplicate keys collapse because
        // the result maps each key to itself.
        if (!failed)
        {
            key = key.trim();
            if (pieces.size() > 0)
                return session.expandKeys(pieces, key);
            else
                keys.put(key, key);
            return keys;
        }

        return null;
    }

    /**
     * Adds a record to its group's member list and stamps it with the item and step it belongs to;
     * calculateConditions reads and then removes these POSNR and STUNR stamps when it spreads the
     * group value. A record registered twice appears twice in the list.
     */
    public void registerItem(Object posnr, Object stunr, Object gkey, Hashtable conditionRecord)
    {
        conditionRecord.put("POSNR", posnr);
        conditionRecord.put("STUNR", stunr);
        Vector temp;
        if (!groupVectors.containsKey(gkey))
        {
            temp = new Vector();
            groupVectors.put(gkey, temp);
        } else
            temp = (Vector)groupVectors.get(gkey);
        temp.add(conditionRecord);
    }

    /**
     * The group key of a record is its KNUMH. It is replaced by the trimmed, non-blank text that
     * the descriptor's GRLNR callback returns, when GRLNR is not 0 or 000 and has a callback. A
     * null record gives null.
     */
    public Object resolveGroupKey(Hashtable condition, Hashtable cond, Hashtable conditionRecord)
    {
        if (!(conditionRecord instanceof Hashtable))
            return null;

        String gkey = getText(conditionRecord, "KNUMH", null);

        if (cond != null && cond.containsKey("GRLNR"))
        {
            Object gl = cond.get("GRLNR");
            String group = null;
            if (gl != null)
            {
                if (gl instanceof Long)
                    gl = gl.toString();
                if (gl != null && !"000".equals(gl) && !"0".equals(gl) && exitHooks.groupNumberMap.containsKey(gl))
                    group = toText(invokeCallback(exitHooks.session, exitHooks.groupNumberMap.get(gl), new Object[] {condition, conditionRecord}));
            }
            if (group != null)
            {
                String t = group.trim();
                if (t.length() > 0)
                    gkey = t;
            }
        }
        return gkey;
    }

    /**
     * Creates the working copy of a found record and stores it in document.conditionRecords under
     * item, step and recordNo, replacing whatever was there. KOBLI and DRUKZ come from the step
     * entry, KNUMH and VAKEY from the found record, and rate, units, KRECH, scale indicators and
     * KONMS from one KONP line. With a null found record, only the step fields are set.
     */
    public Hashtable buildConditionRecord(final String procedure, final String step, final Hashtable condition, Hashtable conditionRecord, final Object recordNo) throws UomConversionException
    {
        final Hashtable result = new Hashtable();
        putNested(document.conditionRecords, new String[] {procedure, step, recordNo.toString()}, result, 0);

        // KOBLI is always set, false when the step entry lacks it.
        Boolean value = getBoolean(condition, "KOBLI", Boolean.FALSE);
        if (value != null)
            result.put("KOBLI", value);

        String stringValue = getText(condition, "DRUKZ", null);
        if (stringValue != null)
            result.put("DRUKZ", stringValue);

        if (conditionRecord != null)
        {
            stringValue = getText(conditionRecord, "KNUMH", null);
            if (stringValue != null)
                result.put("KNUMH", stringValue);
            stringValue = getText(conditionRecord, "VAKEY", null);
            if (stringValue != null)
                result.put("VAKEY", stringValue);

            // Only the first KONP line that the enumeration yields is used; for procedure type A,
            // isConditionValid allows exactly one line, which makes the choice definite there.
            Hashtable konp = getTable(conditionRecord, "KONP");
            if (konp != null)
            {
                Enumeration enn = konp.keys();
                Object tempObj = null;
                Double number = null;
                while (enn.hasMoreElements())
                {
                    tempObj = enn.nextElement();
                    Hashtable subtable = getTable(konp, tempObj);
                    if (subtable == null)
                        continue;

                    // KBETR is turned into a Double, while KMEIN, KPEIN and KONMS are copied as
                    // stored.
                    tempObj = subtable.get("KBETR");
                    if (tempObj != null)
                        result.put("KBETR", HashtableUtils.toDoubleValue(tempObj));
                    tempObj = subtable.get("KMEIN");
                    if (tempObj != null)
                        result.put("KMEIN", tempObj);
                    tempObj = subtable.get("KPEIN");
                    if (tempObj != null)
                        result.put("KPEIN", tempObj);
                    number = getDouble(subtable, "KRECH", null);
                    result.put("KRECH", number);
                    number = getDouble(subtable, "KZBZG", null);
                    if (number != null)
                        result.put("KZBZG", number);
                    number = getDouble(subtable, "STFKZ", null);
                    if (number != null)
                        result.put("STFKZ", number);
                    tempObj = subtable.get("KONMS");
                    if (tempObj != null)
                        result.put("KONMS", tempObj);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Looks the keys up in the condition table of the type's key length and returns the records
     * that pass isConditionValid. The result is nested by access step when keysTS maps keys to
     * steps, else keyed by record number. In hierarchical mode it first fetches only the matching
     * keys, narrows them to the best-matching level, then fetches the full records of those.
     * Returns null when there are no keys, no key length or no hits.
     */
    public Hashtable searchConditionRecords(final String procedure, final Hashtable condition, final String pdate, final Hashtable keys, Hashtable keysTS, final boolean evaluateHier, boolean hier, final Hashtable tvap)
    {
        String tbtyp = null;
        Long klng = null;

        if (keys.size() == 0)
            return null;

        tbtyp = getConditionType(condition);
        String rkschl = null;
        rkschl = getText(getConditionDescriptor(condition), "RKSCHL", tbtyp);
        klng = getLong(keyLengths, rkschl, null);
        if (klng == null)
            return null;

        // The filter for session.searchTable is one 'and' clause with an 'in' test on column key,
        // or on filter1 or filter2 when evaluating or using the hierarchy; 'val' is set to the
        // keys before each query.
        Hashtable temping = new Hashtable();
        Hashtable arguments = new Hashtable();
        if (evaluateHier)
        {
            arguments.put("col", "filter1");
        } else
        if (hier)
        {
            arguments.put("col", "filter2");
        } else
            arguments.put("col", "key");
        arguments.put("op", "in");
        Hashtable temp = new Hashtable();
        temp.put("0", arguments);
        temping.put("and", temp);

        Object result1;
        Object result2;
        Hashtable result = null;
        Hashtable options = new Hashtable();
        // Hierarchical searches fetch only keys here; the full rows are fetched once the best keys
        // are known.
        if (hier)
            options.put("result", "key");
        else
            options.put("result", "all");

        // large key sets are queried in chunks of 500
        int num = keys.size();
        // The caller's key table is consumed. Keys move into 'bits' until it holds 500 or at most
        // 500 remain, and the rest goes in one last query; with 1200 keys the queries get 500, 200
        // and 500 keys, and all results are merged into one table.
        if (num > 500)
        {
            result = new Hashtable();
            Hashtable bits = new Hashtable();
            Enumeration enn = keys.keys();
            // The loop iterates a snapshot, because keys are removed from the table while it runs.
            enn = ByteUtils.snapshot(enn);
            Object key = null;
            while (num > 500)
            {
                key = enn.nextElement();
                bits.put(key, keys.get(key));
                keys.remove(key);
                num--;
                if (bits.size() >= 500 || num <= 500)
                {
                    arguments.put("val", bits);
                    result1 = session.searchTable(klng, null, temping, options);
                    if (result1 instanceof Hashtable)
                    {
                        result2 = (Hashtable)result1;
                        ByteUtils.mergeInto((Hashtable)result1, result);
                        ((Hashtable)result2).clear();
                    }
                    bits.clear();
                }
            }
            if (keys.size() > 0)
            {
                arguments.put("val", keys);
                result1 = session.searchTable(klng, null, temping, options);
                if (result1 instanceof Hashtable)
                {
                    result2 = (Hashtable)result1;
                    ByteUtils.mergeInto((Hashtable)result1, result);
                    ((Hashtable)result2).clear();
                }
                keys.clear();
            }
        } else
        {
            arguments.put("val", keys);
            result1 = session.searchTable(klng, null, temping, options);
            if (!(result1 instanceof Hashtable))
                return null;
            result = (Hashtable)result1;
            keys.clear();
        }
        if (result == null || result.size() == 0)
            return null;

        // Hierarchy resolution: each hit key is cut into its fields at fixed offsets and compared
        // with the document, level by level.
        if (hier)
        {
            Hashtable hie = new Hashtable();
            Hashtable realHie = new Hashtable();
            // The sequence entry tvap gives the sequence, access step and table, whose field list
            // supplies the offsets.
            String dacod = getText(tvap, "KOZGF", null);
            String dapos = getText(tvap, "KOLNR", null);
            String tabnr = getText(tvap, "KOTAB", null);
            Hashtable zes = getAccessFields(dacod, dapos);
            Hashtable tabFields = getTableKeyInfo(tabnr);
            Hashtable hierfields = new Hashtable();
            Object tempObj = null;
            Object tempObj2 = null;
            Hashtable v1 = null;
            String as1 = null;
            String fieldName = null;
            String k = null;
            String[] stunrs = ByteUtils.sortedKeys(zes, true, null, null);
            // Key parts start after the table id and its underscore, and each field's LENG
            // advances the offset; for table A005, fields of length 3 and 10 start at 5 and 8. The
            // scan stops at the first field without LENG, or at KFRST, DATBI or KBSTAT.
            int offset = (tabnr.length() + 1);
            int leng = 0;
            for (int ti = 0; ti < stunrs.length; ti++)
            {
                k = stunrs[ti];
                v1 = (Hashtable)zes.get(k);
                as1 = getText(v1, "FSTST", null);
                fieldName = getText(v1, "ZIFNA", null);
                Long llleng = getLong(getTable(tabFields, fieldName), "LENG", null);
                if (llleng == null || "KFRST".equals(fieldName) || "DATBI".equals(fieldName) || ("KBSTAT".equals(fieldName)))
                    break;

                // Fields with FSTST A and an MBWRT are grouped by MBWRT, and each group forms one
                // hierarchy level.
                if ("A".equals(as1))
                {
                    tempObj = getDouble(v1, "MBWRT", null);
                    if (tempObj != null)
                    {
                        if (hierfields.containsKey(tempObj))
                            tempObj2 = (Hashtable)hierfields.get(tempObj);
                        else
                        {
                            tempObj2 = new Hashtable(0);
                            hierfields.put(tempObj, tempObj2);
                        }
                        ((Hashtable)tempObj2).put(k, v1);
                    }
                }
                // OFFSET is written into the shared entry of accessFieldTable, so it stays there
                // for later calls.
                v1.put("OFFSET", new Double(offset));
                leng = (int)Math.ceil(llleng.doubleValue());
                offset += leng;
            }
            String templ = null;
            String prior = null;
            Vector lastVec = null;
            Vector vec = null;
            Vector notFound = new Vector(0);
            Hashtable bestHie = new Hashtable();
            tempObj = null;
            // all[] receives the levels by insertion, each new level shifting larger ones right,
            // so levels 3, 1 and 2 end as 1, 2, 3.
            Double[] all = new Double[hierfields.size()];
            Hashtable wqe = null;

            int t2 = 0;
            int ts = 0;
            Double pie = null;
            Enumeration enn = hierfields.keys();
            // sort the MBWRT levels ascending
            while (enn.hasMoreElements())
            {
                tempObj = enn.nextElement();
                pie = ((Double)tempObj);
                for (ts = 0; ts < all.length; ts++)
                {
                    tempObj2 = all[ts];
                    if (tempObj2 == null)
                    {
                        all[ts] = pie;
                        break;
                    }
                    if (((Double)tempObj2).compareTo(pie) > 0)
                    {
                        for (t2 = (all.length - 2); t2 >= ts; t2--)
                        {
                            all[t2+1] = all[t2];
                        }
                        all[ts] = pie;
                        break;
                    }
                }
            }  // while hierfields.keys.hasMoreElements

            Double a = null;
            // Levels are processed lowest MBWRT first, and at ts 0 every hit key enters notFound.
            // A key whose field matches the document value at level ts gains bit 2^(levels - ts)
            // in hie, so with three levels a match on the first gives 8, which outweighs 4 + 2
            // from matches on the other two.
            for (ts = 0; ts < all.length; ts++)
            {
                a = all[ts];
                wqe = (Hashtable)hierfields.get(a);
                vec = new Vector();
                enn = ByteUtils.snapshot(result.keys());

                while (enn.hasMoreElements())
                {
                    templ = (String)enn.nextElement();
                    if (ts == 0)
                        notFound.add(templ);
                    Enumeration enn2 = wqe.keys();
                    while (enn2.hasMoreElements())
                    {
                        tempObj2 = enn2.nextElement();
                        v1 = (Hashtable)wqe.get(tempObj2);
                        as1 = getText(v1, "FSTST", null);
                        fieldName = getText(v1, "ZIFNA", null);
                        String qustr = getText(v1, "QUSTR", null);
                        String qufna = getText(v1, "QUFNA", null);
                        Long llleng = getLong(getTable(tabFields, fieldName), "LENG", null);
                        Double offs = getDouble(v1, "OFFSET", null);
                        // A key too short to hold the field stays a candidate of this level.
                        if (templ.length() < (llleng.intValue() + offs.intValue()))
                        {
                            if (!vec.contains(templ))
                                vec.add(templ);
                            continue;
                        }
                        prior = templ.substring(offs.intValue(), offs.intValue()+llleng.intValue());
                        if (prior != null)
                            prior = prior.trim();

                        String temp2 = null;
                        if ("KOMK".equals(qustr) || "KOMKG".equals(qustr))
                        {
                            temp2 = null;
                            result1 = document.getSingleValue(qufna);
                            if (result1 != null)
                                temp2 = result1.toString();
                        }
                        else
                        if ("KOMP".equals(qustr) || "KOMPG".equals(qustr))
                        {
                            temp2 = null;
                            result1 = document.getFieldValue(procedure, qufna);
                            if (result1 != null)
                                temp2 = result1.toString();
                        }

                        if ("A".equals(as1))
                        {
                            // A blank field in the key acts as a wildcard: the key stays a
                            // candidate but scores nothing.
                            if (StringUtils2.isBlank(prior))
                            {
                                if (!vec.contains(templ))
                                    vec.add(templ);
                            } else
                            {
                                // On a match, the key leaves notFound and gains this level's bit.
                                if (prior.equals(temp2))
                                {
                                    notFound.removeElement(templ);
                                    if (!vec.contains(templ))
                                        vec.add(templ);
                                    if (!hie.containsKey(templ))
                                        hie.put(templ, new Integer((int) Math.pow(2, all.length - ts)));
                                    else
                                    {
                                        Integer pint = (Integer)hie.get(templ);
                                        pint = new Integer(pint.intValue() | ((int) Math.pow(2, all.length - ts)));
                                        hie.put(templ, pint);
                                    }
                                } else
                                {
                                    // A mismatch against a non-blank key field removes the key
                                    // from every list and from the hits, and stops checking that
                                    // key's other fields at this level.
                                    if (StringUtils2.isBlank(temp2))
                                    {
                                        notFound.removeElement(templ);
                                        vec.removeElement(templ);
                                        if (lastVec != null && lastVec.contains(templ))
                                            lastVec.removeElement(templ);
                                        result.remove(templ);
                                    } else
                                    {
                                        notFound.removeElement(templ);
                                        vec.removeElement(templ);
                                        if (lastVec != null && lastVec.contains(templ))
                                            lastVec.removeElement(templ);
                                        result.remove(templ);
                                    }
                                    break;
                                }
                            }
                        }
                    }  // while enn2.hasMoreElements
                }  // while enn.hasMoreElements
                // After a level, candidates of the previous level that are not candidates of this
                // level are dropped from the hits; a level with no candidates leaves lastVec as it
                // was.
                if (vec.size() > 0)
                {
                    if (lastVec != null)
                    {
                        Enumeration ens = lastVec.elements();
                        while (ens.hasMoreElements())
                        {
                            k = (String)ens.nextElement();
                            if (!vec.contains(k))
                                result.remove(k);
                        }
                    }
                    lastVec = vec;
                }
            }  // for ts
            // The survivors are the last level's candidates, with keys that never matched dropped
            // from the hits; if there are none, the previous non-empty level's candidates, else
            // the keys that nothing matched.
            if (vec != null && vec.size() > 0)
            {
                if (notFound.size() > 0)
                {
                    Enumeration ens = notFound.elements();
                    while (ens.hasMoreElements())
                    {
                        k = (String)ens.nextElement();
                        result.remove(k);
                    }
                }
                Enumeration ens = vec.elements();
                while (ens.hasMoreElements())
                {
                    k = (String)ens.nextElement();
                    realHie.put(k, k);
                }
            }
            else
            if (lastVec != null && lastVec.size() > 0)
            {
                Enumeration ens = lastVec.elements();
                while (ens.hasMoreElements())
                {
                    k = (String)ens.nextElement();
                    realHie.put(k, k);
                }
            }
            else
            if (notFound.size() > 0)
            {
                Enumeration ens = notFound.elements();
                while (ens.hasMoreElements())
                {
                    k = (String)ens.nextElement();
                    realHie.put(k, k);
                }
            }

            // Among several survivors, only those with the highest bit score are kept, ties
            // keeping all of them; survivors without a score are ignored here.
            if (realHie.size() > 1)
            {
                enn = realHie.keys();
                int sum = 0;
                while (enn.hasMoreElements())
                {
                    k = (String)enn.nextElement();
                    if (hie.containsKey(k))
                    {
                        Integer value = (Integer)hie.get(k);
                        if (sum == value.intValue())
                            bestHie.put(k, k);
                        if (sum < value.intValue())
                        {
                            bestHie.clear();
                            bestHie.put(k, k);
                            sum = value.intValue();
                        }
                    }
                }
            }

            // When no survivor scored, all survivors are used.
            if (bestHie.size() <= 0)
                bestHie = realHie;
            if (bestHie.size() == 0)
                return null;
            // The second query fetches the full rows of the chosen keys by column key.
            options.put("result", "all");
            arguments.put("col", "key");
            arguments.put("val", bestHie);
            result1 = session.searchTable(klng, null, temping, options);
            if (!(result1 instanceof Hashtable))
                return null;
            result = (Hashtable)result1;
            if (result == null || result.size() == 0)
                return null;

        }  // hier - lookup hierarchy records and examine/resolve

        // parse resulting records and accept only those within validity time range
        final Hashtable parsed = new Hashtable();
        Enumeration enn = result.keys();
        String id = null;
        Object row = null;
        Object assignedKey = null;
        int counter = 0;
        Object tempObj = null;
        Object tempObj2 = null;
        Hashtable precord = null;
        while (enn.hasMoreElements())
        {
            id = enn.nextElement().toString();
            row = result.get(id);
            row = getTable((Hashtable)row, "data");
            // keysTS maps each searched key to its access step; under hierarchy evaluation, the
            // row's filter1 value is looked up instead of the key.
            if (keysTS instanceof Hashtable)
            {
                assignedKey = (String)keysTS.get(id);
                if (evaluateHier)
                {
                    tempObj = getText((Hashtable)result.get(id), "filter1", null);
                    if (tempObj != null && ((String)tempObj).length() > 0)
                        assignedKey = (String)keysTS.get((String)tempObj);
                }
            } else
                assignedKey = null;

            // COUNT, as text or Long, tells whether the row holds several records, and it is
            // removed so that only records remain; a malformed COUNT counts as 0, meaning a single
            // record.
            counter = 0;
            try
            {
                tempObj = ((Hashtable)row).get("COUNT");
                if (tempObj instanceof String)
                    counter = Integer.parseInt((String)tempObj);
            } catch (Exception e) {}
            try
            {
                if (tempObj instanceof Long)
                    counter = ((Long)tempObj).intValue();
            } catch (Exception e) {}
            ((Hashtable)row).remove("COUNT");
            // isConditionValid receives the first '_'-separated token of the key, the table id, to
            // find the table's key info.
            String vakey = Serializer.getToken(id, "_", 0L);
            if (counter > 1)
            {
                // mulitple conditions/condition records matched
                // assumption: row contains more than 1 matching record
                Enumeration enn2 = ((Hashtable)row).keys();
                while (enn2.hasMoreElements())
                {
                    tempObj2 = (String)enn2.nextElement();
                    precord = (Hashtable)((Hashtable)row).get(tempObj2);
                    // Each record gets the full key as VAKEY; applyScaleRate later uses it with
                    // KNUMH to read the stored record again.
                    precord.put("VAKEY", id);

                    if (!isConditionValid(vakey, pdate, precord))
                        continue;
                    if (assignedKey != null)
                        putNested(parsed, new String[] {(String)assignedKey, (String)tempObj2}, precord, 0);
                    else
                        putNested(parsed, new String[] {(String)tempObj2}, precord, 0);
                }
            } else
            {
                // single condition/condition record matched
                precord = (Hashtable)row;
                boolean valid = isConditionValid(vakey, pdate, precord);
                row = getText((Hashtable)row, "KNUMH", null);
                precord.put("VAKEY", id);
                if (!valid)
                    continue;
                if (assignedKey != null)
                    putNested(parsed, new String[] {(String)assignedKey, (String)row}, precord, 0);
                else
                    putNested(parsed, new String[] {(String)row}, precord, 0);
            }  // if counter

        }  // while enn.hasMoreElements

        return parsed;
    }

    /**
     * Decides whether records are searched for a step. ACCESS_MODE blank needs only an access
     * sequence, and N or - forbids the search. C asks the checkAccess hook with the sequence flag;
     * any other value, including a missing one, passes 'not KSTAT and has a sequence' to the hook.
     * An allowed step with KOBED also needs that requirement active in conditionActive and
     * accepted by checkValid.
     */
    public boolean isAccessAllowed(String procedure, Hashtable condition)
    {
        Hashtable descr;
        boolean result = false;
        boolean temp = false;

        descr = getConditionDescriptor(condition);

        String action = getText(condition, "ACCESS_MODE", null);
        if ("".equals(action) || " ".equals(action))
            result = hasAccessSequence(descr);
        else
        if ("N".equals(action) || "-".equals(action))
            result = false;
        else
        if ("C".equals(action))
        {
            temp = hasAccessSequence(descr);
            result = exitHooks.checkAccess(procedure, condition.get("STUNR"), temp);
        }
        else
        {
            temp = !getBoolean(condition, "KSTAT", Boolean.FALSE).booleanValue();
            temp = temp && (hasAccessSequence(descr));
            result = exitHooks.checkAccess(procedure, condition.get("STUNR"), temp);
        }

        if (result && condition.containsKey("KOBED"))
        {
            Object o = null;
            o = condition.get("KOBED");
            // o.toString() lets a Long requirement number find the text key written by
            // evaluateConditionFlags.
            result = getBoolean(conditionActive, o.toString(), Boolean.TRUE).booleanValue() && exitHooks.checkValid(o, procedure, condition);
        }

        return result;
    }

    /**
     * Decides whether a found record may be used on the given date for the given table, logging
     * failures at level 10. Procedure type A requires exactly one KONP line. Tables whose key info
     * has DATBI require the date, as yyyymmdd digits, to lie inclusively within at least one
     * VALIDITY range. The condValid callback receives the outcome and may replace it.
     */
    public boolean isConditionValid(final String table, final String date, final Hashtable record)
    {
        String knumh;
        boolean result;

        knumh = getText(record, "KNUMH", "");

        result = true;

        // for procedure type A a record needs exactly one item

        if (procedureType == 'A')
        {
            if (!record.containsKey("KONP"))
            {
                messageLog.log((byte) 10, "Condition record " + knumh + " found but has no items (1).");
                result = false;
            } else
            {
                Hashtable konp = getTable(record, "KONP");
                if (konp == null)
                {
                    messageLog.log((byte) 10, "Condition record " + knumh + " found but has no items (2).");
                    result = false;
                } else
                {
                    if (konp.size() < 1)
                    {
                        messageLog.log((byte) 10, "Condition record " + knumh + " found but has no items (3).");
                        result = false;
                    } else
                    if (konp.size() > 1)
                    {
                        messageLog.log((byte) 10, "Condition record " + knumh + " found but has invalid number of items (" + konp.size() + ").");
                        result = false;
                    }
                }
            }
        }

        // check range of validity

        if (result)
        {
            Hashtable cond = getTableKeyInfo(table);
            if (cond.containsKey("DATBI"))
            {
                int validFrom, validTo;
                // The date must be all digits, since parseInt throws otherwise; a record without
                // VALIDITY is invalid for such tables.
                int dat = Integer.parseInt(date);

                Hashtable ranges = getTable(record, "VALIDITY");
                if (ranges != null)
                {
                    Enumeration enn = ranges.keys();
                    Object eee = null;
                    Hashtable range = null;
                    result = false;
                    while (enn.hasMoreElements() && result == false)
                    {
                        eee = enn.nextElement();
                        range = getTable(ranges, eee);
                        if (range != null)
                        {
                            validFrom = Integer.parseInt(getText(range, "DATAB", "99991231"));
                            validTo = Integer.parseInt(getText(range, "DATBI", "19700101"));  // yyyymmdd
                            if (dat >= validFrom && dat <= validTo)
                                result = true;
                        }
                    }
                } else
                    result = false;
                if (!result)
                    messageLog.log((byte) 10, "Condition record " + knumh + " found but is not valid on " + date + ".");
            }
        }

        if (result)
        {
            getTableKeyInfo(table).containsKey("KFRST");
        }

        // handle callback "condition record is valid"

        if (exitHooks.condValid != null)
        {
            // The callback gets two nulls, then table, date, record and the computed result; a
            // Boolean, or the text true or false in any case, replaces the result, and any other
            // return keeps it.
            Object callbackResult = invokeCallback(exitHooks.session, exitHooks.condValid, new Object[] {null, null, table, date, record, Boolean.valueOf(result)});
            if (callbackResult instanceof Boolean)
                result = ((Boolean)callbackResult).booleanValue();
            else
            if (callbackResult instanceof String)
            {
                String text = (String)callbackResult;
                if ("true".equalsIgnoreCase(text))
                    result = true;
                if ("false".equalsIgnoreCase(text))
                    result = false;
            }
        }

        return result;
    }

    /**
     * Collects the usable records of one step for one item, numbered '1', '2' and so on in
     * access-step order. It needs the item's PRSDT and a descriptor with an access sequence, else
     * it returns null. Access steps whose KOBED requirement is inactive or fails checkValid are
     * skipped, and an exclusive step (KZEXL) with hits returns only its own records.
     */
    public Hashtable findConditionRecords(String procedure, String step, Hashtable condition, boolean evaluateHier)
    {
        Hashtable descr = getConditionDescriptor(condition);
        if (descr == null)
            return null;
        if (procedure == null)
            return null;

        boolean hierarchical = getBoolean(descr, "HIERARCHICAL", Boolean.FALSE).booleanValue();
        Hashtable fetched = null;
        // Hierarchical descriptors search each access step separately, and the entry's own
        // HIERARCHICAL flag chooses the hierarchy mode of that search.
        if (hierarchical)
        {
            // search each access step on its own
            Hashtable mrp = new Hashtable();
            Hashtable temp = getConditionDescriptor(condition);
            Hashtable access = getAccessSequence(temp);
            Hashtable v = null;
            if (temp != null && access != null)
            {
                Hashtable item = document.getItem(procedure);
                String pdate = getText(item, "PRSDT", null);
                if (pdate != null)
                {
                    int i = 0;
                    int count = 0;
                    String key = null;
                    boolean useTS = false;
                    String[] steps = ByteUtils.sortedKeys(access, true, null, null);
                    for (i = 0; i < steps.length; i++)
                    {
                        key = steps[i];
                        Hashtable entry = getAccessSequenceEntry(access, key);
                        useTS = getBoolean(entry, "HIERARCHICAL", Boolean.FALSE).booleanValue();
                        Object accessCond = getText(entry, "KOBED", null);
                        if (accessCond != null)
                        {
                            // The per-access-step requirement follows the same rule as in
                            // isAccessAllowed: active in conditionActive and accepted by
                            // checkValid.
                            if (!getBoolean(conditionActive, accessCond.toString(), Boolean.TRUE).booleanValue() || !exitHooks.checkValid(accessCond, procedure, condition))
                                continue;
                        }
                        v = buildAccessKeys(procedure, temp, entry, key, evaluateHier);
                        if (v == null || v.size() <= 0)
                            continue;
                        fetched = searchConditionRecords(procedure, condition, pdate, v, null, evaluateHier, useTS, entry);
                        if (fetched != null && fetched.size() > 0)
                        {
                            if (fetched.size() > 0)
                            {
                                // For an exclusive step with hits, its records, renumbered from 1,
                                // replace everything gathered from earlier steps and end the
                                // search.
                                if (getBoolean(entry, "KZEXL", Boolean.FALSE).booleanValue())  // exclusive?
                                {
                                    mrp = new Hashtable();
                                    int counter = 1;
                                    String[] fieldNos = ByteUtils.sortedKeys(fetched, true, null, null);
                                    for (int t = 0; t < fieldNos.length; t++)
                                    {
                                        mrp.put("" + counter, fetched.get(fieldNos[t]));
                                        counter++;
                                    }
                                    return mrp;
                                } else
                                {
                                    // Non-exclusive hits are appended and the numbering continues
                                    // across steps; two hits at step 10 and one at step 20 give 1,
                                    // 2 and 3.
                                    String[] fieldNos = ByteUtils.sortedKeys(fetched, true, null, null);
                                    for (int t = 0; t < fieldNos.length; t++)
                                    {
                                        count++;
                                        mrp.put("" + count, fetched.get(fieldNos[t]));
                                    }
                                }
                            }
                        }  // if fetched.size > 0
                    }  // for
                    return mrp;
                }
            }
            return null;
        } else
        {
            // collect the keys of all access steps and search them together
            Hashtable virtualTable = new Hashtable();
            Hashtable temp = getConditionDescriptor(condition);
            Hashtable access = getAccessSequence(temp);
            Hashtable v = null;
            Hashtable temping = null;
            if (temp != null && access != null)
            {
                Hashtable item = document.getItem(procedure);
                String pdate = getText(item, "PRSDT", null);
                if (pdate != null)
                {
                    // keyFields gathers the keys of all access steps for one combined search, and
                    // tempKfs remembers each key's step so the search groups its hits by step; a
                    // key built by two steps is credited to the later one.
                    Hashtable keyFields = new Hashtable();
                    Hashtable tempKfs = new Hashtable();
                    int w = 0;

                    String[] steps = ByteUtils.sortedKeys(access, true, null, null);
                    for (int r = 0; r < steps.length; r++)
                    {
                        String step2 = steps[r];

                        temping = getAccessSequenceEntry(access, step2);
                        Object accessCond = getText(temping, "KOBED", null);
                        if (accessCond != null)
                        {
                            if (!getBoolean(conditionActive, accessCond.toString(), Boolean.TRUE).booleanValue() || !exitHooks.checkValid(accessCond, procedure, condition))
                                continue;
                        }
                        v = buildAccessKeys(procedure, temp, temping, step2, evaluateHier);
                        if (v == null || v.size() <= 0)
                            continue;
                        // remember the access step of every key
                        Enumeration enn = v.keys();
                        Object key = null;
                        while (enn.hasMoreElements())
                        {
                            key = enn.nextElement();
                            tempKfs.put(key, step2);
                        }
                        ByteUtils.mergeInto(v, keyFields);
                    }
                    if (keyFields.size() > 0)
                    {
                        // The combined search runs with hier false, whatever the entries'
                        // HIERARCHICAL flags say.
                        Hashtable ranges = searchConditionRecords(procedure, condition, pdate, keyFields, tempKfs, evaluateHier, false, null);
                        if (ranges != null && ranges.size() > 0)
                        {
                            // Hits are laid out in access-step order with the same exclusive rule:
                            // an exclusive step with hits drops the earlier steps' records and
                            // stops the layout.
                            for (int r = 0; r < steps.length; r++)
                            {
                                String step2 = steps[r];
                                temping = getAccessSequenceEntry(access, step2);
                                if (ranges.containsKey(step2))
                                {
                                    if (getBoolean(temping, "KZEXL", Boolean.FALSE).booleanValue())  // exclusive?
                                    {
                                        virtualTable = new Hashtable();
                                        Hashtable temp2 = (Hashtable)ranges.get(step2);
                                        String[] keys = ByteUtils.sortedKeys(temp2, true, null, null);
                                        int z = 1;
                                        for (int y = 0; y < keys.length; y++)
                                        {
                                            virtualTable.put("" + z, temp2.get(keys[y]));
                                            z++;
                                        }
                                        break;  // aka exclusive
                                    }

                                    Hashtable temp2 = (Hashtable)ranges.get(step2);
                                    String[] keys = ByteUtils.sortedKeys(temp2, true, null, null);
                                    for (int y = 0; y < keys.length; y++)
                                    {
                                        virtualTable.put("" + (w+1), temp2.get(keys[y]));
                                        w++;
                                    }
                                }
                            }
                        }
                    }
                    return virtualTable;
                }
            }
            return null;
        }
    }

    /**
     * Reads the stored row with the given key directly and returns the record numbered knumh. When
     * the row holds several records (COUNT above 1), that is the sub-table keyed knumh; otherwise
     * it is the row itself if its KNUMH equals knumh. Returns null when the key length, the row or
     * a match is missing; knumh must not be null.
     */
    public Hashtable findRecordByNumber(Hashtable condition, String key, String knumh)
    {
        String tbtyp = null;
        Long klng = null;

        if (key == null)
            return null;

        // determine required key length klng to access
        // the condition record

        tbtyp = getConditionType(condition);
        String rkschl = null;
        rkschl = getText(getConditionDescriptor(condition), "RKSCHL", tbtyp);
        klng = getLong(keyLengths, rkschl, null);
        if (klng == null)
            return null;

        Object result1 = session.readKeyRecord(klng, key);
        if (!(result1 instanceof Hashtable))
            return null;

        Hashtable rec =
        getTable((Hashtable)result1, "data");
        if (rec == null)
            return null;

        int count;
        Object tempObj = null;

        count = 0;
        try
        {
            tempObj = rec.get("COUNT");
            rec.remove("COUNT");
            if (tempObj instanceof String)
                count = Integer.parseInt((String)tempObj);
            if (tempObj instanceof Long)
                count = ((Long)tempObj).intValue();
        } catch (Exception e) {}

        if (count > 1)
        {
            // mulitple conditions/condition records matched
            // assumption: row contains more than 1 matching record
            return getTable(rec, knumh);
        } else
        {
            // single condition/condition record matched
            String row = getText(rec, "KNUMH", null);
            if (knumh.equals(row))
                return rec;
        }  // if counter

        return null;
    }

    /**
     * Sets the value KWERT of a record from KAWRT, KBETR and KPEIN according to KRECH, rounded to
     * two places; a scaled non-group record first gets KBETR from applyScaleRate. Group members
     * (isGroup) keep the rate the group pass gave them. Without a descriptor, KWERT comes from the
     * range sum for type 12 and KBETR is derived back from it. A KOFRM formula on the step entry
     * may finally override KWERT.
     */
    public void calculateValue(final String procedure, final String step, final Hashtable condition, Hashtable conditionRecord, final boolean isGroup) throws UomConversionException
    {
        Double value1;
        Double value2;
        double doubleValue;

        Hashtable cond = null;
        Double recipe = null;
        Double scaleIndicator = null;
        recipe = getDouble(conditionRecord, "KRECH", new Double(0));

        cond = getConditionDescriptor(condition);
        if (cond != null)
        {
            if (!isGroup)
            {
                scaleIndicator = getDouble(conditionRecord, "KZBZG", null);
                if (scaleIndicator != null && scaleIndicator.intValue() > 0)
                    applyScaleRate(step, procedure, condition, conditionRecord);
            }

            switch (recipe.intValue())
            {
                // KAWRT 200 and KBETR 25 give 200 * 25 / 1000 = 5.00.
                case 10:  // (KAWRT * KBETR) / 1000
                    Double v1 = getDouble(conditionRecord, "KAWRT", new Double(0));
                    Double c1 = getDouble(conditionRecord, "KBETR", new Double(0));
                    doubleValue = v1.doubleValue() * c1.doubleValue();
                    conditionRecord.put("KWERT", roundScale(2, doubleValue / 1000));
                    break;
                case 11:  // amount
                    value2 = getDouble(conditionRecord, "KBETR", new Double(0));
                    conditionRecord.put("KWERT", roundScale(2, value2.doubleValue()));
                    break;
                // KPEIN defaults to 1, so KAWRT 3 and KBETR 9.99 give 29.97; with KPEIN 10 the
                // same inputs give 3.00.
                case 12:  // (KAWRT * KBETR) / KPEIN
                    Double value0 = getDouble(conditionRecord, "KAWRT", new Double(0));
                    value2 = getDouble(conditionRecord, "KBETR", new Double(0));
                    value1 = getDouble(conditionRecord, "KPEIN", new Double(1));
                    doubleValue = value0.doubleValue() * value2.doubleValue();
                    conditionRecord.put("KWERT", roundScale(2, doubleValue / value1.doubleValue()));
                    break;
                // Type 16 leaves KWERT as it is.
                case 16:
                    break;
                // KAWRT 1190 and KBETR 190 give 190 * 1190 / 1190 = 190.00.
                case 17:  // KAWRT * KBETR / (KBETR + 1000)
                    v1 = getDouble(conditionRecord, "KAWRT", new Double(0));
                    c1 = getDouble(conditionRecord, "KBETR", new Double(0));
                    doubleValue = c1.doubleValue() * v1.doubleValue() / (c1.doubleValue() + 1000);
                    conditionRecord.put("KWERT", roundScale(2, doubleValue));
                    break;
                default:
                    throw new IllegalStateException("Calculation type " + recipe + " not supported for step " + step + " of " + procedureType + "/" + procedureName + "/" + procedureCode);
            }
        } else
        {
            // if condition record has no condition type reference
            // only recipe 12 takes a value

            value1 = 0.0;
            // Only type 12 takes a value, which is the range sum, else the item's NETWR, else 0;
            // every other type gets KWERT 0.
            if (recipe.intValue() == 12)
            {
                value1 = sumRangeValues(procedure, condition);
                if (value1 == null)
                {
                    Hashtable mrp = document.getItem(procedure);
                    if (mrp != null)
                        value1 = getDouble(mrp, "NETWR", new Double(0)).doubleValue();
                    else value1 = 0.0;
                }
            }
            conditionRecord.put("KWERT", value1.doubleValue());
            value2 = getDouble(conditionRecord, "KAWRT", new Double(0));
            // KBETR is derived as KWERT / KAWRT, e.g. 100 over 4 gives 25.00; it is 0 when either
            // is zero, which avoids the division.
            if (value1 == 0 || value2 == 0)
                conditionRecord.put("KBETR", new Double(0));
            else
                conditionRecord.put("KBETR", roundScale(2, value1.doubleValue()/value2.doubleValue()));
        }

        // The formula hook is evaluated whenever the step entry holds KOFRM at all; a null result
        // keeps the computed value.
        if (condition.containsKey("KOFRM"))
        {
            Object f = null;
            f = condition.get("KOFRM");
            value1 = exitHooks.evaluateFormula(f, condition, conditionRecord);
            if (value1 != null)
                conditionRecord.put("KWERT", value1);
        }
    }

    /**
     * Folds a record's KWERT into the item according to the descriptor's KOAID. D adds it to
     * MWSBP, B makes it the new NETWR and clears MWSBP, and C does nothing. Anything else,
     * including no descriptor, adds it to NETWR. Sums are rounded to two places, e.g. NETWR 100
     * with KWERT -12.5 gives 87.50.
     */
    public void accumulateNetValue(String procedure, String step, Hashtable condition, Hashtable conditionRecord)
    {
        String kawrt = null;
        Double value1;
        double doubleValue;
        int currentStep;
        int compareStep;
        Object result = null;

        Hashtable cond = getConditionDescriptor(condition);
        kawrt = getText(cond, "KOAID", null);

        Hashtable mrp = document.getItem(procedure);
        if (mrp == null)
            return;

        if ("D".equals(kawrt))
        {
            doubleValue = getDouble(mrp, "MWSBP", new Double(0)).doubleValue();
            value1 = new Double(roundScale(2, getDouble(conditionRecord, "KWERT", new Double(0)).doubleValue() + doubleValue));
            mrp.put("MWSBP", value1);
        } else
        if ("B".equals(kawrt))
        {
            doubleValue = getDouble(conditionRecord, "KWERT", new Double(0)).doubleValue();
            mrp.put("NETWR", new Double(doubleValue));
            mrp.put("MWSBP", new Double(0));
            // Step keys must be numeric here, since they are parsed as int for the comparison
            // below.
            currentStep = Integer.parseInt(step);

            // mark the conditions of lower steps as inactive
            Enumeration enn = null;
            Object tempObj = null;
            Object mrpKey = null;
            result = document.conditionRecords.get(procedure);
            if (result instanceof Hashtable)
            {
                enn = ((Hashtable)result).keys();
                Hashtable elem = null;
                Hashtable item = null;
                // Only after the first step, the records of every step of this item with a smaller
                // number are flagged KINAK. NETWR was replaced above, so earlier additions stop
                // counting; at step 300, the records of steps 100 and 200 become inactive.
                if (currentStep > Integer.parseInt(stepNames[0]))
                {
                    while (enn.hasMoreElements())
                    {
                        mrpKey = enn.nextElement();
                        compareStep = Integer.parseInt(mrpKey.toString());
                        if (compareStep < currentStep)
                        {
                            result = getNested(document.conditionRecords, new String[] {procedure, mrpKey.toString()}, 0);
                            if (result instanceof Hashtable)
                            {
                                elem = (Hashtable)result;
                                Enumeration enn2 = elem.keys();
                                while (enn2.hasMoreElements())
                                {
                                    tempObj = enn2.nextElement();
                                    item = getTable(elem, tempObj);
                                    if (item != null)
                                        item.put("KINAK", Boolean.TRUE);
                                }
                            }
                        }
                    }
                }
            }
        } else
        if ("C".equals(kawrt))
        {
            return;
        } else
        {
            doubleValue = getDouble(mrp, "NETWR", new Double(0)).doubleValue();
            value1 = new Double(roundScale(2, getDouble(conditionRecord, "KWERT", new Double(0)).doubleValue() + doubleValue));
            mrp.put("NETWR", value1);
        }
    }

    /**
     * Returns the entry of an access sequence for one access step, or null when it is absent or
     * not a table.
     */
    public Hashtable getAccessSequenceEntry(Hashtable table, String entry)
    {
        Object result = getTable(table, entry);
        if (!(result instanceof Hashtable))
            return null;
        return (Hashtable)result;
    }

    /**
     * Returns the KOZGF of a descriptor, or null for a null argument.
     */
    public String getAccessSequenceId(Hashtable condition)
    {
        String result;

        if (condition == null)
            return null;
        result = getText(condition, "KOZGF", null);
        return result;
    }

    /**
     * Resolves a descriptor's KOZGF to its access sequence in accessSequenceTable, or null.
     */
    public Hashtable getAccessSequence(Hashtable condition)
    {
        String s;

        s = getAccessSequenceId(condition);
        if (s == null)
            return null;
        return getTable(accessSequenceTable, s);
    }

    /**
     * Returns the field entries of one access step of a sequence, or null when either level is
     * missing.
     */
    public Hashtable getAccessFields(String accessSequence, String stepNo)
    {
        Object result;

        result = getTable(accessFieldTable, accessSequence);
        if (!(result instanceof Hashtable))
            return null;
        result = getTable((Hashtable)result, stepNo);
        if (!(result instanceof Hashtable))
            return null;
        return (Hashtable)result;
    }

    /**
     * Returns the condition type descriptor for the KSCHL of a step entry; it is null for steps
     * without KSCHL, which the run treats as steps without descriptor.
     */
    public Hashtable getConditionDescriptor(Hashtable condition)
    {
        String s;

        s = getConditionType(condition);
        if (s == null)
            return null;
        return getTable(conditionTypeTable, s);
    }

    public String getConditionType(Hashtable condition)
    {
        String result;
        if (condition == null)
            return null;
        result = getText(condition, "KSCHL", null);
        return result;
    }

    /**
     * Reference value for a step. STUNB alone sums the KWERT of this item's records at step STUNB,
     * while STUNB with STUN2 reads the accumulated total of that range from rangeValues. Returns
     * null when STUNB is 0 or absent, so callers fall back to NETWR; both fields must be numeric
     * text.
     */
    public Double sumRangeValues(String procedure, Hashtable condition)
    {
        Object key;
        double result = 0;

        String stunb = getText(condition, "STUNB", "000");
        String stun2 = getText(condition, "STUN2", "000");
        int stunbi = Integer.parseInt(stunb);
        int stun2i = Integer.parseInt(stun2);

        if (stunbi > 0 && stun2i == 0)
        {
            // sum the records of step STUNB
            Object o = getNested(document.conditionRecords, new String[] {procedure, stunb}, 0);
            // STUNB is used as written to find the step, so it must match the step key text
            // exactly: '100' does not find '0100'.
            if (o instanceof Hashtable)
            {
                Hashtable mrp = (Hashtable)o;
                Enumeration enn2 = mrp.keys();
                while (enn2.hasMoreElements())
                {
                    key = enn2.nextElement();
                    result += getDouble((Hashtable)mrp.get(key), "KWERT", new Double(0)).doubleValue();
                }
            }
        } else
        if (stunbi > 0 && stun2i > 0)
        {
            // use the accumulated total of the step range STUNB to STUN2
            key = stunb + "_" + stun2;
            // The range key is STUNB_STUN2 as written, e.g. '100_300'; a range that nothing has
            // accumulated gives 0.0, not null.
            Object o = getNested(rangeValues, new String[] {procedure, (String)key}, 0);
            if (o instanceof Hashtable)
                result += getDouble((Hashtable)o, "KWERT", new Double(0)).doubleValue();
        } else
            return null;

        return new Double(result);
    }

    public Hashtable getTableKeyInfo(String tabnr)
    {
        Object result;

        result = getTable(tableKeyInfo, tabnr);
        if (!(result instanceof Hashtable))
            return null;
        return (Hashtable)result;
    }

    /**
     * Marks the run as failed in the session and logs one line with the procedure key, the
     * document id, and the step and item from mpe_stunr and mpe_posnr ('-' when unset), followed
     * by the exception message. Debug codes 31 and 32 also print the stack trace, and a log level
     * of 30 or more writes the message to messageLog.
     */
    public void reportError(Exception e)
    {
        HashtableUtils.writeValue(session, "mpe_error", Boolean.TRUE);
        Object stunr = HashtableUtils.readValue(session, "mpe_stunr");
        if (stunr == null)
            stunr = "-";
        Object posnr = HashtableUtils.readValue(session, "mpe_posnr");
        if (posnr == null)
            posnr = "-";
        String temp = "" + procedureType;
        String err = "MPE ERROR " + buildKey(temp, procedureName, procedureCode) +
                     " / V:" + 3 + " / D:"+document.documentId+" / S:"+stunr.toString()+" / P:"+posnr.toString() + " / "+ e.getMessage();
        session.logMessage(err, null);
        if ("31".equals(messageLog.debugCode) || "32".equals(messageLog.debugCode))
            e.printStackTrace();
        if (messageLog.logLevel >= 30)
            messageLog.log((byte) 30, e.getMessage());
    }

    /**
     * Only the presence of KOZGF counts, not its value.
     */
    public boolean hasAccessSequence(Hashtable cond)
    {
        if (cond == null)
            return false;

        return cond.containsKey("KOZGF");
    }

    /**
     * Reads the configuration tables from the session and checks that every step with KSCHL has a
     * descriptor and that any sequence it names exists, throwing IllegalStateException otherwise.
     * It also marks a descriptor HIERARCHICAL when an entry of its sequence is hierarchical, and
     * gathers the FSTST A fields of such entries into hierarchicalFields.
     */
    public void loadTables() throws IllegalStateException
    {
        procedureTable = (Hashtable)HashtableUtils.readValue(session, "mpe_kalsm");
        HashtableUtils.removeEmpty(procedureTable, true);
        conditionTypeTable = (Hashtable)HashtableUtils.readValue(session, "mpe_kschl");
        HashtableUtils.removeEmpty(conditionTypeTable, true);
        accessSequenceTable = (Hashtable)HashtableUtils.readValue(session, "mpe_kozgf");
        HashtableUtils.removeEmpty(accessSequenceTable, true);
        accessFieldTable = (Hashtable)HashtableUtils.readValue(session, "mpe_kozgffield");
        HashtableUtils.removeEmpty(accessFieldTable, true);
        tableKeyInfo = (Hashtable)HashtableUtils.readValue(session, "mpe_tabkeyinfo");
        HashtableUtils.removeEmpty(tableKeyInfo, true);
        accessSequenceDescriptors = (Hashtable)HashtableUtils.readValue(session, "mpe_tvap");
        HashtableUtils.removeEmpty(accessSequenceDescriptors, true);
        currencyFactors = (Hashtable)HashtableUtils.readValue(session, "mpe_tcurx");

        // The step order of the whole run is the sort order of these keys.
        stepNames = ByteUtils.sortedKeys(procedureTable, true, null, null);

        hierarchicalFields = new Hashtable();
        String step = null;
        for (int i = 0; i < stepNames.length; i++)
        {
            step = stepNames[i];

            Hashtable mrp = getTable(procedureTable, step);
            if (mrp == null)
                throw new IllegalStateException("Descriptor missing for step "+step);

            if (mrp.containsKey("KSCHL"))
            {
                Hashtable mrp2 = getConditionDescriptor(mrp);
                if (mrp2 == null)
                    throw new IllegalStateException("Descriptor missing for condition "+getConditionType(mrp));
                if (hasAccessSequence(mrp2))
                {
                    Vector v = null;
                    String accessSequence = getText(mrp2, "KOZGF", null);
                    // Fields are gathered only the first time a sequence is met; later steps that
                    // share the sequence still get their descriptor marked but add no fields.
                    if (!hierarchicalFields.containsKey(accessSequence))
                    {
                        v = new Vector();
                        hierarchicalFields.put(accessSequence, v);
                    }

                    Hashtable access = getAccessSequence(mrp2);
                    if (access == null)
                        throw new IllegalStateException("Descriptor missing for access sequence "+getAccessSequenceId(mrp2));

                    String[] keys = ByteUtils.sortedKeys(access, true, null, null);
                    Object sthg = null;
                    String key = null;
                    String zifna = null;
                    for (int ii = 0; ii < keys.length; ii++)
                    {
                        key = keys[ii];
                        sthg = getAccessSequenceEntry(access, key);
                        if (sthg instanceof Hashtable)
                        {
                            if (getBoolean((Hashtable)sthg, "HIERARCHICAL", Boolean.FALSE).booleanValue())
                            {
                                mrp2.put("HIERARCHICAL", Boolean.TRUE);
                                if (v != null)
                                {
                                    Hashtable zifs = getAccessFields(accessSequence, key);
                                    Hashtable v1;
                                    Enumeration enn2 = zifs.elements();
                                    while (enn2.hasMoreElements())
                                    {
                                        // Field entries that are not tables are skipped.
                                        try
                                        {
                                            v1 = (Hashtable)enn2.nextElement();

                                            if ("A".equals(getText(v1, "FSTST", null)))
                                            {
                                                zifna = getText(v1, "ZIFNA", null);
                                                if (zifna != null && !v.contains(zifna))
                                                    v.add(zifna);
                                            }
                                        } catch (ClassCastException cce) {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the value scaled to the smallest currency unit and rounded to a whole number: times
     * 100 when no decimals are known for the currency, otherwise times 10 for each decimal in
     * currencyFactors. 2.5 gives 250.0 by default and 2500.0 with 3 decimals; the result stays in
     * the scaled unit.
     */
    public Double roundToCurrency(String currency, Double value)
    {
        Integer integer;
        int b;
        double result = 0;

        if (currencyFactors == null)
        {
            result = Math.round(value.doubleValue() * 100f);
            return Double.valueOf(result);
        }

        integer = getInteger(currencyFactors, currency, null);
        if (integer == null)
        {
            result = Math.round(value.doubleValue() * 100f);
            return Double.valueOf(result);
        }

        result = value.doubleValue();
        for (b = 0; b < integer.intValue(); b++)
            result *= 10.0;
        result = Math.round(result);
        return Double.valueOf(result);
    }

    /**
     * Starts a new run: it calls exitHooks.reset(), creates fresh work tables (also writing the
     * range and work totals to the session) and clears the error flag. It removes the totals and
     * subtotals accumulated on every item, so a repeated run does not add to old values. It must
     * precede evaluateConditionFlags, evaluateItems and calculateConditions, which use these
     * tables.
     */
    public void resetWorkData()
    {
        exitHooks.reset();

        rangeValues = new Hashtable();
        writeValue(session, "mpe_stunrRangeValue", rangeValues);

        workTotals = new Hashtable();
        writeValue(session, "mpe_work", workTotals);

        conditionActive = new Hashtable();
        groupVectors = new Hashtable();
        gkeyTotals = new Hashtable();

        writeValue(session, "mpe_error", Boolean.FALSE);

        String procedure = null;
        Enumeration enn;
        Object key;

        if (document != null)
        {
            if (document.itemMap != null)
            {
                enn = document.itemMap.keys();
                while (enn.hasMoreElements())
                {
                    key = enn.nextElement();
                    procedure = (String)key;
                    Hashtable mrp = document.getItem(procedure);
                    if (mrp != null)
                    {
                        mrp.remove("BRTWR");
                        mrp.remove("KZWI1");
                        mrp.remove("KZWI2");
                        mrp.remove("KZWI3");
                        mrp.remove("KZWI4");
                        mrp.remove("KZWI5");
                        mrp.remove("KZWI6");
                        mrp.remove("BONBA");
                        mrp.remove("PREVA");
                        mrp.remove("CMPRE");
                        mrp.remove("MWSBP");
                        mrp.remove("NETWR");
                    }
                }
            }
        }
    }

    /**
     * First pass over items and steps. For each item, the records of a step are either searched
     * anew or, when the item already has records and the step allows copying, reused. Records to
     * be calculated get RE-EVAL, and group records (descriptor KGRPE) get a group key and are
     * registered in groupVectors. The current item and step are written to the session as
     * mpe_posnr and mpe_stunr.
     */
    public void evaluateItems() throws UomConversionException
    {
        String procedure, step;
        int k;
        double mgame, prcqty;
        boolean scheduled;
        String salesUnit, priceUnit;
        Hashtable item;

        campaignIds = new Hashtable();

        for (int i = 0; i < document.itemIds.length; i++)
        {
            procedure = document.itemIds[i];
            writeValue(session, "mpe_posnr", procedure);
            item = document.getItem(procedure);
            mgame = getDouble(item, "MGAME", new Double(0)).doubleValue();
            prcqty = getDouble(item, "PRCQTY", new Double(0)).doubleValue();
            salesUnit = getText(item, "VRKME", "");
            priceUnit = getText(item, "PRCUOM", null);

            String campaignId = getText(item, "CMPGN_ID", null);
            if (campaignId != null)
                campaignIds.put(procedure, campaignId);

            // An item is rescheduled when its quantity differs from PRCQTY or its unit from
            // PRCUOM, and a missing PRCUOM always reschedules; reused records are then
            // recalculated. MGAME 10 and PRCQTY 10 in the same unit leave reused records as they
            // are.
            scheduled = mgame != prcqty || !(salesUnit.equals(priceUnit));

            Object ranges = getNested(document.conditionRecords, new String[] {procedure}, 0);
            boolean conditionsPresent = false;
            if (ranges instanceof Hashtable)
                conditionsPresent = ((Hashtable)ranges).size() > 0;

            Hashtable cond = null;
            Object result2 = null;
            Hashtable tableA = null;
            Hashtable v1 = null;

            for (k = 0; k < stepNames.length; k++)
            {
                step = stepNames[k];
                writeValue(session, "mpe_stunr", step);

                cond = (Hashtable)procedureTable.get(step);
                result2 = null;
                Hashtable mrp = getConditionDescriptor(cond);
                boolean noCopy = getBoolean(cond, "NO-COPY", Boolean.FALSE).booleanValue();
                boolean kgrpe = false;
                if (mrp != null)
                    kgrpe = getBoolean(mrp, "KGRPE", Boolean.FALSE).booleanValue();

                // Records are searched anew when the step has NO-COPY or the item has no records
                // yet; otherwise the records already in the document are kept.
                if (!(!noCopy && conditionsPresent))
                {
                    // search the condition records of this step
                    tableA = null;
                    // Only steps with a descriptor whose access is allowed are searched; the
                    // others get no records here, and calculateConditions builds one for steps
                    // without access sequence.
                    if (mrp != null && (isAccessAllowed(procedure, cond) == true))
                    {
                        result2 = findConditionRecords(procedure, step, cond, false);
                        if (result2 instanceof Hashtable)
                        {
                            if (((Hashtable)result2).size() > 0)
                            {
                                Hashtable v = null;
                                Object t = null;

                                Enumeration enn2 = ((Hashtable)result2).keys();
                                while (enn2.hasMoreElements())
                                {
                                    t = enn2.nextElement();
                                    v = (Hashtable)((Hashtable)result2).get(t);
                                    if (!(v instanceof Hashtable))
                                        continue;
                                    // The found record is replaced by its working copy, keyed by
                                    // its position number from findConditionRecords.
                                    v = buildConditionRecord(procedure, step, cond, v, t);
                                    v.put("RE-EVAL", Boolean.TRUE);
                                    if (kgrpe)
                                    {
                                        Object v2 = resolveGroupKey(cond, mrp, v);
                                        v.put("GKEY", v2);
                                        registerItem(procedure, step, v2, v);
                                    }
                                    if (tableA == null)
                                        tableA = new Hashtable();
                                    tableA.put(t, v);
                                }
                            }
                        }
                    }
                    // The step's table, null when nothing was found, is stored for this item.
                    putNested(document.conditionRecords, new String[] {procedure, step}, tableA, 0);
                } else
                {
                    // reuse the condition records already in the document
                    result2 = getNested((Hashtable)ranges, new String[] {step}, 0);
                    if (result2 instanceof Hashtable)
                    {
                        // Reused group records are always recalculated, because resetWorkData
                        // starts group totals and member lists afresh each run.
                        scheduled = kgrpe || scheduled;
                        if (scheduled)
                        {
                            Object key = null;
                            tableA = (Hashtable)result2;
                            Enumeration enn2 = tableA.keys();
                            while (enn2.hasMoreElements())
                            {
                                key = enn2.nextElement();
                                result2 = getTable(tableA, key);
                                if (result2 instanceof Hashtable)
                                {
                                    v1 = (Hashtable)result2;
                                    v1.put("RE-EVAL", Boolean.TRUE);

                                    // populate group key table
                                    //
                                    if (kgrpe)
                                    {
                                        Object v2 = resolveGroupKey(cond, mrp, v1);
                                        v1.put("GKEY", v2);
                                        registerItem(procedure, step, v2, v1);
                                    }
                                }
                            }
                        }
                    }
                }
            }  // for k (Steps)
        }  // for i (Items)
    }  // evaluateItems

    /**
     * Second pass, step by step and within a step item by item, so that a step's group totals
     * cover all items before they are spread. Records marked RE-EVAL get a base amount and a
     * value, and inactive records are skipped. Active records feed range totals, net value (unless
     * KSTAT) and subtotals. Steps without a descriptor are calculated like the others, and their
     * records are removed at the end.
     */
    public void calculateConditions() throws UomConversionException
    {
        String procedure, step;
        Object result, key2;
        Vector stepPos = new Vector();

        for (int i = 0; i < stepNames.length; i++)
        {
            step = stepNames[i];
            writeValue(session, "mpe_stunr", step);

            Hashtable cond = (Hashtable) procedureTable.get(step);
            Hashtable mrp = getConditionDescriptor(cond);
            Hashtable accessSequence = getAccessSequence(mrp);

            // Steps without descriptor are remembered for removal after the loop.
            if (mrp == null)
                stepPos.add(step);

            Vector groupKeys = new Vector();
            boolean result2 = true;
            String value = null;
            Object value2 = null;

            for (int twa = 0; twa < document.itemIds.length; twa++)
            {
                String posnr = document.itemIds[twa];
                writeValue(session, "mpe_posnr", posnr);

                result2 = true;
                result = getNested(document.conditionRecords, new String[] {posnr, step}, 0);
                // An empty record table is removed, so the checks below treat it as no records.
                if (result != null && ((Hashtable)result).size() == 0)
                {
                    putNested(document.conditionRecords, new String[] {posnr, step}, null, 0);
                    result = null;
                }

                // Steps with an access sequence work only on the records that evaluateItems found.
                if (accessSequence != null && result == null)
                    continue;

                // EVAL_MODE follows the pattern of ACCESS_MODE: blank evaluates, N never does, C
                // asks checkEval with true, and any other value asks it with 'not KSTAT'.
                value = getText(cond, "EVAL_MODE", null);
                if ("".equals(value) || " ".equals(value))
                    result2 = true;
                else
                if ("N".equals(value))
                    result2 = false;
                else
                if ("C".equals(value))
                {
                    result2 = exitHooks.checkEval(posnr, step, true);
                }
                else
                {
                    boolean relevant = !getBoolean(cond, "KSTAT", Boolean.FALSE).booleanValue();
                    result2 = exitHooks.checkEval(posnr, step, relevant);
                }

                if (result2)
                {
                    // The KOBED of steps without access sequence is checked here; for steps with
                    // one, isAccessAllowed checked it before the search.
                    Hashtable descr = getConditionDescriptor(cond);
                    if (descr == null || getAccessSequence(descr) == null)
                    {
                        value2 = getText(cond, "KOBED", null);
                        if (value2 != null && (!getBoolean(conditionActive, value2.toString(), Boolean.TRUE).booleanValue() ||
                                      !exitHooks.checkValid(value2, posnr, cond)))
                            result2 = false;
                    }
                }

                // A step that is not evaluated for this item loses its records.
                if (!result2)
                {
                    if (result != null)
                    {
                        putNested(document.conditionRecords, new String[] {posnr, step}, null, 0);
                    }
                    continue;
                }

                if (accessSequence != null)  // staggered
                {
                    if (!(result instanceof Hashtable))
                        continue;

                    Hashtable temp3 = ((Hashtable)result);
                    String[] vakeys = ByteUtils.sortedKeys(temp3, true, null, null);
                    for (int i2 = 0; i2 < vakeys.length; i2++)
                    {
                        Hashtable v = getTable(temp3, vakeys[i2]);
                        if (v == null)
                            continue;

                        boolean kgrpe = getBoolean(mrp, "KGRPE", Boolean.FALSE).booleanValue();
                        boolean alv2 = getBoolean(v, "KINAK", Boolean.FALSE).booleanValue();
                        String key = getText(v, "VAKEY", "");
                        // The table id is the first '_'-separated token of VAKEY, and its key info
                        // tells whether the table is keyed by campaign.
                        Hashtable temp2 = getTableKeyInfo(Serializer.getToken(key, "_", 0L));
                        // campaign tables: the record stays inactive unless its key holds one of the item's campaign ids
                        boolean inactive = false;
                        if (temp2 != null && (temp2.containsKey("CMPGN_ID") || temp2.containsKey("CMPGN_ID_MULTI")))
                        {
                            inactive = true;
                            String temping = (String)document.getFieldValue(posnr, "CMPGN_ID");
                            if (temping != null)
                            {
                                // Each id is tested as '_' + id against VAKEY, skipping empty ids
                                // and ids that start with '-'; 'C1;-C2' tests only '_C1'.
                                Vector valueVector = Serializer.split(temping, ";");
                                Enumeration enn = valueVector.elements();
                                String temping2 = null;
                                while (enn.hasMoreElements())
                                {
                                    temping2 = "_" + (String)enn.nextElement();
                                    if (temping2 != null && temping2.length() > 1 && temping2.charAt(1) != '-' && key.contains(temping2))
                                    {
                                        inactive = false;
                                        break;
                                    }
                                }
                            }
                        }

                        // A change of the inactive flag forces recalculation of the record.
                        if (inactive != alv2)
                        {
                            v.put("KINAK", Boolean.valueOf(inactive));
                            v.put("RE-EVAL", Boolean.TRUE);
                        }

                        boolean re_eval = false;
                        boolean flag1 = getBoolean(v, "KINAK", Boolean.FALSE).booleanValue();

                        if (v.containsKey("RE-EVAL"))
                        {
                            re_eval = getBoolean(v, "RE-EVAL", Boolean.FALSE).booleanValue();
                            v.remove("RE-EVAL");
                        }

                        // The base amount is set for every record to recalculate, inactive ones
                        // included.
                        if (re_eval)
                            calculateBaseAmount(posnr, step, cond, v);

                        // Active group members add to their group's totals instead of being
                        // calculated alone.
                        if (re_eval && kgrpe && !flag1)
                        {
                            key2 = v.get("GKEY");
                            Hashtable condDescr = getConditionDescriptor(cond);

                            temp2 = getTable(gkeyTotals, key2);
                            // The first member of a group in this run supplies the rate fields and
                            // the descriptor's KSCHL and KRECH.
                            if (temp2 == null)
                            {
                                // group details not yet captured
                                temp2 = new Hashtable();
                                temp2.put("GKEY", key2);
                                gkeyTotals.put(key2, temp2);
                                temp2.put("KBETR", v.get("KBETR"));
                                temp2.put("KPEIN", v.get("KPEIN"));
                                temp2.put("KMEIN", v.get("KMEIN"));
                                temp2.put("VAKEY", v.get("VAKEY"));
                                temp2.put("KNUMH", v.get("KNUMH"));
                                if (condDescr != null)
                                {
                                    temp2.put("KSCHL", getText(condDescr, "KSCHL", ""));
                                    temp2.put("KRECH", getDouble(condDescr, "KRECH", new Double(0)));
                                }
                            }
                            if (condDescr != null)
                            {
                                // KAWRT is summed for types 10, 11, 12 and 17, and any other type
                                // aborts.
                                Double recipe = (Double)temp2.get("KRECH");
                                switch (recipe.intValue())
                                {
                                case 17:
                                    Double tmp = getDouble(temp2, "KAWRT", new Double(0));
                                    Double v1 = getDouble(v, "KAWRT", new Double(0));
                                    double v4 = tmp.doubleValue();
                                    v4 += v1.doubleValue();
                                    temp2.put("KAWRT", new Double(v4));
                                    break;
                                case 10:
                                    Double v7 = getDouble(temp2, "KAWRT", new Double(0));
                                    Double v5 = getDouble(v, "KAWRT", new Double(0));
                                    v4 = v7.doubleValue();
                                    v4 += v5.doubleValue();
                                    temp2.put("KAWRT", new Double(v4));
                                    break;
                                case 11:
                                case 12:
                                    Double tmp2 = getDouble(temp2, "KAWRT", new Double(0));
                                    v1 = getDouble(v, "KAWRT", new Double(0));
                                    v4 = tmp2.doubleValue();
                                    v4 += v1.doubleValue();
                                    temp2.put("KAWRT", new Double(v4));
                                    break;
                                default:
                                    throw new IllegalStateException("Calculation type " + recipe + " not supported for step " + step + " of " + procedureType + "/" + procedureName + "/" + procedureCode);
                                }  // switch

                                // Scale bases are summed for 11 and 12 as well, so a group is
                                // scaled by its total: members with KSTBM 40 and 70 give 110.
                                Double condScaleIndicator = getDouble(v, "KZBZG", null);
                                if (condScaleIndicator != null && condScaleIndicator.intValue() > 0)
                                {
                                    temp2.put("KZBZG", condScaleIndicator);

                                    switch (condScaleIndicator.intValue())
                                    {
                                        case 12:
                                            Double tmp2 = getDouble(temp2, "KSTBM", new Double(0));
                                            Double v1 = getDouble(v, "KSTBM", new Double(0));
                                            double v4 = tmp2.doubleValue();
                                            v4 += v1.doubleValue();
                                            temp2.put("KSTBM", new Double(v4));
                                            break;
                                        case 11:
                                            v1 = getDouble(temp2, "KSTBM", new Double(0));
                                            tmp2 = getDouble(v, "KSTBM", new Double(0));
                                            v4 = tmp2.doubleValue();
                                            v4 += v1.doubleValue();
                                            temp2.put("KSTBM", new Double(v4));
                                            break;
                                        default:
                                            String knumh = getText(v, "KNUMH", step);
                                            throw new IllegalStateException("Scale base indicator " + condScaleIndicator.toString() + " of condition " + knumh + " not supported.");
                                    }
                                }

                                // The STFKZ and the non-empty KONM of the latest member overwrite
                                // the summary's, so applyScaleRate on the summary can pick a rate.
                                Object v3 = getDouble(v, "STFKZ", null);
                                if (v3 != null)
                                {
                                    if (((Double)v3).intValue() > 0)
                                        temp2.put("STFKZ", v3);
                                }
                                v3 = getTable(v, "KONM");
                                if (v3 != null)
                                {
                                    if (((Hashtable)v3).size() > 0)
                                        temp2.put("KONM", v3);
                                }
                            }
                            else
                            {
                                Double tmp2 = getDouble(temp2, "KAWRT", new Double(0));
                                Double v1 = getDouble(v, "KAWRT", new Double(0));
                                double v4 = tmp2.doubleValue();
                                v4 += v1.doubleValue();
                                temp2.put("KAWRT", new Double(v4));
                            }


                            // Each group is calculated once per step, however many members it has.
                            if (!groupKeys.contains(key2))
                                // group not yet added to list of group based calculations
                                groupKeys.addElement(key2);
                        }  // if kgrpe && !flag1

                        else
                        if (re_eval && !kgrpe && !flag1)
                            // not kgrpe -> directly use values to search conditions
                            calculateValue(posnr, step, cond, v, false);

                        // Group members are accumulated later, after their values are spread, and
                        // inactive records here are not accumulated.
                        if (!kgrpe && !flag1)
                        {
                            accumulateStepTotals(posnr, step, v);
                            if (!getBoolean(cond, "KSTAT", Boolean.FALSE).booleanValue())
                            {
                                // accumulate order totals
                                //
                                accumulateNetValue(posnr, step, cond, v);
                            }

                            // accumulateSubtotal
                            //
                            accumulateSubtotal(posnr, step, cond, v);
                        }
                    }  // for vakeys

                }  // if staggered
                else
                if (accessSequence == null)  // if not staggered but only "simple" condition type (common)
                {
                    // A step without access sequence gets a single synthetic record '1', built
                    // from the step entry, when the item has none.
                    Hashtable tableA;
                    if (!(result instanceof Hashtable) || ((Hashtable)result).size() < 1)
                    {
                        tableA = new Hashtable();  // KNUMH
                        Hashtable v1 = buildConditionRecord(posnr, step, cond, null, "1");
                        v1.put("RE-EVAL", Boolean.TRUE);
                        tableA.put("1", v1);

                        putNested(document.conditionRecords, new String[] {posnr, step}, tableA, 0);
                    } else
                        tableA = (Hashtable)result;

                    if (tableA.size() < 1)
                        continue;

                    Enumeration vakeys = tableA.keys();
                    while (vakeys.hasMoreElements())
                    {
                        Hashtable v = getTable(tableA, vakeys.nextElement());
                        if (v == null)
                            continue;

                        boolean re_eval = false;

                        if (v.containsKey("RE-EVAL"))
                        {
                            re_eval = getBoolean(v, "RE-EVAL", Boolean.FALSE).booleanValue();
                            v.remove("RE-EVAL");
                        }

                        // Records of this branch are always calculated on their own, even when the
                        // descriptor has KGRPE.
                        if (re_eval)
                        {
                            calculateBaseAmount(posnr, step, cond, v);
                            calculateValue(posnr, step, cond, v, false);
                        }

                        // Unlike the branch above, inactive records are accumulated too, and net
                        // value needs a descriptor.
                        accumulateStepTotals(posnr, step, v);
                        if (!getBoolean(cond, "KSTAT", Boolean.FALSE).booleanValue() && mrp != null)
                        {
                            // combine net and tax amounts
                            //
                            accumulateNetValue(posnr, step, cond, v);

                        }

                        // accumulateSubtotal
                        //
                        accumulateSubtotal(posnr, step, cond, v);
                    }  // while
                }
            }  // items

            // group-based calculation per group key

            if (groupKeys.size() > 0)
            {
                // Group pass for this step. d is the group's summed KAWRT and d2 its KPEIN, 1 when
                // missing. bdd first holds the group value rounded to two places and then loses
                // each active member's share, leaving the rounding remainder.
                Enumeration serie = groupKeys.elements();
                while (serie.hasMoreElements())
                {
                    Object key = serie.nextElement();
                    Hashtable temp2 = (Hashtable)gkeyTotals.get(key);
                    MathContext cc = MathContext.DECIMAL32;
                    BigDecimal bdd = new BigDecimal(0, cc);
                    Double amount = getDouble(temp2, "KAWRT", new Double(0));
                    double d = amount.doubleValue();
                    amount = getDouble(temp2, "KPEIN", new Double(1));
                    double d2 = amount.doubleValue();

                    mrp = getConditionDescriptor(cond);

                    // A scaled group takes its summed KSTBM as scale base, or the numeric result
                    // of the KOFRS scale formula callback when one is registered, and picks the
                    // rate on the summary.
                    Double condScaleIndicator = getDouble(temp2, "KZBZG", null);
                    Double tmp3 = null;
                    if (condScaleIndicator != null && condScaleIndicator.intValue() > 0)
                    {
                        tmp3 = getDouble(temp2, "KSTBM", new Double(0));
                        if (mrp != null && mrp.containsKey("KOFRS"))
                        {
                            Double scaleBase = null;
                            Object formula = mrp.get("KOFRS");
                            if (formula != null)
                            {
                                if (formula instanceof Long)
                                    formula = formula.toString();
                                if (formula != null && !"000".equals(formula) && !"0".equals(formula) && exitHooks.formulaScaleMap.containsKey(formula))
                                {
                                    Object callbackResult = invokeCallback(exitHooks.session, exitHooks.formulaScaleMap.get(formula), new Object[] {cond, temp2});
                                    if (callbackResult instanceof Double)
                                        scaleBase = (Double)callbackResult;
                                    else
                                    if (callbackResult instanceof Long)
                                        scaleBase = new Double(((Long)callbackResult).doubleValue());
                                    else
                                    if (callbackResult instanceof Object)
                                    {
                                        try
                                        {
                                            scaleBase = Double.valueOf(callbackResult.toString());
                                        } catch (NumberFormatException e)
                                        {
                                            scaleBase = null;
                                        }
                                    }
                                }
                            }
                            if (scaleBase != null)
                            {
                                temp2.put("KSTBM", scaleBase);
                                tmp3 = scaleBase;
                            }
                        }

                        applyScaleRate(step, null, cond, temp2);
                    }

                    double v = -1;
                    amount = getDouble(temp2, "KBETR", new Double(0));
                    double v3 = amount.doubleValue();
                    // The group value follows the descriptor's KRECH in DECIMAL32 precision and is
                    // then rounded to two places: 10 gives d * KBETR / 1000, 17 gives d * KBETR /
                    // (KBETR + 1000), 12 gives d * KBETR, and anything else gives KBETR itself.
                    if (mrp != null && getDouble(mrp, "KRECH", new Double(0)).intValue() == 10)
                    {
                        // (KAWRT * KBETR) / 1000
                        bdd = new BigDecimal(Double.toString(d * v3 / 1000), cc);
                        v = roundScale(2, bdd.doubleValue());
                        bdd = new BigDecimal(v);
                    } else
                    if (mrp != null && getDouble(mrp, "KRECH", new Double(0)).intValue() == 17)
                    {
                        // KAWRT * KBETR / (KBETR + 1000)
                        bdd = new BigDecimal(Double.toString(d * v3 / (v3 + 1000)), cc);
                        v = roundScale(2, bdd.doubleValue());
                        bdd = new BigDecimal(v);
                    } else
                    if (mrp != null && getDouble(mrp, "KRECH", new Double(0)).intValue() == 12)
                    {
                        // KAWRT * KBETR
                        bdd = new BigDecimal(Double.toString(d * v3), cc);
                        v = roundScale(2, bdd.doubleValue());
                        bdd = new BigDecimal(v);
                    } else
                    {
                        // KBETR
                        bdd = new BigDecimal(Double.toString(v3), cc);
                        v = roundScale(2, bdd.doubleValue());
                        bdd = new BigDecimal(v);
                    }

                    // distribute the group value over the group members;
                    // the rounding remainder goes to the member with the highest base amount
                    Vector tempV = (Vector)groupVectors.get(key);
                    // lastCondition ends as the active member with the largest absolute KAWRT, the
                    // earliest one on ties; inactive members never take it.
                    Hashtable lastCondition = null;
                    if (tempV != null)
                    {
                        Enumeration enn2 = tempV.elements();
                        Hashtable v2 = null;
                        while (enn2.hasMoreElements())
                        {
                            v2 = (Hashtable)enn2.nextElement();

                            int recipe = getDouble(mrp, "KRECH", new Double(0)).intValue();
                            boolean v8 = getBoolean(v2, "KINAK", Boolean.FALSE).booleanValue();
                            // Every member gets the group rate and, for a scaled group, the group
                            // scale base.
                            if (tmp3 != null)
                                v2.put("KSTBM", tmp3);
                            v2.put("KBETR", new Double(v3));
                            double v7 = getDouble(v2, "KAWRT", new Double(0)).doubleValue();

                            // remember the active member with the highest base amount
                            lastCondition = lastCondition != null
                                    && !(Math.abs(v7) > Math.abs(getDouble(lastCondition, "KAWRT", new Double(0)).doubleValue()))
                                    || v8 ? lastCondition : v2;

                            // Scaled groups, except type 11, calculate each member on its own with
                            // the group's scale base, and bdd is zeroed so no remainder is spread.
                            if (condScaleIndicator != null && condScaleIndicator.intValue() > 0 && recipe != 11)
                            {
                                applyScaleRate(step, null, cond, v2);
                                calculateValue(null, step, cond, v2, true);
                                bdd = new BigDecimal(0, cc);
                            } else
                            switch (recipe)
                            {
                                // A member's share of the group value follows its KAWRT: KBETR *
                                // KAWRT / (KBETR + 1000).
                                case 17:
                                    if (d != 0)
                                    {
                                        v = roundScale(2, d * v3 * v7 / ((v3 + 1000) * d));
                                        if (!v8)
                                            bdd = bdd.subtract(new BigDecimal(Double.toString(v), cc));
                                    }
                                    else
                                        v = 0;
                                    v2.put("KWERT", new Double(v));
                                    break;
                                // The share is KBETR * KAWRT / 1000, and a group with a zero total
                                // base gives 0.
                                case 10:  // (KAWRT * KBETR) / 1000
                                    if (d != 0)
                                    {
                                        v = roundScale(2, d * v3 * v7 / (d * 1000));
                                        if (!v8)
                                            bdd = bdd.subtract(new BigDecimal(Double.toString(v), cc));
                                    }
                                    else
                                        v = 0;
                                    v2.put("KWERT", new Double(v));
                                    break;
                                // The amount is split by base: three members with KAWRT 1 and a
                                // group KBETR of 10.00 get 3.33 each, leaving 0.01 that
                                // lastCondition receives, so it ends with 3.34.
                                case 11:
                                    if (d != 0)
                                    {
                                        v = roundScale(2, v7 * v3 / d);
                                        if (!v8)
                                            bdd = bdd.subtract(new BigDecimal(Double.toString(v), cc));
                                    }
                                    else
                                        v = 0;
                                    v2.put("KWERT", new Double(v));
                                    break;
                                // The share is KBETR * KAWRT / KPEIN; with a zero group base, each
                                // member is priced on its own KAWRT.
                                case 12:  // KAWRT * KBETR
                                    if (d != 0)
                                    {
                                        v = roundScale(2, v3 * d / (d / v7) / d2);
                                        if (!v8)
                                            bdd = bdd.subtract(new BigDecimal(Double.toString(v), cc));
                                    }
                                    else
                                        v = roundScale(2, v7 * v3 / d2);
                                    v2.put("KWERT", new Double(v));
                                    break;
                                default:
                                    throw new IllegalStateException("Calculation type " + recipe + " not supported for step " + step + " of " + procedureType + "/" + procedureName + "/" + procedureCode);
                            }
                        }
                    }

                    // The rounded remainder is added to lastCondition's value, so the active
                    // members sum to the group value.
                    if (!(bdd.equals(new BigDecimal(0))) && lastCondition != null)
                    {
                        double kwert = getDouble(lastCondition, "KWERT", new Double(0)).doubleValue();
                        BigDecimal bdd3 = new BigDecimal(roundScale(2, bdd.doubleValue()));
                        bdd3 = bdd3.add(new BigDecimal(kwert));
                        lastCondition.put("KWERT",
                                roundScale(2, bdd3.doubleValue()));
                    }

                    // get POSNR
                    Object outerProcedure = readValue(session, "mpe_posnr");

                    // Each active member is accumulated on its own item and step, taken from the
                    // stamps that registerItem set; mpe_posnr is switched to that item and
                    // restored after the group. The stamps are removed from inactive members too.
                    if (tempV != null)
                    {
                        for (Enumeration enn2 = tempV.elements(); enn2.hasMoreElements();)
                        {
                            Hashtable member = (Hashtable)enn2.nextElement();
                            Object memberPosnr = member.get("POSNR");
                            Object memberStunr = member.get("STUNR");

                            member.remove("POSNR");
                            member.remove("STUNR");

                            if (getBoolean(member, "KINAK", Boolean.FALSE).booleanValue())
                                continue;

                            writeValue(session, "mpe_posnr", memberPosnr);
                            // The KOFRM formula runs per member after the spread, so its result
                            // can replace the distributed value.
                            if (cond.containsKey("KOFRM"))
                            {
                                Double kwert = exitHooks.evaluateFormula(cond.get("KOFRM"), cond, member);
                                if (kwert != null)
                                    member.put("KWERT", kwert);
                            }

                            accumulateStepTotals(memberPosnr.toString(), memberStunr.toString(), member);
                            if (!getBoolean(cond, "KSTAT", Boolean.FALSE).booleanValue())
                            {
                                // combine net and tax amounts
                                //
                                accumulateNetValue(memberPosnr.toString(), memberStunr.toString(), cond, member);

                            }

                            // accumulateSubtotal
                            //
                            accumulateSubtotal(memberPosnr.toString(), memberStunr.toString(), cond, member);
                        }
                    }

                    writeValue(session, "mpe_posnr", outerProcedure);
                }  // while group keys

            }  // if groupKeys.size()>0

        }  // for steps

        // Records of steps without descriptor are dropped from every item once all steps are done,
        // after their values have fed range totals and subtotals.
        for (Enumeration enn2 = stepPos.elements(); enn2.hasMoreElements();)
        {
            String value = enn2.nextElement().toString();

            // drop the records of steps without condition descriptor
            //
            for (int twa = 0; twa < document.itemIds.length; twa++)
            {
                procedure = document.itemIds[twa];
                putNested(document.conditionRecords, new String[] {procedure, value}, null, 0);
            }
        }

    }

}
