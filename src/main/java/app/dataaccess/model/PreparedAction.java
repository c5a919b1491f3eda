package app.dataaccess.model;

/**
   Wrapper for dialog list-based action data (used in dialogs)
   
   @see PreparedMenuHierarchy
   */
public class PreparedAction extends PreparedItem {

    /**
       Collection constructor method; the hotkey and voice command are not used
       
       @param extName the display name
    * @param icon the icon code
    * @param priority the priority
    * @param gid the identity number used as the item key
       */
    public PreparedAction(String extName, String hotkey, short icon, short priority, int gid, String voiceCommand, boolean useNameAsVoiceCommand) {
    		// The key is gid as an Integer. Hotkey and voice command pass as null, so getVoiceText
    		// is null unless the name is used.
    		super(new Integer(gid), extName, null, null, null, icon, priority, null, null, null, useNameAsVoiceCommand);

    }

}
