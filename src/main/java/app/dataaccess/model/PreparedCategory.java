package app.dataaccess.model;

/**
   Wrapper for category item data (used in menus)
   
   @see PreparedAction
   */
public class PreparedCategory extends PreparedItem {

	/**
	 * Prepared category
	 * @param name	Category name
	 * @param subtext	Category subtext
	 * @param hotkey	Category hotkey
	 * @param icon	Category icon (offset from 0xe4)
	 * @param number	Category number
	 * @param priority	Category priority
	 * @param voiceCommand	Category voice command
	 * @param useNameAsVoiceCommand	Use category name as voice command
	 */
	public PreparedCategory(
		String name,
		String subtext,
		String hotkey,
		byte icon,
		Integer number,
		long priority,
		String voiceCommand,
		boolean useNameAsVoiceCommand
	) {
		// The name is also the key, so categories with the same name share a key. The icon byte is
		// signed and offset by 0xe4 (228): 2 gives 230 and -1 gives 227.
		super(name, name, subtext, number, hotkey, (short)(icon + 0xe4), priority, null, null, voiceCommand, useNameAsVoiceCommand);
	}


    /**
       Constructor with description and display order
       
       @param name the text for the item
    * @param description the item description
    * @param displayOrder the display order
    * @param hotkey the item hotkey
    * @param icon the icon offset from 0xe4
    * @param priority the item priority
       */
    public PreparedCategory(String name, String subtext, String hotkey, byte icon, Integer number, long priority, String description, Short displayOrder, String voiceCommand, boolean useNameAsVoiceCommand)     {
    	// Same key and icon mapping as above, with the description and display order kept.
    	super(name, name, subtext, number, hotkey, (short)(icon + 0xe4), priority, description, displayOrder, voiceCommand, useNameAsVoiceCommand);

    }



    /**
     Returns the text representation of this object
     @return the textual representation of this object
     */
    @Override
    public String toString()
    {
        StringBuffer strbuff = new StringBuffer("PreparedCategory=[");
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
        strbuff.append("; voiceCommand=");
        strbuff.append(voiceCommand);
        strbuff.append("; useNameAsVoiceCommand=");
        strbuff.append(useNameAsVoiceCommand);
        strbuff.append("]");
        return strbuff.toString();
    }

}
