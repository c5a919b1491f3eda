/*
 * Menu entry keyed by a HierarchyKey that can hold child entries and an expanded flag; the
 * PreparedItem comparison orders entries by priority, name and subtext.
 */
package app.dataaccess.model;

import app.customization.CustomizationManager;

/**
   Wrapper for menu item data
   
   @see PreparedAction
   */
public class PreparedMenuHierarchy extends PreparedItem
{
	public final CustomizationManager owner;
	public PreparedMenuHierarchy[] children = null;
	
	
	public boolean expanded = false;


	/**
	 * Callers get a new empty array instead of null while no children are set, so they can loop
	 * without a check; once set, the field's own array is returned.
	 */
	public PreparedMenuHierarchy[] getChildren()  {
		return children == null ? new PreparedMenuHierarchy[0] : children;
	}
    

	public PreparedMenuHierarchy(CustomizationManager owner, HierarchyKey key, String name, String subtext, Integer number, String hotkey, short icon, long priority, String voiceCommand, boolean 	useNameAsVoiceCommand) {
		// No description or display order is passed, and the superclass upper-cases the hotkey.
		super(key, name, subtext, number, hotkey, icon, priority, null, null, voiceCommand, useNameAsVoiceCommand);
		this.owner = owner;
	}


	/**
     Returns the text representation of this object
     @return the textual representation of this object
     */
    @Override
    public String toString()
    {
        StringBuffer strbuff = new StringBuffer("PreparedMenuHierarchy=[");
        strbuff.append("name=");
        strbuff.append(name);
        strbuff.append("; subtext=");
        strbuff.append(subtext);
        strbuff.append("; hotkey=");
        strbuff.append(hotkey);
        strbuff.append("; icon=");
        strbuff.append(icon);
        strbuff.append("; priority=");
        strbuff.append(priority);
        strbuff.append("]");
        return strbuff.toString();
    }
}
