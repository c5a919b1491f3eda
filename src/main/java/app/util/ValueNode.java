/*
 * Holds a value in a tree of nodes that the Serializer reads, writes and registers. A child keeps
 * its parent and a path of names into the parent's value. When it changes, resolve writes the new
 * value into the parent at that path, resolves the parent recursively, and reads its own value
 * back. kind picks how a node is registered: 0 as a tag by index, 1 as a label, 2 as a global by
 * name. Every access stamps order from one static counter shared by all nodes, so order shows
 * which node was touched last.
 */
package app.util;

import image.header.SlicingDataInputStream;
import image.header.StringUtils2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages values together with reference names, to help simplify
 * parameter passing and accessing.
 */
public class ValueNode {
  public Object value;
  public String[] names;
  /**
   * Rewritten on each assignOrder call, so a larger order means the node was touched more
   * recently.
   */
  public int order;
  /**
   * Set only by the path constructor; the other constructors leave it null, which makes resolve
   * store the value directly.
   */
  public final ValueNode parent;
  /**
   * -1 means unset; for kind 1 it is filled lazily from the name the first time the node is stored
   * or resolved as a parent.
   */
  public short index = -1;
  public String name;
  public final byte kind;
  public boolean resolved = false;
  /**
   * Shared by every node and bumped with ++ on each assignOrder; past Integer.MAX_VALUE it wraps
   * to negative.
   */
  public static int counter = 0;

  /**
   * Path node: names is the breadcrumb path that resolve uses to write into and read from the
   * parent's value.
   */
  public ValueNode(ValueNode parent, Object value, String[] names) throws IOException {
    this.parent = parent;
    this.kind = 0;
    this.value = value;
    this.index = -1;
    this.names = names;
      
    assignOrder();
  }

  /**
   * For kind 0 the name must be a decimal short, e.g. "12" sets index 12; anything else makes
   * parseShort throw NumberFormatException. Other kinds store neither name nor index.
   */
  public ValueNode(Object index, byte kind, String name) {
    parent = null;
    value = index;
    this.kind = kind;
    switch(kind) {
    case 2:
      this.name = name;
      break;
    case 1:
      this.name = name;
      break;
    case 0:
      this.index = Short.parseShort(name);
      break;
    default:
    }

    assignOrder();
  }

  /**
   * Leaves name null, so a kind 1 node built here prints and registers by this index.
   */
  public ValueNode(Object index, byte kind, short index2) {
    parent = null;
    this.kind = kind;
    value = index;
    this.index = index2;

    assignOrder();
  }

  /**
   * Orphan value
   */
  public ValueNode(Object index) {
    // The value is unwrapped, so passing a ValueNode stores its value, not the node.
    parent = null;
    this.kind = 0;
    this.value = unwrap(index);

    assignOrder();
  }

  /**
   * Unwrapping a node also stamps its order, marking it as just accessed.
   */
  static public Object unwrap(Object o) {
    if(o==null) {
      return null;
    } else if(o instanceof ValueNode) {
      ValueNode node = (ValueNode)o;
      node.assignOrder();
      return node.value;
    } else {
      return o;
    }
  }

  /**
   * The parent parameter shadows the field: the value is written into that node's value, while
   * resolve afterwards uses this node's own parent chain.
   */
  public void store(Serializer serializer, SlicingDataInputStream columnData, ValueNode parent, Object val, boolean isResolved, boolean skipTag, boolean commit) throws Exception {
    parent.assignOrder();

    Object o2 = serializer.writeValue(columnData, parent.value, unwrap(val), isResolved, commit);

    // Without commit the write happens but nothing is resolved or registered.
    if(commit) {
      resolve(o2, serializer, isResolved);
      assignOrder();
      switch(this.kind) {
      case 0:
  	{
  	  if(!skipTag)
  	    serializer.registerTag(this.index, this);
  	  break;
  	}
      case 1:
  	{
  	  short index = this.index;
  	  // The index parsed from the name is cached in the field, so later stores reuse it instead of
  	  // parsing again.
  	  if(index==-1) {
  	    index = this.index = (short)StringUtils2.parseHexLong(this.name);
  	  }
  	  serializer.registerLabel(index, this);
  	  break;
  	}
      case 2:
  	{
  	  serializer.registerGlobal(this.name, this);
  	  break;
  	}
      default:
  	// do nothing
  	break;
      }
    }
  }

  public Object getValue() {
    this.assignOrder();
    return this.value;
  }

  /**
   * With addOrder the result becomes a child of this node, named by the slots readNamedValue
   * filled, so resolving that child later writes back into this node's value; otherwise a
   * Hashtable result is converted and wrapped as an orphan node.
   */
  public Object read(Serializer serializer, SlicingDataInputStream c8, boolean isResolved, boolean addOrder) throws Exception {
    assignOrder();
    if(addOrder) {
      Vector slots = new Vector();
      assignOrder();
      Object result = serializer.readNamedValue(c8, this.value, isResolved, slots);
      String[] nodeLabels = ByteUtils.toStringArray(slots);
      return new ValueNode(this, result, nodeLabels);
    } else {
      assignOrder();
      Object match = serializer.readValue(c8, this.value, isResolved);
      if(match instanceof Hashtable) {
        match = ByteUtils.fromHashtable((Hashtable)match); 
      }         
      return new ValueNode(match);
    }
  }

  /**
   * Pushes the value up through the parent chain, then reads this
   * node's value back out of the parent.
   */
  public void resolve(Object o, Serializer serializer, boolean isResolved) throws Exception {
    if(this.parent!=null) {
      ValueNode parent = this.parent;
      
      String[] breadcrumbs = this.names;
      parent.assignOrder();
      // assignPath receives the parent's current value, the new value and the path from position
      // 0, and returns the parent's updated value.
      Object o2 = serializer.assignPath(parent.value, unwrap(o), isResolved, breadcrumbs, 0);

      // Ancestors are updated first, so the lookup below reads from a parent whose value already
      // holds the change.
      parent.resolve(o2, serializer, isResolved);
      parent.assignOrder();

      // Mirrors the registration in store, except that a kind 0 parent is not re-registered as a
      // tag.
      switch(parent.kind) {
      case 0:
  	break;
      case 1:
  	{
  	  short index = parent.index;
  	  if(index==-1) {
  	    index = parent.index = (short)StringUtils2.parseHexLong(parent.name);
  	  }
  	  
  	  serializer.registerLabel(index, parent);
  	  break;
  	}
      case 2:
  	{
  	  serializer.registerGlobal(parent.name, parent);
  	  break;
  	}
      default:
  	// do nothing
  	break;
      }

      parent.assignOrder();
      // Reads back through the same path, so this node holds whatever the parent now stores there
      // rather than o itself.
      this.value = serializer.lookupPath(parent.value, breadcrumbs, 0);
    } else {
      this.value = unwrap(o);
    }
    this.resolved = true;
    this.assignOrder();
  }

  public void assignOrder() {
    this.order = counter++;
  }
  
  /**
   * Pushes this node's current value up through its parent chain.
   */
  public void resolveSelf(Serializer serializer, boolean isResolved) throws Exception {
    resolve(value, serializer, isResolved);
  }

  /**
   * Each node is printed with a kind prefix and followed by its ancestors; a kind 1 node with null
   * name and index 5 under a kind 0 parent with index 3 prints "[L:5 -> [T:3]]".
   */
  @Override
  public String toString() {
    String name = "";
    switch(kind) {
    case 0:
      name += "T:"+index;
      break;
    case 2:
      name += "G:"+this.name;
      break;
    case 1:
      name += "L:"+(this.name!=null?this.name:Short.toString(index));
      break;
    default:
      name += "U:"+(this.name!=null?this.name:Short.toString(index));
      break;
    }
    
    name = "["+name;
    return name+(parent!=null?(" -> "+parent.toString()+"]"):"]");
  }
}
