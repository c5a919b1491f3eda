package app.dataaccess.model;

import app.dns.reply.Synevel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
Hierarchical category data
*/
public class CategoryState  {


 /** Child categories by name */
 public final Hashtable children = new Hashtable();

 /**
  * itemIds holds muids of shown items in insertion order, and hiddenIds holds hidden ones.
  * itemTypes holds a priority byte for each itemIds entry only.
  */
 public final Vector itemIds = new Vector();
 public final Vector hiddenIds = new Vector();
 public final Hashtable itemTypes = new Hashtable();
 
 /** Category name */
 public final String categoryName;
 
 public final int categoryLevel;

/** Category full name */
 public String fullName;

/** Category hint */
 public String hint;

/** Category ranking */
 public long rank = +Short.MIN_VALUE;

 /** Category type code */
 public byte kindCode;

 /** Category rendering code */
 public byte visibility;

 /** Category icon name */
 public String iconName;

 /** Category hotkey */
 public Short hotkey;

 /** Category voice command */
 public String voiceCommand;

 /** Category uses its name as voice command? */
 public boolean useNameAsVoice;

 /**
  * Root category: empty name at level 0, so merging starts at categories[0].
  */
 public CategoryState()  {
   this("", null, null, (byte)0, null, 0L, 0, (byte)0, null, null, null, false);
 }

 
  /**
     Collection constructor method
     @param categoryName category name
     @param kindCode category type code
     @param parent the parent category
     @param visibility render code for the category
   */
  public CategoryState(String categoryName, String fullName, String hint, byte kindCode, CategoryState parent, long rank, int categoryLevel, byte visibility, String iconName, Short hotkey, String voiceCommand, boolean useNameAsVoice)  {
    this.categoryName = categoryName;
    this.fullName = fullName;
    this.hint = hint;
    this.kindCode = kindCode;
    this.rank = rank;
    this.categoryLevel = categoryLevel;
    this.visibility = visibility;
    this.iconName = iconName;
    this.hotkey = hotkey;
    this.voiceCommand = voiceCommand;
    this.useNameAsVoice = useNameAsVoice;
  }

  /**
   * Returns a new table of the children whose visibility code is 0.
   */
  public Hashtable visibleChildren()   {
    Hashtable vizi = new Hashtable();
    for (Enumeration me = children.keys(); me.hasMoreElements(); ) {
      String key = (String)me.nextElement();
      CategoryState hci = (CategoryState)children.get(key);
      if (hci.visibility == 0) {
        vizi.put(key, hci);
      }
    }
    return vizi;
  }
  
  
  public Vector visibleItemIds()   {
    Vector vizii = new Vector();
    for (int i = 0, n = itemIds.size(); i < n; i++) {
      Integer mid = (Integer)itemIds.elementAt(i);
      // Every id in itemIds needs an itemTypes entry, which merge always adds together with it.
      if (((Byte)itemTypes.get(mid)).byteValue() == 0) {
        vizii.add(mid);
      }
    }
    return vizii;
  }
  
  public CategoryState getChild(String childName)  {
    Object ci = children.get(childName);
    return ci != null ? (CategoryState)ci: null;
  }
  
  /**
   * Counts shown items at every level. Hidden items are not counted, and an item filed under
   * several categories counts once each.
   */
  public int countItems()  {
    int count = itemIds.size();
    for (Enumeration ee = children.keys(); ee.hasMoreElements(); ) {
      Object key = ee.nextElement();
      CategoryState si = (CategoryState)children.get(key);
        count += si.countItems();
    }
    return count;
  }
  
  /**
   * Descends one level per call, with categoryLevel indexing every array, so each array must cover
   * the deepest level used. For example, categories {"A","B",""} files the item under A then B,
   * stopping at the blank name.
   */
  public void merge(String[] categories, String[] formalNames, String[] categoryHints, byte[] categoryKinds, byte[] categoryVisibility   , byte[] ranks, String[] icons, String[] voiceCommands, boolean[] useNameAsVoice, Synevel itemSynevel, long ranking)  {
    CategoryState child;
    if (categoryLevel >= categories.length || image.header.StringUtils2.isBlank(categories[categoryLevel]) == true) {
      Integer mid = new Integer(itemSynevel.muid);
      if (itemSynevel.hidden) {
        // Duplicate muids are ignored, so the first merge fixes an item's priority byte.
        if (hiddenIds.contains(mid) == false) {
          hiddenIds.addElement(mid);
        }
      } else if (itemIds.contains(mid) == false) {        
        itemIds.addElement(mid);
        itemTypes.put(mid, new Byte(itemSynevel.priority));
      }
      return;
    }
    String categoryName = categories[categoryLevel];

    // Find child by name
    child = getChild(categoryName);
    // Create the child if it does not exist
      if (child == null) {
        String fullName = formalNames[categoryLevel];
        String hint = categoryHints[categoryLevel];
        byte kindCode = categoryKinds[categoryLevel];
        byte visibility = categoryVisibility[categoryLevel];
        String iconName = icons[categoryLevel];
        // The hotkey is taken from the ranks array, not from ranking.
        Short hotkey = new Short((short)ranks[categoryLevel]);
        String voiceCommand = voiceCommands[categoryLevel];
        boolean useNameAsVoice_ = useNameAsVoice[categoryLevel];
        child = new CategoryState(categoryName, fullName, hint, kindCode, this, ranking, categoryLevel + 1, visibility, iconName, hotkey, voiceCommand, useNameAsVoice_);
        children.put(categoryName, child);

    } else if (ranking >= child.rank) {
      // Update existing child if it is superceded
      child.fullName = formalNames[categoryLevel];
      child.rank = ranking;
      // Update remaining fields
      child.kindCode = categoryKinds[categoryLevel];
      child.visibility = categoryVisibility[categoryLevel];
      child.iconName = icons[categoryLevel];
      child.hotkey = new Short((short)ranks[categoryLevel]);
      child.voiceCommand = voiceCommands[categoryLevel];
      child.useNameAsVoice = useNameAsVoice[categoryLevel];
      // Replace the hint only by a non-blank one
      if (image.header.StringUtils2.isBlank(categoryHints[categoryLevel]) == false) {
        child.hint = categoryHints[categoryLevel];
      }
    } else if (image.header.StringUtils2.isBlank(child.hint) == true && image.header.StringUtils2.isBlank(categoryHints[categoryLevel]) == false) {
      // Fill in a missing hint
      child.hint = categoryHints[categoryLevel];
    }
    // Merge into the child at the next level
    child.merge(categories, formalNames, categoryHints, categoryKinds, categoryVisibility, ranks, icons, voiceCommands, useNameAsVoice, itemSynevel, ranking);


  }


  /**
     Removes an item from this category and its children
     * @param labels Names of nested categories
     * @param muid MUID of the item to remove
     */
  public void removeItem(String[] labels, Integer muid)  {
    CategoryState child;
    while (categoryLevel < labels.length && !image.header.StringUtils2.isBlank(labels[categoryLevel])) {
        String categoryName = labels[categoryLevel];
        child = (CategoryState)children.get(categoryName);
        
       if (child == null) {
         return;
       }

       child.removeItem(labels, muid);

       // Determine if the child has become empty
       boolean labelEmpty = (child.itemIds.isEmpty() == true) && (child.children.isEmpty() == true) && 
    		   						(child.hiddenIds.isEmpty() == true);
       
       // If the child is empty it should be removed from the hierarchy
        if (labelEmpty == true)   {
          children.remove(categoryName);
        }
        // The loop body runs at most once; it serves as a guarded if.
        break;
    }
    // Remove the item from the leaf list
    itemIds.removeElement(muid);
    hiddenIds.removeElement(muid);

    itemTypes.remove(muid);    
  }

  
  /**
     Returns the text representation of this object
     @return the textual representation of this object
     */
  @Override
  public String toString()  {
    StringBuffer strbuff = new StringBuffer("HierarchicalCategoryState [");
    strbuff.append("_categoryLevel=");
    strbuff.append(categoryLevel);
    strbuff.append(", _categoryName=");
    strbuff.append(categoryName);
    strbuff.append("]");
    return strbuff.toString();
  }
}
