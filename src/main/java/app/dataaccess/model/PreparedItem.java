package app.dataaccess.model;

import app.list.sort.Orderable;
import image.header.StringUtils2;

/**
   Abstract wrapper for list item data
   
   @see PreparedMenuHierarchy
   @see PreparedAction
   */
public abstract class PreparedItem implements Orderable {
	/** The key identifying this item */
	public final Object key;

  /** Name as displayed in the interface */
  public final String name;

  /** The subtext for the menu entry */
  public final String subtext;

  /** The character to trigger this item (upper case) */
  public final String hotkey;

  /** The icon ID code */
  public final short icon;

  /** The priority for display in the item list */
  public final long priority;

  /** The number displayed after the item name (optional) */
  public final Integer number;

  /** The item description (optional) */
  public final String description;

  /** The display order number (optional) */
  public final Short displayOrder;

  /** Voice command */
  public final String voiceCommand;

  /** Provides the name as the voice command */
  public final boolean useNameAsVoiceCommand;



  /**
       Collection constructor method
       
       @param key the key for this item
       @param name the name for the entry
       @param subtext the subtext for the entry
       @param number the number for the entry (optional)
       @param hotkey the hot key for the entry
       @param icon the icon ID code
       @param priority the priority, a higher priority comes first in the list
       @param description the item description (optional)
       @param displayOrder the display order (optional)
       @param voiceCommand the voice command
       @param useNameAsVoiceCommand to make the item name the voice command
       */
    public PreparedItem(Object key, String name, String subtext, Integer number, String hotkey, short icon, long priority, String description, Short displayOrder, String voiceCommand, boolean useNameAsVoiceCommand) {
    	// Items are ordered by priority, highest first, then by name and subtext. Movelets come
    	// before categories on a full tie.
    	this.key = key;
        this.name = name;
        this.subtext = subtext;
        if (hotkey != null) {
            // No-argument toUpperCase uses the default locale.
            this.hotkey = hotkey.toUpperCase();
        } else {
            this.hotkey = null;
        }
        this.icon = icon;
        this.priority = priority;
        this.number = number;
        this.description = description;
        this.displayOrder = displayOrder;
        this.voiceCommand = voiceCommand;
        this.useNameAsVoiceCommand = useNameAsVoiceCommand;
    }


    /**
       Gets the item name as it would be displayed in the item list
       
       @param includeSerialNumber controls display of the item number
       @return the display name
       */
    public String displayName(boolean includeSerialNumber) {
        String displayName;
        // For example, name "Mail" with number 3 gives "Mail (3)". A null number always gives the
        // plain name.
        if (includeSerialNumber == true && number != null) {
            StringBuffer strbuff = new StringBuffer();
            strbuff.append(name);
            strbuff.append(" (");
            strbuff.append(number);
            strbuff.append(')');
            displayName = strbuff.toString();
        } else  {
            displayName = name;
        }
        return displayName;
    }


    /**
     * Gets the text to be compared when using voice commands.
     *
     * @return the voice command text
     */
    public String getVoiceText()  {
        // Null when the flag is off and no voice command is set.
        return useNameAsVoiceCommand == true ? name: voiceCommand;
    }

	
	
    /**
       Compares this entry to another, using first priority, then name and subtext
       
       @param otherObj the object to compare against
       @return integer indicating the correct comparison order
       */
    @Override
    public int compareTo(Object otherObj)
    {
        PreparedItem mi = null;
        if (otherObj != null) {
            int result = 0;
            mi = (PreparedItem)otherObj;
            // A higher priority sorts first: with priorities 5 and 2, the item with 5 returns -1.
            if (mi.priority != priority) {
                return ((mi.priority <= priority) == true ? -1:+1);
            }
            // A null name on this side skips the name comparison; subtext works the same way. A
            // null argument compares as 0, and any other type throws ClassCastException.
            if (name != null) {
            		result = StringUtils2.compareSafe(name, mi.name);
            }
            if (result != 0) {
                return result;
            }
            if (subtext != null) {
                result = StringUtils2.compareSafe(subtext, mi.subtext);
            }
            if (result != 0) {
                return result;
            }
            // In case of opposite items, movelets go before categories
            if ((this instanceof PreparedCategory) && (otherObj instanceof PreparedSynevel)) {
                    return +1;
            } else if ((this instanceof PreparedSynevel) && (otherObj instanceof PreparedCategory)) {
                    return -1;
            } else  {
                // Otherwise the items are equal
                return result;
            }
        }
        return 0;
    }

}
