/*
 * Static helpers that read typed values from raw Hashtables with fallbacks, walk and build nested
 * tables along a key path, prune empty entries, read and write session values under an optional
 * key suffix, and convert quantities between units. The typed getters return null when the table
 * itself is null, but mostly return the caller's default when the key is missing or holds another
 * type. convertUnit builds on getTable, getDouble and roundScale, while readValue and writeValue
 * both depend on the static keySuffix.
 */
package app.uom.check;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

import app.base.collections.CollectionUtils;
import app.util.Serializer;
import app.util.ValueNode;

/** 
 * Utility class to ease up and clean up code
 */
public class HashtableUtils {
    /**
     * Read by readValue and writeValue on each call: null selects the plain session getter and
     * setter, and any other value is passed to their scoped variants.
     */
    public static String keySuffix = null;
    
	/**
	 * Non-null values other than String all end up as their toString text, so the Long and Double
	 * branches return the same result the final line would.
	 */
	public static String asString(Object value)
	{
		if (value == null)
			return null;

		if (value instanceof String)
			return (String)value;
		if (value instanceof Long)
			return String.valueOf(value);
		if (value instanceof Double)
			return String.valueOf(value);
	
		return value.toString();
	}

	/**
	 * Appends whole copies of padChar only: the copy count is the missing width, truncated to int,
	 * divided by padChar's length and rounded down. E.g. "7", "0", 3 gives two copies and "007"
	 * when prependPad is set; with padChar "ab" and a missing width of 3, one copy is added. An
	 * empty padChar returns str at once, so the division never uses zero.
	 */
	public static String padString(String str, String padChar, double length,
			boolean prependPad)
	{
		if (padChar.length() == 0)
			return str;

		int requiredPadWidth = (int)(length - str.length());
		if (requiredPadWidth <= 0)
			return str;

		StringBuffer padding = new StringBuffer();
		for (int iteration = 0; iteration < requiredPadWidth / padChar.length(); ++iteration)
			padding.append(padChar);

		String thePad = padding.toString();
		if (prependPad)
			return thePad + str;
		return str + thePad;
	}
	
	/**
	 * Only a real Boolean entry is returned; a missing key or another type, such as the string
	 * "true", yields nullDefault, while a null table yields null.
	 */
	public static Boolean getBoolean(Hashtable data, Object key, Boolean nullDefault)
	{
		if (data == null)
			return null;
		
		Object entry = data.get(key);
		if (entry instanceof Boolean)
			return (Boolean)entry;
			
		return nullDefault;
	}

	
    /**
     * Accepts Double, Long or a numeric String; an unparsable string, an Integer or a missing key
     * returns nullDefault.
     */
    public static Double getDouble(Hashtable node, Object key, Double nullDefault)
    {
        if (node == null)
            return null;
        Object val = node.get(key);
        if (val instanceof Double)
            return (Double)val;
        if (val instanceof Long)
            return ((Long)val).doubleValue();
        if (val instanceof String) {
            try {
                return Double.valueOf((String)val);
            }
            catch (NumberFormatException dummy) {                
            }
        }
        return nullDefault;
    }

    /**
     * Follows branch from index level, descending through child Hashtables and returning the value
     * under the last key; e.g. branch {"A", "B"} from level 0 returns node.get("A").get("B"). A
     * missing or non-Hashtable intermediate value gives null.
     */
    public static Object getNested(Hashtable node, Object[] branch, int level)
    {
        Object val;        
        if (node != null) {
            if (branch.length == (level + 1)) // on last level?
                return node.get(branch[level]);
            else
                if (branch.length >= level) {
                    val = node.get(branch[level]);
                    if (val != null && val instanceof Hashtable)
                        return getNested((Hashtable)val, branch, level + 1);
                }
        }
        return null;        
    }
    
    /**
     * The fetched value is passed through ValueNode.unwrap before it is returned.
     */
    public static Object readValue(Serializer session, String key)
    {
        if (session == null)
            return null;

        if (keySuffix == null)
            return ValueNode
                    .unwrap(session.getValue(key));      
        
        return ValueNode
                .unwrap(session.getScopedValue(key, keySuffix));      
    }
    
    public static Hashtable getTable(Hashtable data, Object key)
    {
        if (data == null)
            return null;
        
        Object entry = data.get(key);
        if (entry instanceof Hashtable)
            return (Hashtable)entry;
        return null;
    }
  
    
    /**
     * A Long is narrowed with an int cast, so values outside the int range keep only their low 32
     * bits; a String must parse as an int, or nullDefault is returned.
     */
    public static Integer getInteger(Hashtable node, Object key, Integer nullDefault)
    {
        if (node == null)
            return null;
        Object val = node.get(key);
        if (val instanceof Integer)
            return (Integer)val;
        if (val instanceof Long)
            return (int)((Long)val).longValue();
        if (val instanceof String) {
            try {
                return Integer.valueOf((String)val);
            }
            catch (NumberFormatException dummy) {                
            }
        }
        return nullDefault;
    }
    
    
    
    /**
     * 
     * @param node table to read from
     * @param key key of the value
     * @param nullDefault not used
     * @return null if key does not exist or has an empty value, otherwise
     *         a valid Long
     */
    public static Long getLong(Hashtable node, String key, Long nullDefault)
    {
        // Every non-match returns null here, including a missing key, an unparsable string or an
        // Integer value.
        if (node == null)
            return null;
        Object val = node.get(key);
        if (val instanceof Long)
            return (Long)val;
        if (val instanceof String) {
            try {
                return Long.valueOf((String)val);
            }
            catch (NumberFormatException dummy) {                
            }
        }
        return null;
    }
    
    public static String getText(Hashtable data, String key,
            String nullDefault)
    {
        if (data == null)
            return null;
        Object val = data.get(key);
        if (val == null)
            return nullDefault;
        return val.toString();
    }
    
    /**
     * Removes blank strings, zero Longs and zero Doubles, never touching the three mode keys; with
     * recurse it prunes nested tables the same way but keeps those tables even when they end up
     * empty.
     */
    public static void removeEmpty(Hashtable node, boolean recurse)
    {
        if (node == null)
            return;
        
        for (Enumeration keys = CollectionUtils.copyOf(node.keys()); keys
                .hasMoreElements();) {
            Object key = keys.nextElement();
            
            if ("ACCESS_MODE".equals(key) || "EVAL_MODE".equals(key) || "VALID_MODE".equals(key))
                // ignore these keys
                continue;
            
            Object val = node.get(key);
            if (val instanceof String) {
                if (((String)val).trim().length() == 0)
                    node.remove(key);
            }
            else if (val instanceof Long) {
                if (((Long)val).longValue() == 0)
                    node.remove(key);
            }
            else if (val instanceof Double) {
                if (((Double)val).doubleValue() == 0)
                    node.remove(key);
            }
            else if (recurse && val instanceof Hashtable) {
                removeEmpty((Hashtable)val, true);
            }
        }
        
    }
    
    /**
     * E.g. decimals 3 and val 2.0004999999999: the first step gives 2.0005000000 and the second
     * gives 2.001, where a single rounding to 3 decimals would give 2.000.
     */
    public static double roundScale(int decimals, double val)
    {
        // apply rounding on larger scale first, then
        // round on desired scale 
        return BigDecimal.valueOf(val)
                         .setScale(10, BigDecimal.ROUND_HALF_UP)
                         .setScale(decimals, BigDecimal.ROUND_HALF_UP)
                         .doubleValue();
    }
    
    /**
     * The byte[] cast happens inside the try, so a wrong id type, a null session or any exception
     * from the session call all surface as an IllegalStateException wrapping the cause.
     */
    public static Object invokeFunction(Serializer session, Object functionId,
            Object[] params) throws IllegalStateException
    {
        try {
            return session.invoke((byte[])functionId, params);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    
    /** The text of a value; null stays null. */
    public static String toText(Object value)
    {
        return value == null ? null : value.toString();
    }

    /** Runs a callback (a script function) of the session; as invokeFunction. */
    public static Object invokeCallback(Serializer session, Object functionId,
            Object[] params) throws IllegalStateException
    {
        return invokeFunction(session, functionId, params);
    }

    public static void writeValue(Serializer session, String key, Object value)
    {
        if (session == null)
            return;
        
        if (keySuffix == null)
            session.setValue(key, value);
        else
            session.setScopedValue(key, value, keySuffix);        
    }
    
    /**
     * Creates each missing intermediate Hashtable along branch, overwriting a non-table value at
     * that key, then stores val under the last key or removes that key when val is null; e.g.
     * branch {"A", "B"} with val 5 on an empty node leaves {A={B=5}}.
     */
    public static void putNested(Hashtable node, Object[] branch, Object val, int level)
    {
        if (node == null)
            return;
            
        if (branch.length == (level + 1)) { // on last level?
            if (val != null)
                node.put(branch[level], val);
            else
                node.remove(branch[level]);
        }
        else
            if (branch.length >= level) {
           	 Hashtable entryNode = getTable(node, branch[level]);
                if (entryNode == null) {
                    entryNode = new Hashtable();
                    node.put(branch[level], entryNode);
                }
                putNested(entryNode, branch, val, level + 1);                
            }
    }

    
    /**
     * There is no default: null, unparsable strings and other types all give 0.0, so the result is
     * never null.
     */
    public static Double toDoubleValue(Object val)
    {
        if (val instanceof Double)
            return (Double)val;
        if (val instanceof String) {
            try {
                return Double.valueOf((String)val);
            }
            catch (NumberFormatException dummy) {                
            }
        }
        if (val instanceof Long)
            return ((Long)val).doubleValue();
        
        return 0.0;
    }
    
    
    /**
     * Each unit entry in materialTable holds UMREZ and UMREN; value is multiplied by the source
     * UMREZ/UMREN, then by the target UMREN/UMREZ, then rounded to 3 decimals. E.g. value 2 with
     * source 12/1 and target 6/1 gives 24 and then 4.0. Each missing input, missing factor or zero
     * divisor raises UomConversionException.
     */
    public static Double convertUnit(Double value, String sourceUnit,
            String targetUnit, String materialId, Hashtable materialTable)
            throws UomConversionException
    {
        if (materialId == null || value == null || sourceUnit == null
                || targetUnit == null)
            throw new UomConversionException(
                    "Unit of measure conversion failed due to missing parameters.");
        if (materialTable == null)
            throw new UomConversionException(
                    "No unit of measured available for material " + materialId);
        
        Hashtable materialUnits = getTable(materialTable, sourceUnit);
        if (materialUnits == null)
            throw new UomConversionException("Source UoM " + sourceUnit
                    + " not maintained for material " + materialId);

        Hashtable targetUnits = getTable(materialTable, targetUnit);
        if (targetUnits == null)
            throw new UomConversionException("Target UoM " + targetUnit
                    + " not maintained for material " + materialId);

        Double sourceNumerator = HashtableUtils.getDouble(materialUnits, "UMREZ", null);
        Double sourceDenominator = HashtableUtils.getDouble(materialUnits, "UMREN", null);
        if (sourceNumerator == null || sourceDenominator == null
                || sourceDenominator == 0)
            throw new UomConversionException("Unit of measure " + sourceUnit
                    + " maintained incorrectly for material " + materialId);            
        
        // source quantity scaled by UMREZ / UMREN of the source unit
        double baseValue = (value * sourceNumerator) / sourceDenominator;
        
        Double targetNumerator = HashtableUtils.getDouble(targetUnits, "UMREZ", null);
        Double targetDenominator = HashtableUtils.getDouble(targetUnits, "UMREN", null);
        // Here the zero check is on UMREZ, because the target factor is applied inverted, which
        // puts UMREZ in the divisor.
        if (targetNumerator == null || targetNumerator == 0 || targetDenominator == null)
            throw new UomConversionException("Unit of measure " + targetUnit
                    + " maintained incorrectly for material " + materialId);            

        // scaled by UMREN / UMREZ of the target unit, rounded to 3 decimals
        Double result = HashtableUtils.roundScale(3, (baseValue * targetDenominator)
                / targetNumerator);
        return result;        
    }
    
    /**
     * A null first argument gives false, even when the second argument is also null.
     */
    public static boolean equalsSafe(String value1, String value2)
    {
        return (value1 != null && value1.equals(value2));
    }

}
