package app.quiz.answers;

import app.util.ByteUtils;
import app.controller.state.ControllerStateSynevelQuestion;
import app.ui.entry.IndexedValue;
import app.wire.survey.AnswerResponse;
import app.wire.survey.HorizontalItem;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.core.survey.client.render.text.TextMeasurer;
import app.session.engine.RequestConfig;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;
import survey.screen.ScreenData;
import app.layout.style.Metrics;
import app.dns.reply.Question;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.platform.ui.base.services.DeviceMetrics;
import app.connect.ServiceRegistry;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.widget.WidgetDimens;
import app.support.compat.text.BuilderHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Questions that have answer lists, with support for primary and secondary answer groups. */
public abstract class AnswerList extends ScreenData {

  /** Maps a primary group id (0-127) to the index of the answer that defines the group. */
  public int[] primaryIndex;

  /** Maps a primary group id to a Vector with the indices of its member answers. */
  public Hashtable primaryGroups;

  /** Maps a secondary group id (0-127) to the index of the answer that defines the group. */
  public int[] secondaryIndex;

  /** Maps a secondary group id to a Vector with the indices of its member answers. */
  public Hashtable secondaryGroups;

  /** Maps each radio button group ID to the answer that is currently selected. */
  public Hashtable radioGroups;

  /** The selection that is restored when a temporary selection is cleared. */
  public NavigationAnswer savedSelection;

  /** The style overrides, keyed by index. */
  public Hashtable overrideMap = new Hashtable();

  /** Indicates if the question type is 5, 6, 18 or 19. */
  public boolean hasRangeType;

  public AnswerList(int width,boolean lastActive,SessionContext sessionContext,RequestConfig config,CycleState cycleState,Question listener,DataAccessManager dataAccess,ControllerStateSynevelQuestion controller) {
    super(width,lastActive,sessionContext,config,cycleState,listener,dataAccess,controller);
    // questionType is read only after the superclass constructor has run.
    byte type=questionType;
    this.hasRangeType=(type==5 || type==6 || type==18 || type==19);
  }

  public float getAnswerWidth2(int index) {
    // An index past the end hands a null answer to ByteUtils; a negative index throws
    // ArrayIndexOutOfBoundsException. The other index-based getters follow the same pattern.
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    return ByteUtils.getWidth(answer,valueMap);
  }

  /** Returns the child level of the secondary group definer, or 2 if there is none. */
  public byte getLayoutCode(byte index) {
    Answer answer=lookupAnswer(secondaryIndex,index);
    byte level=(answer!=null) ? answer.childLevel : 2;
    return level;
  }

  public boolean hasAnswerOptions(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    return ByteUtils.hasOptions(answer,getAnswerOptions(index));
  }

  @Override
  public String getAnswerLabel2(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    String value=ByteUtils.getLabel(answer,valueMap);
    return value;
  }

  /** Adds the answer index to the Vector stored under the category, creating it if needed. */
  public final void addIndex(Hashtable table,Byte category,int index) {
    // Indices are appended in call order, so a group's Vector keeps the order of the answer array.
    if (table.containsKey(category)) {
      BuilderHelper.addInteger(index,(Vector)table.get(category));
    } else {
      Vector indexes=new Vector();
      indexes.addElement(new Integer(index));
      table.put(category,indexes);
    }
  }

  /** Same as in superclass but removes the horizontal padding for group answers. */
  @Override
  public Insets getAnswerPadding(int index) {
    Insets padding=super.getAnswerPadding(index);
    return ByteUtils.isGroupType(getAnswerType(index)) ? new Insets(padding.top,(byte)0,padding.bottom,(byte)0) : padding;
  }

  public Insets getGroupInsets(byte container) {
    Answer item=lookupAnswer(secondaryIndex,container);
    Insets range=ByteUtils.getRange(item,(byte)0,(byte)0,(byte)0,(byte)0);
    return range;
  }

  /** Returns the member indices stored for the category, or an empty array. */
  public final int[] getIndices(Hashtable table,byte category) {
    // Keys are Byte objects, as stored by addIndex. A category of -1 or an unknown id gives an
    // empty array.
    int[] iarray=new int[0];
    if (category!=-1) {
      Vector indexes=(Vector)table.get(new Byte(category));
      iarray=indexes!=null ? ByteUtils.toIntArray(indexes) : new int[0];
    }
    return iarray;
  }

  /** Checks whether the secondary group definer belongs to a primary group. */
  public boolean hasFlag(byte group) {
    Answer answer=lookupAnswer(secondaryIndex,group);
    return answer!=null && answer.primaryGroup!=-1;
  }

  /** Deselects the answer and reports the change if it was selected. */
  public void deselectAnswer(Answer answer,boolean notify) {
    if (answer!=null) {
      // Reported only when the answer was selected, notify is set and changes are tracked. A null
      // answer is ignored.
      if (answer.isSelected() && notify && state.isTrackingChanges()) {
        changeTracker.viewHolder(answer.getKey());
      }
      ByteUtils.setSelected(answer,answer.selectionValue,answer.defaultSelection,answer.attributeType,false);
    }
  }

  /** Returns the resolved label of the answer, or an empty string. */
  public String getAnswerLabelText(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    Hashtable values=this.valueMap;
    // Empty string when the index is past the end or the answer has no label key.
    if (answer!=null) {
      String labelKey=answer.labelKey;
      if (labelKey!=null) {
        return StringUtils2.resolve(values,labelKey);
      }
    }
    return "";
  }

  /** Deselects all answers except the given one. */
  public void deselectOthers(Answer answer,boolean deselectFlag) {
    Answer item;
    Enumeration elements=answerTable.answers();
    while (elements.hasMoreElements()) {
      item=(Answer)elements.nextElement();
      // Answers are compared with equals. Deselections are reported only if deselectFlag is set.
      if (item.equals(answer)==false) {
        deselectAnswer(item,deselectFlag);
      }
    }
  }

  /** Returns the member indices of the secondary group. */
  public int[] getIndexes(byte index) {
    int[] iarray=getIndices(secondaryGroups,index);
    return iarray;
  }

  /** Finds the group defining answer by its category. */
  public Answer lookupAnswer(int[] index,byte cat) {
    // A category of -1 means no group and yields null. Otherwise cat indexes the table built by
    // indexAnswers, which must have run first.
    Answer answer=null;
    int idx=-1;

    if (cat!=-1) {
      idx=index[cat];
      answer=idx!=-1 ? answerTable.getAnswerAt(idx) : null;
    }

    return answer;
  }

  /** Returns the keys of the current selection. */
  public AnswerKey[] getSelectedKeys() {
    // At most one key; an empty array when nothing is selected.
    AnswerKey[] response=pendingSelection!=null ? new AnswerKey[] {pendingSelection.answer} : new AnswerKey[0];
    return response;
  }

  /** Returns the member indices of the primary group. */
  public int[] getGroupItems(byte index) {
    int[] iarray=getIndices(primaryGroups,index);
    return iarray;
  }

  /** Builds the primary and secondary group indexes and selects group definers of selected members. */
  public void indexAnswers(Answer[] answers) {
    int length=answers.length;

    // Initialize the tables
    primaryGroups=new Hashtable();
    secondaryGroups=new Hashtable();
    // Group ids index these 128-entry tables directly, so every id other than -1 must be
    // non-negative; any other negative id throws ArrayIndexOutOfBoundsException. -1 marks a group
    // without a definer.
    primaryIndex=new int[128];
    secondaryIndex=new int[128];
    for (int i=0;i<128;i++) {
      primaryIndex[i]=-1;
      secondaryIndex[i]=-1;
    }
    // Phase 1: Populate the indexes with the group defining answers
    for (int i=0;i<length;i++) {
      Answer answer=answers[i];
      byte flags=answer.attributeType;
      if (flags==33) {
        byte primaryCat=answer.primaryGroup;
        byte secondaryCat=answer.secondaryGroup;

        if (primaryCat!=-1 && secondaryCat==-1) {
          primaryIndex[primaryCat]=i;
        }

        // A secondary definer inside a primary group is also listed as a member of that primary
        // group, which lets sortAnswers nest the secondary group there.
        if (secondaryCat!=-1) {
          secondaryIndex[secondaryCat]=i;
     
          if (primaryCat!=-1) {
            addIndex(primaryGroups,new Byte(primaryCat),i);
          }
        }
      }
    }

    // Phase 2: Add the group members
    for (int i=0;i<length;i++) {
      Answer answer=answers[i];
      byte primaryCat=answer.primaryGroup;
      byte secondaryCat=answer.secondaryGroup;

      if (answer.attributeType==33) {

        // A primary group definer that is the current answer is selected
        if (primaryCat!=-1 && secondaryCat==-1 && answer.equals(currentAnswer)) {
          answer.setSelected(true);
        }

      } else {

        // Members with a primary group go only into the primary group, even if they also name a
        // secondary group.
        if (primaryCat!=-1) { 

          // The answer belongs to a primary group, we will add it to that group.
          addIndex(primaryGroups,new Byte(primaryCat),i);

          // A member that is the current answer or preselected also selects its primary definer.
          if (primaryIndex[primaryCat]!=-1 && ((answer.equals(currentAnswer) || answer.preselected)==true)) {
            answers[primaryIndex[primaryCat]].setSelected(true);
          }

        } else if (secondaryCat!=-1) {

          // The answer belongs to a secondary group, we will add it to that group
          addIndex(secondaryGroups,new Byte(secondaryCat),i);

          if (primaryCat!=-1 && primaryIndex[primaryCat]!=-1 && ((answer.equals(currentAnswer) || answer.preselected)==true)) { 
            answers[primaryIndex[primaryCat]].setSelected(true);
          }
        }
      }
    }
  }

  /** Checks whether another primary answer of the same group exists. */
  public boolean isInGroupSelectable(int index) {
    byte type=getAnswerType(index);
    byte group=getGroupCategory(index);
    boolean result=false;
    if (ByteUtils.isGroupedType(type,group)==true) {
      // Linear scan that recomputes getGroupCategory for every answer.
      int length=getAnswerCount();
      for (int i=0;i<length;i++) {
        if (isPrimaryAnswer(i) && getGroupCategory(i)==group) {
          result=true;
          break;
        }
      }
    }
    return result;
  }

  /** Checks whether enough answers exist for the configured minimum. */
  public boolean hasMinimumAnswers() {
    if (!isRequired()) {
      return false;
    }
    // A minimum of 0 is met by any count, even none. A false result above means no minimum is
    // required at all.
    if (settings.getMinimumAnswers()==0L) {
      return true;
    }
    return getAnswerCount()>=settings.getMinimumAnswers();
  }

  /** The selection that every command resets: a list keeps its answers, only a temporary selection goes. */
  @Override
  public void clearSelection() {
    clearSelection2();
  }

  /** Drops a temporary selection and restores the saved one. */
  public void clearSelection2() {
    // Only a selection flagged temporary is undone, and never one on a fixed type. It is
    // deselected without reporting, and savedSelection, if any, becomes a non-temporary selection
    // again.
    if (this.pendingSelection!=null) {
      Answer answer=this.pendingSelection.answer;
      if (ByteUtils.isFixedType(answer.attributeType))
        return;
      if (this.pendingSelection.temporary==true) {
        deselectAnswer(answer,false);
        pendingSelection=null;
        if (savedSelection!=null) {
          ByteUtils.select(savedSelection.answer,true);
          pendingSelection=new NavigationAnswer(savedSelection.answer,false);
        }
      }
    }
  }

  /** Removes the specified answer together with the members of its group. */
  @Override
  public void removeAnswer2(short keql,String keyString) throws Exception {
    String keyString2=AnswerKey.buildKey(keql,keyString);
    Answer answer=answerTable.getAnswer(keyString2);
    String pendingAnswer=null;

    // Unknown keys throw instead of being ignored.
    if (answer==null)
      throw new Exception("Cannot remove answer with answerId="+keql
        +" clientKey="+keyString
        +" since the answer does not exist.");

    byte type=answer.attributeType;
    boolean triggerChange=state.isTrackingChanges();
    // Removing a group answer removes its whole group. When its secondary group is selectable,
    // that is every answer sharing its secondary id; otherwise it is every answer sharing its
    // primary id. Each removal is reported when changes are tracked.
    if (ByteUtils.isGroupType(type)==true) {

      // A selected group answer cannot be removed while leaving; otherwise the selection is simply
      // dropped.
      if (pendingSelection!=null && (StringUtils2.areEqual(pendingSelection.key,keyString2)==true)) {
        if (state.isLeaving()) {
          throw new Exception("A selected answer cannot be removed in onLeaveAssignments.");
        } else {
          pendingSelection=null;
        }
      }
      if (isEnabledFor(answer.secondaryGroup)) {
        byte secondary=answer.secondaryGroup;
        answerTable.removeAnswer(keyString2);
        if (triggerChange) {
          changeTracker.stateManager(keyString2);
        }
        Answer[] answers=answerTable.getAnswerArray();
        for (int i=0,length=answers.length;i<length;i++)
          if (secondary==answers[i].secondaryGroup) {
            pendingAnswer=answers[i].getKey();
            answerTable.removeAnswer(pendingAnswer);
            if (triggerChange) {
              changeTracker.stateManager(pendingAnswer);
            }
          }
      } else {
        byte primary=answer.primaryGroup;
        answerTable.removeAnswer(keyString2);
        if (triggerChange) {
          changeTracker.stateManager(keyString2);
        }
        Answer[] answers=answerTable.getAnswerArray();
        for (int i=0,length=answers.length;i<length;i++)
          if (primary==answers[i].primaryGroup) {
            pendingAnswer=answers[i].getKey();
            answerTable.removeAnswer(pendingAnswer);
            if (triggerChange) {
              changeTracker.stateManager(pendingAnswer);
            }
          }
      }
    } else {
      super.removeAnswer2(keql,keyString);
    }
  }

  /** Reorders the answers in group order: each group definer is followed by its members, secondary group members
    * sorted.
    */
  public Answer[] sortAnswers(Answer[] answers) {
    // Must be given the same array, in the same order, that indexAnswers indexed, because the
    // group tables hold positions in it. Each group is emitted once, at its first definer;
    // overridden and overridden2 record the primary and secondary ids already emitted.
    Vector sorted=new Vector();
    int length=answers.length,length2;
    Answer item;
    byte flag,primary,secondary,secondary2;
    Hashtable overridden=new Hashtable();
    Hashtable overridden2=new Hashtable();

    for (int i=0;i<length;i++) {
      item=answers[i];
      flag=item.attributeType;
      primary=item.primaryGroup;
      secondary=item.secondaryGroup;
      if (ByteUtils.isGroupType(flag)) {
        if (primary!=-1 && secondary==-1) {
          if (!overridden.containsKey(new Byte(primary))) {
            Byte primaryKey=primary;
            overridden.put(primaryKey,primaryKey);
            sorted.addElement(item);
            int[] indices=getGroupItems(primary);

            for (int i2=0;i2<indices.length;i2++) {
              Answer subAnswer=answers[indices[i2]];
              secondary2=subAnswer.secondaryGroup;

              // A secondary definer found among the primary group's members brings its own sorted
              // members right after it. Other members keep their indexed order.
              if (subAnswer.primaryGroup==primary && secondary2!=-1) {
                // Add the secondary group definer and its sorted members
                if (!overridden2.containsKey(new Byte(secondary2))) {
                  Byte secondaryKey=secondary2;
                  overridden2.put(secondaryKey,secondaryKey);
                  sorted.add(subAnswer);

                  int[] indices2=getIndexes(secondary2);
                  length2=indices2.length;
                  HorizontalItem[] idxAnswers=new HorizontalItem[length2];
                  Answer sorter=answers[secondaryIndex[secondary2]];
                  for (int i3=0;i3<indices2.length;i3++) {
                    int index=indices2[i3];
                    idxAnswers[i3]=new HorizontalItem(index,answers[index].text,answers[index].selectionValue,answers[index].sortKey,
                      sorter.sortOrder);
                  }
                  // Members are ordered through HorizontalItem using the sortOrder of the group's
                  // definer.
                  ByteUtils.sort(idxAnswers,0,length2-1,null);

                  for (int i3=0;i3<length2;i3++)
                    sorted.addElement(answers[idxAnswers[i3].itemIdx]);
                }
              } else {
                sorted.addElement(answers[indices[i2]]);
              }
            }
          }
        // Add the secondary group definer and its sorted members
        } else if (primary==-1 && secondary!=-1 && !overridden2.containsKey(new Byte(secondary))) {
          Byte secondaryKey=secondary;
          overridden2.put(secondaryKey,secondaryKey);
          sorted.addElement(item);
          int[] indices=getIndexes(secondary);
          Answer sorter=answers[secondaryIndex[secondary]];
          length2=indices.length;
          HorizontalItem[] idxAnswers=new HorizontalItem[length2];
          for (int i2=0;i2<indices.length;i2++) {
            int index=indices[i2];
            idxAnswers[i2]=new HorizontalItem(index,answers[index].text,answers[index].selectionValue,answers[index].sortKey,
              sorter.sortOrder);
          }
          ByteUtils.sort(idxAnswers,0,length2-1,null);
          for (int i2=0;i2<length2;i2++)
            sorted.addElement(answers[idxAnswers[i2].itemIdx]);
        }
      } else {
        // A member whose group definer exists is skipped here, since it is emitted with its
        // definer. A member whose definer is missing stays in place.
        if (ByteUtils.isGroupedType(flag,primary)) {
          if (primaryIndex[primary]==-1) {
            sorted.addElement(answers[i]);
          }
        } else if (ByteUtils.isGroupedType(flag,secondary) && primary==-1) {
          if (secondaryIndex[secondary]==-1) {
            sorted.addElement(answers[i]);
          }
        } else {
          sorted.addElement(answers[i]);
        }
      }
    }
    return Answer.toArray(sorted);
  }

  /** Updates the selection status value for an answer. */
  public void updateAnswer(AnswerKey key) {
    // A null key is ignored. Only a toggleable answer with a value is selected. A value on a
    // non-toggleable answer is stored, and the answer loses the selection if it had it.
    if (key!=null) {
      boolean h=state.isLeaving();
      boolean replay=state.isReplaying();
      String uniqueKey=key.getKey();
      Answer answer=answerTable.getAnswer(uniqueKey);
      boolean hasValue=!StringUtils2.isEmpty(key.getValue());
      boolean toggleable=answer.toggleable;
  
      // The answer gets a value: select it
      if (hasValue && toggleable) {
            
        ByteUtils.applySelection(key,answer.selectionValue,questionType,answer.attributeType,state.isLeaving());
        // The answer was changed so we change the selection status value for it
        answer.update(key);
        // Other answers are deselected without reporting. While leaving, the selection is also
        // kept as savedSelection, which clearSelection2 restores.
        deselectOthers(answer,false);
        pendingSelection=new NavigationAnswer(answer,replay);
        if (h) {
          savedSelection=new NavigationAnswer(answer,false);
        }
      // The answer loses its value
      } else if (!hasValue || (hasValue && !toggleable)) {
        // Clear the displayed choice if it was currently selected
        if (pendingSelection!=null && StringUtils2.areEqual(pendingSelection.key,uniqueKey)==true && h==false) {
          if (savedSelection!=null && StringUtils2.areEqual(savedSelection.key,pendingSelection.key)) {
            savedSelection=null;
          }
          pendingSelection=null;
         }
        // The answer was changed so we change the selection status value for it
        answer.update(key);
      }
    }
  }

  /** Registers the answer as the selected one of its radio button group. */
  public void setRadioGroupAnswer(AnswerKey value,Answer answer) {
    if (radioGroups==null) {
      radioGroups=new Hashtable();
    }
    Byte groupID=answer.radioGroupId;
    // This local is the answer currently registered for the group, not the pendingSelection field.
    Answer pendingSelection=(Answer)radioGroups.get(groupID);
    // A value makes the answer the group's only registered one, deselecting and reporting the
    // previous one. An empty value unregisters only if this answer was the registered one.
    if (StringUtils2.isEmpty(value.getValue())==false) {
      if (pendingSelection!=null && pendingSelection!=answer) {
        pendingSelection.setSelected(false);
        changeTracker.viewHolder(pendingSelection.getKey());
      }
      radioGroups.put(groupID,answer);
    } else if (answer==pendingSelection) {
      radioGroups.remove(groupID);
    }
    applyAnswer(answer,value);
    changeTracker.viewHolder(answer.getKey());
  }

  @Override
  public boolean isFinal(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];

    boolean h=ByteUtils.isFinal(answer);
    return h;
  }

  @Override
  public void onAnswerBytesByte(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.detail=type;
  }

  /** Selects an answer. */
  public void selectAnswer(AnswerKey key) {
    boolean replay=state.isReplaying();
    boolean sync=state.isTrackingChanges();
    if (key!=null) {
      String uniqueKey=key.getKey();
      Answer answer=answerTable.getAnswer(uniqueKey);
  
      // The answer gets a value: select it
      if (StringUtils2.isEmpty(key.getValue())==false) {
        // The change is reported before selecting, and only if the answer was not already
        // selected.
        if (answer.isSelected()==false && sync) {
          changeTracker.viewHolder(uniqueKey);
        }
        // Only one answer stays selected: the previous selection is deselected and reported first.
        if (pendingSelection!=null) {
          deselectAnswer(pendingSelection.answer,true);
        }

          ByteUtils.applySelection(key,answer.selectionValue,questionType,answer.attributeType,state.isLeaving());
          
          // The answer was changed so we change the state value for it
          answer.update(key);
          pendingSelection=new NavigationAnswer(answer,false);

      // The answer loses its value
      } else {
        // Clear the displayed choice if it was currently selected
        if (pendingSelection!=null && StringUtils2.areEqual(pendingSelection.key,answer.getKey())==true && replay==false) {
          pendingSelection=null;
        }

        if (answer.isSelected() && sync) {
          changeTracker.viewHolder(answer.getKey());
        }

        // The answer was changed so we change the state value for it
        answer.update(key);
      }
    }
  }

  @Override
  public void onAnswerType(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.typeOverride=type;
  }

  /** Selects the first selectable answer if nothing is selected. */
  public void selectFirstAnswer() {
    boolean h=state.isLeaving();
    byte h2;

    // Outside leaving, a selection on a non-selectable type is dropped and reported.
    if (pendingSelection!=null) {
      h2=pendingSelection.answer.attributeType;
      if (h==false && ByteUtils.isNonSelectableType(h2)) {
        deselectAnswer(pendingSelection.answer,true);
        pendingSelection=null;
      }
    }

    if (pendingSelection==null) {
      // The first selectable answer in table order becomes the selection; nothing happens if there
      // is none.
      for (Answer pendingAnswer : answerTable.getAnswers()) {

        if (ByteUtils.isNonSelectableType(pendingAnswer.attributeType)==false) {

          ByteUtils.setSelected(pendingAnswer,pendingAnswer.selectionValue,pendingAnswer.defaultSelection,pendingAnswer.attributeType,true);

          if (state.isTrackingChanges()) {
            changeTracker.viewHolder(pendingAnswer.getKey());
          }
          pendingSelection=new NavigationAnswer(pendingAnswer,false);
          return;
        }
      }
    }
  }

  public float getAnswerHeight2(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];

    float value=ByteUtils.getHeight(answer,valueMap);
    return value;
  }

  /** Checks whether the answer is a group answer in a selectable secondary group. */
  public boolean isAnswerGroupMember(int index) {
    byte type=getAnswerType(index);
    byte group=getGroupCategory(index);
    boolean result=ByteUtils.isGroupType(type) && isEnabledFor(group);
    return result;
  }

  @Override
  public void onAnswerScale(short keql,String keyString,float type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.scale=type;
  }

  /** Returns the primary group id of the answer if its definer exists, otherwise its secondary group id if that
    * definer exists, otherwise -1.
    */
  public byte getGroupCategory(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    byte group=-1;
    if (answer!=null) {
      byte primaryCat,secondaryCat;
  
      primaryCat=answer.primaryGroup;
      secondaryCat=answer.secondaryGroup;
  
      // The primary id wins only for answers without a secondary id. A secondary id of -1 finds no
      // definer and yields -1.
      if (primaryCat!=-1 && secondaryCat==-1 && lookupAnswer(primaryIndex,primaryCat)!=null) {
        group=primaryCat;
      } else {
        if (lookupAnswer(secondaryIndex,secondaryCat)!=null) {
          group=secondaryCat;   
        }
      }
    }
    return group;
  }

  @Override
  public void onAnswerAlign(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.align=type;
  }

  @Override
  public void onAnswerFlags(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.flags=type;
  }

  /** Lays out the members of a secondary group in rows that fit the given width and spreads the free space
    * of each row over its stretchable items.
    */
  public HorizontalItem[][] buildItemGrid(byte secondaryGroup,short itemSize,TextMeasurer target,ViewUtils gui) {
    int[] indexes=getIndices(secondaryGroups,secondaryGroup);
    Hashtable itemWidths=new Hashtable();
    // A non-selectable or missing secondary group yields no rows.
    if (isEnabledFor(secondaryGroup)==false) {
      return new HorizontalItem[0][];
    }
    int size=indexes.length;
    HorizontalItem[] items=new HorizontalItem[size];
    for (int i=0;i<indexes.length;i++) {
      int index=indexes[i];
      String label=getAnswerLabel(index);
      byte displayType=getAnswerDisplayType(index);
      Answer answer=this.answerTable.getAnswerAt(index);
      byte value2=answer.number;
      // itemWidths starts with the answer number as the weight used when spreading a row's free
      // space. When the number is negative it is replaced below by the measured preferred width.
      // Keys are Integer, matching the autoboxed lookups later.
      itemWidths.put(new Integer(index),new Integer(value2));

      Insets p=getMargins(index);
      Insets fp=getAnswerPadding(index);

      int vM=ViewStyles.toPixels(p.left)+ViewStyles.toPixels(p.right);
      int vP=ViewStyles.toPixels(fp.left)+ViewStyles.toPixels(fp.right);
      Metrics settings=getMetrics();

      byte type=questionType;
      byte answerType=getAnswerType(index);
      Object image=getAnswerImage(index);
      byte inputType=getCurrentValueType();
      Orientation sp=getAnswerStyleFor(index);
      String caption=getAnswerCaption(index);
      Orientation cp=getAnswerAlignment(index);
      String description=getAnswerTextFor(index);
      Orientation alignment=getAnswerValueStyle(index);
      String subText=getAnswerHint(index);
      Orientation subtextAlign=getAnswerMaxWidthOrientation(index);
      IndexedValue[] suggestions=getAnswerOptions(index);

      // Range question types show their answers with a fixed type
      byte layoutType;
      // Question types 6, 18 and 19 force layout types 14, 30 and 39 on all answers except answer
      // types 9 and 72.
      if ((type==6 || type==18 || type==19) && answerType!=9 && answerType!=72) {
        if (type==6) {
          layoutType=14;
        } else if (type==18) {
          layoutType=30;
        } else if (type==19) {
          layoutType=39;
        } else {
          layoutType=answerType;
        }
      } else {
        layoutType=answerType;
      }

      int mS;
      int controls;
      if (layoutType!=11) {
        if (layoutType!=12 && layoutType!=14) {
          if (layoutType==30) {
            mS=inputType!=0 ? ((DeviceMetrics)settings).regularFont.height : ((DeviceMetrics)settings).smallFont.height;
            controls=1;
          } else if (layoutType==60) {
            mS=((DeviceMetrics)settings).regularFont.height;
            controls=1;
          } else {
            switch (layoutType) {
              case 37:
              case 38:
                controls=image!=null && answerType!=38 ? 2 : 1;
                mS=((DeviceMetrics)settings).regularFont.height;
                break;
              case 39:
                controls=image==null ? 0 : 1;
                mS=((DeviceMetrics)settings).regularFont.height;
                break;
              default:
                controls=0;
                mS=0;
                break;
            }
          }
        } else {
          controls=image==null ? 0 : 1;
          mS=((DeviceMetrics)settings).regularFont.height;
        }
      } else {
        mS=((DeviceMetrics)settings).regularFont.height;
        controls=1;
      }

      String value="";
      String labelText;
      // Types 14, 30, 60, 37 and 39 measure only the value, which is the label or the formatted
      // number; caption, label text and sub text are cleared. Type 38 and all other types keep the
      // label and measure the formatted number. When the number is negative they measure the
      // longest option text (38) or the description (others) instead.
      texts: {
        if (layoutType!=14 && layoutType!=30 && layoutType!=60) {
          switch (layoutType) {
            case 37:
            case 39:
              break;
            case 38:
              if (value2<0) {
                // Measure with the longest option text
                if (suggestions.length>0) {
                  for (int j=0;j<suggestions.length;j++) {
                    String optionText=suggestions[j].text;
                    if (optionText!=null && optionText.length()>value.length()) {
                      value=optionText;
                    }
                  }
                }
                labelText=label;
                break texts;
              }
              value=ByteUtils.formatNumber(value2);
              subText="";
              labelText=label;
              break texts;
            default:
              if (value2<0) {
                if (layoutType==19 && description!=null && description.contains("\u00a4")) {
                  description=description.substring(0,description.indexOf("\u00a4"));
                }
                value=description;
                labelText=label;
                break texts;
              }
              value=ByteUtils.formatNumber(value2);
              subText="";
              labelText=label;
              break texts;
          }
        }
        value=value2<0 ? label : ByteUtils.formatNumber(value2);
        caption=null;
        labelText=null;
        subText=null;
      }

      int prefHeight=HorizontalItem.measureWidth(labelText,sp,caption,cp,target);
      int prefWidth=HorizontalItem.measureWidth(value,alignment,subText,subtextAlign,target);
      // Types 11 and 12 are at least one regular font height wide.
      if (layoutType==11 || layoutType==12) {
        int metHeight=((DeviceMetrics)settings).regularFont.height;
        if (prefWidth<metHeight) {
          prefWidth=metHeight;
        }
      }

      boolean multiline=displayType==2;
      if (multiline) {
        if (value2<0) {
          if (layoutType!=30) {
            int preferredWidth=prefHeight>prefWidth ? prefHeight : prefWidth;
            itemWidths.put(index,preferredWidth);
          } else {
            int preferredWidth=prefWidth>mS ? prefWidth : mS;
            itemWidths.put(index,preferredWidth);
          }
        }
      } else if (value2<0) {
        if (layoutType==14 || layoutType==39) {
          int preferredWidth=prefWidth==0 ? mS : prefWidth;
          itemWidths.put(index,preferredWidth);
        } else if (layoutType==30) {
          int preferredWidth=prefWidth>mS ? prefWidth : mS;
          itemWidths.put(index,preferredWidth);
        } else {
          itemWidths.put(index,prefWidth);
        }
      }

      int spacing=vM+vP;
      int appliedWidth;
      if (layoutType!=11 && layoutType!=12) {
        if (ByteUtils.isCompactType(layoutType)) {
          appliedWidth=ViewStyles.toPixels((byte)3)+prefWidth;
        } else if (ByteUtils.isInlineType(type,layoutType)) {
          // Inline types reserve a box two font heights wide, or three when there is an input
          // type. The box shrinks to the text when it fits, but not below one font height. Example
          // with mS 20 and inputType 0: prefWidth 15 gives 20, 30 gives 30, 60 keeps 40.
          if (inputType!=0) {
            appliedWidth=mS*3;
          } else {
            appliedWidth=mS*2;
          }
          if (prefWidth<=appliedWidth) {
            if (prefWidth<mS) {
              appliedWidth=mS;
            } else {
              appliedWidth=prefWidth;
            }
          }
        } else if (layoutType!=19) {
          // Each control adds a gap plus mS, and one more gap is added when there is text. Example
          // with a 4 px gap, mS 20, two controls and prefWidth 50: (4+20)*2+50+4 = 102.
          int width=(ViewStyles.toPixels((byte)2)+mS)*controls+prefWidth;
          appliedWidth=(prefWidth!=0 ? ViewStyles.toPixels((byte)2) : 0)+width;
        } else {
          appliedWidth=ViewStyles.toPixels((byte)2)*2+prefWidth;
        }
      } else {
        appliedWidth=mS;
      }

      int itemHeight;
      // For question type 5, multiline items take the larger of prefHeight and appliedWidth and
      // other items take the sum. Margins and padding are added, plus a gap when both texts are
      // present. Other question types add padding to the width and margins to the height.
      if (type==5) {
        itemHeight=(multiline ? (prefHeight>appliedWidth ? prefHeight : appliedWidth) : prefHeight+appliedWidth)+spacing;
        if (prefHeight!=0 && prefWidth!=0) {
          itemHeight+=ViewStyles.toPixels((byte)2);
        }
      } else {
        appliedWidth+=vP;
        itemHeight=appliedWidth+vM;
      }

      // Construct the items
      int[] dimensions={itemHeight,appliedWidth};
      // Negative sizes are clamped to 0. The two flags mark an item with label text only, and an
      // item with value text or a control size but no label text.
      Object[] sizes={
        dimensions[0]<0 ? new Integer(0) : new Integer(dimensions[0]),
        dimensions[1]<0 ? new Integer(0) : new Integer(dimensions[1]),
        Boolean.valueOf(prefHeight>0 && prefWidth<=0),
        Boolean.valueOf((prefWidth>0 || mS!=0) && prefHeight<=0)};
      HorizontalItem item=new HorizontalItem(indexes[i],answer.number,((Integer)(sizes)[0]).intValue(),
        ((Integer)(sizes)[1]).intValue(),answer.text,answer.textStyle,answer.textAlign,label,
        getAnswerKindOf(index),getLayoutMode(),p,fp,((Boolean)(sizes)[2]).booleanValue(),
        ((Boolean)(sizes)[3]).booleanValue(),displayType);
      items[i]=item;
    }

    // Put the items in rows
    Vector columns=new Vector();
    // itemWidth is the space left in the current row; it equals itemSize only when the next item
    // must open a new row. Example with itemSize 100 and widths 60, 30, 50: 60 opens a row (40
    // left), 30 joins it (10 left), 50 does not fit and opens a second row (50 left).
    int itemWidth=itemSize;
    for (int i=0;i<size;i++) {
      HorizontalItem item=items[i];
      int totalWidth=item.layoutWidth;
      if (totalWidth>itemWidth) {
        Vector row=new Vector();
        // An item wider than a whole row gets a row of its own. It is clamped to itemSize with
        // innerWidth -1 and leaves 0 space, so the next item starts a new row.
        if (totalWidth>itemSize) {
          item.layoutWidth=itemSize;
          item.valueItemWidth=-1;
          itemWidth-=itemSize;
        } else {
          itemWidth=itemSize-item.layoutWidth;
        }
        row.addElement(item);
        columns.add(row);
      } else {
        Vector row;
        if (columns.size()!=0 && itemWidth!=itemSize) {
          row=(Vector)columns.get(columns.size()-1);
        } else {
          row=new Vector();
          columns.add(row);
        }
        row.addElement(item);
        itemWidth-=item.layoutWidth;
      }

      // A full row, or an item with breakMode -2, closes the row: resetting to itemSize makes the
      // next item open a new one.
      if (itemWidth<=0 || item.breakMode==-2) {
        itemWidth=itemSize;
      }
    }

    // Spread the free space of each row over its stretchable items
    int rows=columns.size();
    HorizontalItem[][] result=new HorizontalItem[rows][];

    for (int i=0;i<rows;i++) {
      Vector row=(Vector)columns.get(i);
      int count=row.size();
      HorizontalItem[] rowItems=result[i]=new HorizontalItem[count];
      Vector adjustableItems=new Vector();
      itemWidth=itemSize;
      int totalSpace=0;

      for (int j=0;j<count;j++) {
        HorizontalItem item=(HorizontalItem)row.get(j);
        byte sizing=item.sizing;
        if (sizing==1 || sizing==2) {
          adjustableItems.add(item);
          totalSpace=((Integer)itemWidths.get(item.itemIdx)).intValue()+totalSpace;
        }
        itemWidth-=item.layoutWidth;
        rowItems[j]=item;
      }
      int adjustableCount=adjustableItems.size();
      // totalSpace>0 keeps the proportional share from dividing by zero. Rows without free space
      // or without stretchable items keep their widths.
      if (itemWidth>0 && adjustableCount>0 && totalSpace>0) {
        int j=0;
        int counter=0;
        while (j<adjustableCount) {
          HorizontalItem item=(HorizontalItem)adjustableItems.get(j);
          int width=(Integer)itemWidths.get(item.itemIdx);
          int paddings;
          // The last item gets the rest of the space
          if (++j!=adjustableCount || (paddings=itemWidth-counter)<=0) {
            paddings=width*itemWidth/totalSpace;
          }

          counter+=paddings;
          item.layoutWidth+=paddings;
          // Sizing 2 items also widen their inner width. Multiline ones recompute it from the new
          // width minus margins, and minus padding too for question type 5.
          if (item.sizing==2) {
            if (item.spacing==2) {
              Insets margins=item.leftGroup;
              int allocated;
              if (margins!=null) {
                allocated=ViewStyles.toPixels(margins.left)+ViewStyles.toPixels(margins.right);
              } else {
                allocated=0;
              }
              Insets padding=item.rightGroup;
              int paddingWidth;
              if (margins!=null) {
                paddingWidth=ViewStyles.toPixels(padding.left)+ViewStyles.toPixels(padding.right);
              } else {
                paddingWidth=0;
              }
              if (questionType==5) {
                allocated+=paddingWidth;
              }
              item.valueItemWidth=item.layoutWidth-allocated;
            } else {
              item.valueItemWidth+=paddings;
            }
          }
        }
      }
    }
    return result;
  }

  /** Checks whether the answer is a group answer.
    * @param index
    * @return boolean
    */
  public boolean isPrimaryAnswer(int index) {
    byte type = getAnswerType(index);
    boolean result = ByteUtils.isGroupType(type);
    return result;
  }

  @Override
  public void onAnswerWidth(short keql,String keyString,float type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    // Non-sizable types ignore the width. Like the other setters here, an unknown key is ignored.
    if (answer!=null && ByteUtils.isSizableType(questionType,answer.attributeType))
      answer.width=type;
  }

  /** Returns the style override for the index, or the default style of the settings. */
  public byte getMappedCode(byte type) {
    Byte key=new Byte(type);
    byte response;
    // Keys are Byte objects, as stored by onStyleChanged.
    if (overrideMap.containsKey(key)) {
      response=((Byte)overrideMap.get(key)).byteValue();

    } else {
      response=this.settings.defaultFontStyle;
    }
    return response;
  }

  /** Returns the primary group id of the secondary group definer, or -1. */
  public byte getParentGroupId(byte group) {
    Answer answer=lookupAnswer(secondaryIndex,group);
    byte parent=(answer!=null) ? answer.primaryGroup : -1;
    return parent;
  }

  @Override
  public Object getCurrentValue() {
    return getSelectedDisplayValue();
  }

  @Override
  public void onAnswerHeight(short keql,String keyString,float type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null && ByteUtils.isSizableType(questionType,answer.attributeType))
      answer.height=type;
  }

  @Override
  public void onAnswerMargin(short keql,String keyString,float type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.margin=type;
  }

  @Override
  public void onAnswerLabel(short keql,String keyString,String type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.labelKey=type;
  }

  @Override
  public void onAnswerColor(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.color=type;
  }

  @Override
  public void onAnswerStyle(short keql,String keyString,byte type) {
    Answer answer=answerTable.getAnswerByKey(keql,keyString);
    if (answer!=null)
      answer.style=type;
  }

  /** Checks whether the secondary group definer is selectable. */
  public boolean isEnabledFor(byte row) {
    Answer item=lookupAnswer(secondaryIndex,row);
    boolean result=(item!=null) ? item.selectable : false;
    return result;
  }

  /** Returns the client key of the answer selected in the given radio button group, or <code>null</code>. */
  @Override
  public Object getDefaultValue(byte groupID) {
    boolean supported=ViewFactory.supportsType(questionType);
    String response=null;
    // Gives null when ViewFactory does not support the question type or nothing is registered for
    // the group.
    if (supported) {
      Hashtable groups=radioGroups;
      if (groups!=null) {
        AnswerKey pendingAnswer=(Answer)groups.get(new Byte(groupID));
        if (pendingAnswer!=null)
          response=pendingAnswer.clientKey;
      }
    }
    return response;
  }

  /** Returns the id of the answer selected in the given radio button group, or <code>null</code>. */
  @Override
  public Object getFallbackValue(byte groupID) {
    boolean supported=ViewFactory.supportsType(questionType);
    Short response=null;
    if (supported) {
      Hashtable groups=radioGroups;
      if (groups!=null) {
        AnswerKey pendingAnswer=(Answer)groups.get(new Byte(groupID));
        if (pendingAnswer!=null)
          response=pendingAnswer.getId();
      }
    }
    return response;
  }

  public boolean isAnswerSelectable(int index) {
    return isInGroupSelectable(index) && isEnabledFor(getGroupCategory(index));
  }

  public String getQuestionKey() {
    return questionKey;
  }

  @Override
  public void onStyleChanged(byte index,byte style) {
    overrideMap.put(new Byte(index),new Byte(style));
  }

  /** Sets the radio button group id of an answer.
    * @return an error message or <code>null</code>
    */
  @Override
  public String setAnswerTextFor(short keql,String keyString,byte groupID) {
    if (ViewFactory.supportsType(questionType)) {
      // Errors are returned as messages instead of thrown. A group id of 0 is accepted.
      if (groupID<=-1) {
        return new String(BuilderHelper.concat("Invalid radioButtonGroupId=",groupID,". Must be a positive number."));
      }
      Answer pendingAnswer=answerTable.getAnswerByKey(keql,keyString);
      if (pendingAnswer==null) {
        return new String("Could not find answer with given answerId="+keql
          +" and clientKey="+keyString
          +".");
      }
      if (pendingAnswer.attributeType!=37 || pendingAnswer.radioGroupId.byteValue()==groupID) {
        return new String("Radio button group id can only be set on answers of type radio button (attributeType=37)");
      }
      // A selected answer is unregistered from its old group before its id changes.
      if (pendingAnswer.isSelected()) {
        radioGroups.remove(pendingAnswer.radioGroupId);
      }
      pendingAnswer.radioGroupId=groupID;
      updateAnswer(pendingAnswer);
    }
    return null;
  }

  public byte getAnswerKind(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    byte p=ByteUtils.getKind(answer);
    return p;
  }

  /** Returns the depth of the answer, or 1. */
  public byte getAnswerDepth(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    byte depth=(answer!=null) ? answer.depth : 1;
    return depth;
  }

  public Insets getInsetsFor(byte response) {
    Answer item=lookupAnswer(secondaryIndex,response);
    Insets range=ByteUtils.getPaddings(item,settings);
    return range;
  }

  /** Returns the default value of the answer, or the default value of the settings. */
  public byte getDefaultValue(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];
    ClientSettings configuration=this.settings;
    byte height=(answer!=null && answer.defaultValue!=null) ? answer.defaultValue.byteValue() : configuration.defaultValue;
    return height;
  }

  /** Checks whether the answer template differs from the answer or the current selection. */
  @Override
  public boolean validateAnswer(AnswerResponse answerTemplate,Answer answer) {
    short answerKey=answerTemplate.answerId;
    String key=answerTemplate.clientKey;
    String z=answerTemplate.getValue();
  
    byte type=answer.attributeType,type2=questionType;
  
    // true means the template counts as changed. Question types 2, 7 and 14 compare it with the
    // selected id and text. Type 5 compares values, except for answer types 14, 30 and 39, which
    // always count as changed. All other question types always count as changed.
    if (type2!=2) {
      if (type2==5) {
        if (type!=14 && type!=30 && type!=39) {
          return StringUtils2.areEqual(answer.getValue(),z)==false || ByteUtils.isGroupType(type);
        }
        return true;
      }
      if (type2!=7 && type2!=14) {
        return true;
      }
    }
    Short z2=(Short)getSelectedValue();
    String z3=(String)getSelectedText();
    return z2==null || z2.shortValue()!=answerKey || StringUtils2.areEqual(z3,key)==false;
  }

  public float getAnswerSize2(int index) {
    Answer[] items=answerTable.items;
    Answer answer=(index>=items.length) ? null : items[index];

    float width=ByteUtils.getWidth(answer,valueMap);
    float height=ByteUtils.getHeight(answer,valueMap);
    float value2=ByteUtils.getSize(answer,valueMap,width,height);
    return value2;
  }

  /** Checks whether one of the given items is a group answer of the same group.
    * @param index
    * @param items
    * @return boolean
    */
  public boolean isInSameGroup(int index,int[] items) {
    byte type=getAnswerType(index);
    byte group=getGroupCategory(index);
    if (ByteUtils.isGroupedType(type,group)==false) {
      return false;
    }
    int length=getAnswerCount();
    for (int i=0;i<length;i++) {
      if (isPrimaryAnswer(i) && getGroupCategory(i)==group) {
        for (int j=0;j<items.length;j++) {
          if (i==items[j]) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Updates the state value for an answer and, if asked, selects the first answer. */
  @Override
  public void updateAnswerState(Answer answer,boolean replay) {
    // Does nothing unless sync is enabled. A replay on a type that requires refresh also makes
    // sure something is selected.
    if (isSyncEnabled()) {
      updateAnswer(answer);
        
      if (replay && ViewFactory.supportsType(questionType)) {
        selectFirstAnswer();
      }
    }
  }

  @Override
  public void resetAnswerState(boolean clear) {}

  // The per-answer queries that the element interfaces of the list models declare, read from the
  // answer at the index (an index past the end reads as no answer).

  protected Answer itemAt(int index) {
    Answer[] items=answerTable.items;
    return (index>=items.length) ? null : items[index];
  }

  public byte getType(int index) {
    return getAnswerType(index);
  }

  public String getTitle(int index) {
    return getAnswerLabel(index);
  }

  public short getCode(int index) {
    return getAnswerValueId(index);
  }

  public String getHeader(int index) {
    return getAnswerCaption(index);
  }

  /** The definition's sub text: the description a form field shows by its label; null where it gives none. */
  public String getDescription(int index) {
    return getAnswerHint(index);
  }

  public String getLabelFor(int index) {
    return getAnswerLabel2(index);
  }

  public Insets getPadding(int index) {
    return getAnswerPadding(index);
  }

  public Insets getMargin(int index) {
    return getMargins(index);
  }

  public boolean isSelected(int index) {
    return isAnswerSelected(index);
  }

  public boolean hasValue(int index) {
    return hasAnswerValue(index);
  }

  public byte getKind(int index) {
    return getAnswerKindOf(index);
  }

  public Object getRaw(int index) {
    return getItem(index);
  }

  public boolean isSelectable(int index) {
    Answer answer=itemAt(index);
    return answer!=null && answer.selectable;
  }

  public boolean isFlagged(int index) {
    Answer answer=itemAt(index);
    return answer!=null && answer.flagged;
  }

  public byte getAccent(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.color : 0;
  }

  public byte getColor(int index) {
    return getAccent(index);
  }

  public byte getPrecision(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.detail : 0;
  }

  public byte getPriority(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.sortOrder : 0;
  }

  public byte getMode(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.alignmentMode : 0;
  }

  public byte getStyle(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.style : 0;
  }

  /** The step of a slider or stepper: the definition's axis step, cut to int. */
  public int getStep(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null && d.axisStep!=null ? d.axisStep.intValue() : 0;
  }

  public int getWidth(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? (int)answer.width : 0;
  }

  /** The text look of the answer: its text alignment and text style. */
  public Orientation getAxis(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? new Orientation(answer.textAlign,answer.textStyle) : Orientation.START;
  }

  public Orientation getDirection(int index) {
    return getAxis(index);
  }

  public String getSummary() {
    return getJoinedAnswers();
  }

  public boolean isEmpty() {
    return getAnswerCount()==0;
  }

  public boolean isReady() {
    return isInitialized();
  }

  /** The text look of one part of the answer as its definition gives it: alignment and font size. */
  private Orientation partStyle(int index,Byte align,Byte size) {
    return new Orientation(align!=null ? align.byteValue() : (byte)0,size!=null ? size.byteValue() : (byte)1);
  }

  protected app.dns.reply.Answer definitionAt(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? question.findAnswer(answer.answerId) : null;
  }

  /** The look of the answer's label. */
  public Orientation getAnswerStyleFor(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null ? partStyle(index,d.labelAlignment,d.labelFontSize) : Orientation.START;
  }

  /** The look of the answer's caption (its value info). */
  public Orientation getAnswerAlignment(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null ? partStyle(index,d.valueInfoAlignment,d.valueInfoFontSize) : Orientation.START;
  }

  /** The look of the answer's value. */
  public Orientation getAnswerValueStyle(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null ? partStyle(index,d.valueAlignment,d.valueFontSize) : Orientation.START;
  }

  /** The look of the answer's sub text. */
  public Orientation getAnswerMaxWidthOrientation(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null ? partStyle(index,d.subLabelAlignment,d.subLabelFontSize) : Orientation.START;
  }

  /** The answer's image: the bytes it carries, or null. */
  public Object getAnswerImage(int index) {
    return getBytesAt(index);
  }

  /** The options of the answer: the parts of its compound text (joined with U+00A4), by position. */
  public IndexedValue[] getAnswerOptions(int index) {
    Answer answer=itemAt(index);
    if (answer==null || StringUtils2.isBlank(answer.text)) {
      return new IndexedValue[0];
    }
    String[] parts=StringUtils2.split(answer.text,"\u00a4");
    IndexedValue[] options=new IndexedValue[parts.length];
    for (int i=0;i<parts.length;i++) {
      options[i]=new IndexedValue(i,parts[i]);
    }
    return options;
  }

  /** Clears what the user entered for the answer, and deselects it if asked (reporting if notify). */
  public void clearAnswerData(Answer answer,boolean deselect,boolean notify) {
    if (answer!=null) {
      answer.value=null;
      answer.enteredText=null;
      if (deselect) {
        deselectAnswer(answer,notify);
      }
    }
  }

  /** The count of the answer: its maximum count, 0 when unset. */
  public int getCount(int index) {
    Answer answer=itemAt(index);
    return answer!=null && answer.maxCount!=null ? answer.maxCount.intValue() : 0;
  }

  /** The answer's image decoded from the bytes it carries; null when it has none. */
  public android.graphics.Bitmap getAnswerBitmap(int index) {
    byte[] bytes=getBytesAt(index);
    return bytes!=null && bytes.length>0 ? android.graphics.BitmapFactory.decodeByteArray(bytes,0,bytes.length) : null;
  }

  /** The key of the answer's client entry. */
  public String getAnswerClientKey(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.clientKey : null;
  }

  public byte getAnswerAction(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.actionValue : 0;
  }

  public byte getAnswerTextStyle(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.textStyle : 0;
  }

  public boolean isAnswerHighlighted(int index) {
    Answer answer=itemAt(index);
    return answer!=null && answer.highlighted;
  }

  // The item layout of the list (ItemLayout) by answer index.

  /** The spacing of the secondary group: the offset of its defining answer, 0 when unset. */
  public byte getSpacing(byte group) {
    Answer answer=lookupAnswer(secondaryIndex,group);
    return answer!=null && answer.offset!=null ? answer.offset.byteValue() : 0;
  }

  public byte getAlignment(int index) {
    Answer answer=itemAt(index);
    return answer!=null ? answer.align : 0;
  }

  /** An answer is shown unless its definition hides it. */
  public boolean isVisible(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d==null || !d.isHidden;
  }

  public boolean isHidden(int index) {
    return !isVisible(index);
  }

  public boolean isFilled(int index) {
    return hasAnswerValue(index);
  }

  /** Whether the answer's type is one of the given types. */
  public boolean matches(int index,int[] types) {
    byte type=getAnswerType(index);
    for (int i=0;i<types.length;i++) {
      if (types[i]==type) {
        return true;
      }
    }
    return false;
  }

  public boolean isRequired(int index) {
    app.dns.reply.Answer d=definitionAt(index);
    return d!=null && d.isRequired;
  }

  /** Sets whether the answer with the id and client key is selected and notes the change; false when there is
    * no such answer.
    */
  public boolean setAnswerSelected(short answerId,String clientKey,boolean selected) {
    Answer answer=answerTable.findAnswer(answerId,clientKey);
    if (answer==null) {
      return false;
    }
    answer.selected=selected;
    markAnswerChanged(answer);
    return true;
  }

  // Where the item of an answer lies. The list lays its items out itself; a screen that places answers by
  // their own coordinates overrides these.

  /** The widest the answer's item may be, in pixels; 0 leaves it unlimited. */
  public int getAnswerMaxWidth(int index) {
    return 0;
  }

  /** The answer's item as {x, y, width} in pixels; null when the list lays it out. */
  public int[] getAnswerDimensions(int index) {
    return null;
  }

  /** The default height of an answer's item: one line of regular text, as the item rows measure it. */
  public int getDefaultAnswerItemY() {
    return ((DeviceMetrics)getMetrics()).regularFont.height;
  }

  /** The default size of an answer's item: the standard item height. */
  public int getDefaultAnswerItemSize() {
    return WidgetDimens.itemHeight;
  }

  /** Resolves the label of each answer that names one by key from the value map. */
  public void prepareAnswers(Answer[] answers) {
    for (int i=0;i<answers.length;i++) {
      if (answers[i].labelKey!=null) {
        answers[i].label=StringUtils2.resolve(valueMap,answers[i].labelKey);
      }
    }
  }
}
