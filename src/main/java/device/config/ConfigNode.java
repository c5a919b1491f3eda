package device.config;

import image.header.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Element of a generic config tree.
 */
public class ConfigNode {
    /** Key of the tree node. Unique within a subtree */
    public String key;
    
    /** Value of the node. */
    public String value;
    
    /** Children of the node. */
    public Hashtable children;

    /**
     * Create an (empty) config node.
     */
    public ConfigNode() {
    }
    
    /**
     * Create a config node with key and without value.
     *
     * @param k key
     * @param v ignored, the value is always <code>null</code>
     */
	public ConfigNode(String k, String v) {
		// The value argument is never stored. The non-null children table lets getOrCreate and
		// getChildren work on this node.
		children = new Hashtable();
		key = k;
		value = null;
	}

    /**
     * Create a config node with key and derived children.
     * 
     * @param k key
     * @param pairs List of name-value pairs to be used as derived "virtual" children.<br>
     *  These are thought as optional shortcuts for frequently used or isolated values.
     */
    public ConfigNode(String k, String[] pairs) {
        children = new Hashtable();
        key = k;

        // Only entries that split into exactly two parts at '=' become children, and the rest are
        // skipped. A repeated key replaces the earlier child.
        for (int i = 0; i < pairs.length; i++) {
            String[] entry = StringUtils2.split(pairs[i], "=");

            if (entry.length == 2) {
                String entryKey = entry[0];
                String entryValue = entry[1];

                ConfigNode pnode = new ConfigNode();
                // The no-arg constructor leaves children null, so it is set here before the node
                // is stored.
                pnode.children = new Hashtable();
                pnode.key = entryKey;
                pnode.value = entryValue;
                children.put(entryKey, pnode);
            }
        }
    }

    /**
     * Get a child of the node with the given key.
     * 
     * @param key key of child
     * @param createIfNotFound create child if not found
     * 
     * @return child or <code>null</code> if not found and create flag set to false
     */
    public ConfigNode getOrCreate(String key, boolean createIfNotFound) {
    	ConfigNode node = null;
    	
        if (children.containsKey(key)) {
        	node = (ConfigNode)children.get(key);
        }
        else {
            // The created child is put into children, so a later lookup of
            // the same key finds it.
            if (createIfNotFound) {
            	node = new ConfigNode(key, (String)null);
            	children.put(key, node);
			}
        }
        
        return node;
    }

    /**
     * Get all children of this node.<br>
     * 
     * Use {@link #valueOr(Object)} to read values from the children.
     *
     * @return list of all children stored in this node.
     */
    public ConfigNode[] getChildren() {
        // The order follows Hashtable enumeration, not insertion order.
        Enumeration e = children.keys();
        ConfigNode[] nodes = new ConfigNode[children.size()];
        int i = 0;

        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            nodes[i] = (ConfigNode)children.get(key);
            i++;
        }

        return nodes;
    }

    /**
     * @param defValue Default return value 
     * 
     * @return Value of the node as String or the given default value as String if null.<br>
     */
    public String valueOr(Object defValue) {
    	String v = value;
    	
    	// A null value with a null default returns null. Otherwise the default's toString() is
    	// returned.
    	if (null == v) {
    		if (null == defValue) {
    			v = null;
			}
    		else {
    			v = defValue.toString();
			}
		}
    	
        return v;
    }

    /**
     * @return Value as <code>boolean</code>; throws <code>RuntimeException</code> if no value exists!<br>
     */
    public boolean getBoolean() {
    	if (null == value) {
			throw new RuntimeException("Value is empty!");
		}
    	
    	// Boolean.valueOf yields false for any text other than "true" (ignoring case), rather than
    	// throwing.
    	return Boolean.valueOf(value).booleanValue();
    }

    /**
     * @param defValue Default return value 
     * 
     * @return Value of the node as boolean or the given default value if null or unparsable.<br>
     */
    public boolean getBooleanOr(boolean defValue) {
	    boolean v = defValue;
    	
    	// Any parse failure is swallowed, so the default is returned.
    	try {
    		if (null != value) {
    			v = StringUtils2.parseBoolean(value);
			}
    	}
    	catch (Throwable t) {
    	}
    	
        return v;
    }
    
    /**
     * @param defValue Default return value 
     * 
     * @return Value of the node as double or the given default value if null or unparsable.<br>
     */
    public double getDoubleOr(float defValue) {
    	double v = defValue;
    	
    	try {
    		if (null != value) {
    			// Only the first comma becomes a decimal point, so "1,5" reads as 1.5. The float
    			// default widens to double.
    			v = Double.parseDouble(value.replaceFirst(",", "."));
    		}
    	}
    	catch (Throwable t) {
    	}

    	return v;
    }
    
    /**
     * @return Value as <code>int</code>; throws <code>RuntimeException</code> if no value exists!<br>
     */
    public int getInt() {
    	if (null == value) {
    		throw new RuntimeException("Value is empty!");
    	}
    	
    	// Integer.parseInt rejects a decimal point, so "1,5" and "1.5" both throw
    	// NumberFormatException.
    	return Integer.parseInt(value.replaceFirst(",", "."));
    }
}
