package app.dataaccess;

import app.connect.ServiceRegistry;
import app.crypto.mode.CipherMode;
import app.data.sqlite.QuestionDataAccess;
import app.data.sqlite.ReplyDataAccess;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.engine.data.access.storage.records.Cursor2;
import app.dns.reply.Answer;
import app.dns.reply.Synevel;
import app.dns.reply.Question;
import app.dns.reply.Reply;
import app.dns.reply.ReplySet;
import app.error.CodedException;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.storage.codec.Codec;
import app.storage.core.Store;
import app.util.ByteUtils;
import app.variables.MelDataAccess;
import app.variables.VariableStore;

import java.util.Enumeration;
import java.util.Hashtable;

/**
   Manages access to a synevel, its questions and the reply set stored for it.
   */
public class DataAccessManager {

    public final Hashtable itemCache = new Hashtable();    // Cache of items for quick lookup
    // The stored reply set of the access record
    public ReplySet recordInfo = null;
    public final Store context;    // store providing the record store and the codec
    public final Codec environment;              // codec used to parse stored data

    // Synevel ID handled by this manager
    public final int muid;

    public final byte[][] argBlobs = new byte[64][];
    public final AbstractRecordStore storage;
    public final Hashtable pendingLists = new Hashtable();
    public final Hashtable replyCache = new Hashtable();
    public final SessionContext owner;    // The owning session context
    public final RequestConfig timeSource;

    public int startIndex;
    // The synevel
    public Synevel synevel;
    // Set by setRange, cleared by markClean
    public boolean active = false;
    // The MEL handler
    public MelDataAccess melDataAccess;
    // The cipher used for the synevel's questions
    public final CipherMode decoder;
    public String[] shortcuts = null;     // Names decoded from the synevel
    public int endIndex;
    public Hashtable validationRefs = new Hashtable();
    public ReplyDataAccess accessRecord = null;

    
    /**
     * Builds the manager from an existing reply record. The synevel is found through the handle of
     * the record's message id, so the later loadSynevel call sees menuHandle set and does no
     * lookup by muid.
     */
    public DataAccessManager(SessionContext ctx, ReplyDataAccess record) throws Exception {

      owner = ctx;
        timeSource = owner.serviceBag;
        context = owner.spiFactory;
        storage = ((ServiceRegistry) context).getEngine();
        environment = ((ServiceRegistry) context).fileLogger;

        accessRecord = record;
        recordInfo = record.synevel;
        // Setting menuHandle here is what makes loadSynevel skip its own lookup.
        menuHandle = storage.getHandle(recordInfo.messageId);
        synevel = ((QuestionDataAccess) menuHandle).synevel;
        muid = synevel.muid;
        melDataAccess = openVariables();
        loadSynevel();
        // The decoder is built from the synevel read through the record's handle. Names are not
        // decoded in this constructor, so shortcuts stays null.
        decoder = ctx.decode(synevel);
    }

  public Cursor2 menuHandle;


    /**
     * Builds a manager with no record yet. mid and version are kept as lowBound and highBound,
     * which requestReply writes into any reply set it creates.
     */
    public DataAccessManager(SessionContext ctx, int movid, int mid, int version, byte[][] argBlobs) throws Exception {

      owner = ctx;
        timeSource = owner.serviceBag;
        context = owner.spiFactory;
        storage = ((ServiceRegistry) context).getEngine();
        environment = ((ServiceRegistry) context).fileLogger;

        muid = movid;
        lowBound = mid;
        highBound = version;
        // Copies only the array references into the fixed 64-slot array. More than 64 blobs throws
        // IndexOutOfBoundsException, and unused slots stay null.
        System.arraycopy(argBlobs, 0, this.argBlobs, 0, argBlobs.length);
        melDataAccess = openVariables();
        loadSynevel();
        // getSynevel also deserializes the synevel before it is decoded. shortcuts is null when no
        // decoder is returned.
        decoder = ctx.decode(getSynevel());
        if (decoder != null) {
            this.shortcuts = synevel.decodeNames(decoder);
        } else {
            this.shortcuts = null;
        }
    }
    /**
       Returns the Synevel
       
       @return the Synevel (deserialized)
       */
    public Synevel getSynevel() {
        if (synevel == null) {
            loadSynevel();
        }
        synevel.deserialize(environment, false);
        return synevel;
    }

    /**
       Returns the Synevel whose data this manager handles (deserialized)
       */
    public Synevel getKeyInfo() {
        return getSynevel();
    }


    public int lowBound;
    public int highBound;

    public byte[] keyBytes;
    // The cipher used for the reply set
    public CipherMode replyCipher = null;


    /**
       Creates and stores a new reply set for the synevel
       */
    public final ReplyDataAccess requestReply() {

        // The run count is raised and saved before the record is created, so a later failure still
        // leaves the count increased.
        ReplyDataAccess mta;
        try {
            loadSynevel();
            // count the started runs of the synevel
            Synevel synevel = getSynevel();
            int MoveCount = ++synevel.count;
            
            ((QuestionDataAccess) menuHandle).modifySynevel(this.synevel);
            // This local shadows the startIndex field, which is left unchanged.
            long startIndex;
            try  {
                // Slot 3 of the store holds the last start index. It is read, incremented and
                // written back, for example 41 becomes 42. If the read fails, numbering restarts
                // at 0.
                startIndex = storage.readLong(3, -1) + 1;
            } catch(Exception e)  {
                startIndex = 0;
            }
            storage.writeLong(3, startIndex);
            // Create and save the reply set
            ReplySet utb = new ReplySet(environment, this.synevel.muid,  this.synevel.version, MoveCount, 
                            (int)startIndex, timeSource.now(), lowBound, highBound, argBlobs, replyCipher, this.synevel.status, this.keyBytes);
            utb.questionNum = this.synevel.revision;
            // -2 is also the part number for which isChained returns true without searching.
            utb.partNum = -2;
            mta = storage.createRecord(utb);
            return mta;
        } catch (Exception e) {
            // Any failure, including the counter write, is reported with the muid.
            throw new CodedException((short) 0xf1, this, e, (byte) 4, new Integer(muid));
        }
    }


    /**
     * Looks things up only while menuHandle is null, so nothing is reloaded until release clears
     * it. Codes 0x105 and 0x106 are caught below and wrapped as 0x104.
     */
    public final void loadSynevel() {
        try {
        if (menuHandle == null) {
            menuHandle = storage.getHandle(muid);
            if (menuHandle == null) {
                throw new CodedException((short) 0x105, muid, null, (byte) 3);
            }
            synevel = ((QuestionDataAccess) menuHandle).synevel;
            if (synevel == null) {
                throw new CodedException((short) 0x106, muid, null, (byte) 3);
            }
        }
        } catch(Exception e)  {
            throw new CodedException((short) 0x104, muid + "/" + this.storage, e, (byte) 3, new Integer(muid));
        }
    }

  /**
       Loads the reply access record
       
       @param create indicates whether to create a new record if it does not yet exist
       */
    public final void ensureRecord(boolean create)
    {
        try {
            loadSynevel();
            if ((recordInfo == null) || (accessRecord == null)) {
                accessRecord = storage.getRecordById(muid);
                
                if (accessRecord != null && recordInfo == null) {
                    recordInfo = accessRecord.synevel;
                }
                
                // The cipher is chosen before requestReply can run, because the new reply set is
                // built from replyCipher and keyBytes. Once set, it is never rebuilt.
                if (replyCipher == null) {
                    // Key bytes come from the stored reply set, or from the session if there is none
                    if (recordInfo == null) {
                        keyBytes = owner.timeBytes();
                    } else  {
                        // The stored set must be parsed before its salt can be read.
                        recordInfo.parse(environment);
                        keyBytes = recordInfo.salt;
                    }
                    replyCipher = owner.decodeWithSecret(synevel, keyBytes);
                }
                
                if ((recordInfo == null) || (accessRecord == null)) {
                    if (create == true) {
                        if (accessRecord == null) {
                            if (create == true) {
                                accessRecord = requestReply();
                                recordInfo = accessRecord.synevel;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new CodedException((short) 0xf0, create, e, (byte) 3);
        }
    }

    /** The namespace of the global script variables, which every synevel shares */
    public static final String GLOBAL_VARIABLES = "global";

    /**
     * The script variables of the synevel: the session's global store (opened by the first manager,
     * then shared) and the synevel's local one, both kept in the record store.
     */
    public final MelDataAccess openVariables() throws Exception {
        if (owner.variables == null) {
            owner.variables = new VariableStore(storage.lookupEntry(GLOBAL_VARIABLES), timeSource, environment, (byte) 2);
        }
        return new MelDataAccess(owner.variables, new VariableStore(storage.getEntryById(muid), timeSource, environment, (byte) 1));
    }

  /**
       Clears the internal caches
       */
    public void clearCache() {
        if (melDataAccess != null) {
          VariableStore variableStore = melDataAccess.primaryStore;
          if (variableStore != null) {
            variableStore.clear();
          }
          variableStore = melDataAccess.secondaryStore;
          if (variableStore != null) {
            variableStore.clear();
          }
    
          Enumeration elems = melDataAccess.variableStores.elements();
          while (elems.hasMoreElements()) {
            variableStore = (VariableStore)elems.nextElement();
            variableStore.clear();
          }
        }

        itemCache.clear();
    }


    /**
     * Only resets active; the range and replyCache keep their values.
     */
    public void markClean() {
        active = false;
    }


    /**
     * Drops the handle and the record so they are looked up again. recordInfo and replyCipher are
     * kept, so ensureRecord then fetches only the record and does not rebuild the cipher.
     */
    public void release() {

        itemCache.clear();

        if (menuHandle != null) {
            menuHandle = null;
        }

        if (accessRecord != null) {
            accessRecord = null;
        }

        if (melDataAccess != null) {
            melDataAccess.reset();
        }
    }

  /**
       Returns the specified item from the Synevel
       
       @param questionCount the index of the desired item; negative values return null
       */

    
    public Question getItem(short questionCount)
    {
        if (questionCount < 0) {
            return null;
        }
        // Short equals by value, so any Short of the same index hits the cache.
        return loadItem(new Short(questionCount));
    }


    /**
       Loads the specified item from the synevel, caching as necessary
       
       @param itemIndex a java.lang.Short object representing the index of the desired item
       
       @return the Question
       */
    public Question loadItem(Short itemIndex)
    {
        // Get from cache
        Question item;
        try {
            // An item is cached only after it passes both checks, so a failing index is retried on
            // every call.
            if ((item = (Question)itemCache.get(itemIndex)) == null) {
                loadSynevel();
                item = ((QuestionDataAccess) menuHandle).getQuestion(itemIndex.shortValue());
                if (item == null) {
                    // Codes 0xd3 and 0xd1 are caught below and rewrapped as 0xd2.
                    throw new CodedException((short) 0xd3, itemIndex, (byte) 3, new Integer(muid));
                }
                // Load from environment
                item.load(environment, decoder, getSynevel().key);
                // Require at least one Answer
                Answer[] replies = item.getAnswers();
                if (replies.length <= 0) {
                    throw new CodedException((short) 0xd1, this, (byte) 3, new Integer(muid));
                }
                // Sort answers, restrictions and validations unless the store is open
                if (!storage.isOpen()) {
                    // A cached item keeps the order it was loaded with, even if the store opens or
                    // closes later.
                    ByteUtils.sortRange(replies, 0, replies.length - 1, null);
                    ByteUtils.sort(item.getRestrictions());
                    ByteUtils.sort(item.getValidations());
                }
                // Cache the item for quick lookup
                itemCache.put(itemIndex, item);
            }
        } catch (Exception e) {
            throw new CodedException((short) 0xd2, this + "/" + itemIndex, e, (byte) 3, new Integer(muid));
        }
        return item;
    }

  /**
       Gets the replies stored in the access record that match the given question, mask and page keys
       
       @return the matching replies, or an empty array if there is no access record
       */

    
    public Reply[] getReplies(short questionNumber, long mask, byte[][] pgrb)
    {
        try {
            // Never creates a record; returns an empty array when none is stored.
            ensureRecord(false);
            if (accessRecord == null) {
                return new Reply[0];
            }
            return accessRecord.filterQuestions(questionNumber, mask, pgrb);
        } catch (Exception e) {
            throw new CodedException((short) 0xf8, accessRecord, e);
        }
    }



  /**
       Returns a copy of all stored replies, with invalid replies made valid where a chained
       validation covers them; an empty array if there is no access record
       */
  
    public Reply[] collectReplies() throws Exception {
        Reply[] rawReplies;
        try {
            ensureRecord(false);
            rawReplies = accessRecord == null ? new Reply[0] : accessRecord.getAllQuestions();
        } catch (Exception e) {
            throw new CodedException((short) 0xf8, accessRecord, e, (byte) 3, new Integer(muid));
        }
        try {
            // Works on a copy, so replacing entries leaves the record's array untouched.
            Reply[] replySet = new Reply[rawReplies.length];
            System.arraycopy(rawReplies, 0, replySet, 0, replySet.length);
            synevel.deserialize(environment, false);
            
            boolean hasQuestionZero = false;
            Reply reply;
            int rateIndex;

            boolean testAgain;
            // A pass is repeated only when it replaced an invalid reply, since a newly valid reply
            // can chain further invalid ones.
            do  {
                testAgain = false;
                for (int i = 0; i < replySet.length; i++) {
                    reply = replySet[i];
                    if (reply == null) {
                        // Wrapped below as 0xf9, so one null entry fails the whole collection.
                        throw new IllegalStateException("ReplySet contains null reply");
                    }
                    reply.parse(environment);
                    // Go through all invalid replies that are chained to the start
                    if (reply.isValid()  == false) {
                        if (isChained(replySet, reply) == true) {
                            final Question validItem = getItem(reply.questionNum);
                            // A question with a negative defaultShift never validates its replies.
                            if (validItem.defaultShift >= 0) {
                                short questNumber = reply.questionNum;
                                short nameNum = reply.nameNum;
                                
                                boolean isValidated = false;
                                // A negative nameNum never validates. Otherwise validation needs a
                                // self-reference, or the question's usedMask equal to the named
                                // item's usable bits.
                                if (nameNum >= 0) {
                                    if (nameNum == questNumber) {   // self-reference
                                        isValidated = true;
                                    } else  {
                                        if (getItem(questNumber).usedMask == getItem(nameNum).getUsableBits()) {
                                            isValidated = true;
                                        }
                                    } 
                                }
                                
                                if (isValidated == true) {
                                    // A null invalidation counts as 0, so replies without one
                                    // group with those holding 0.
                                    final Long expiryDate = reply.invalidation == null ? new Long(0): (Long)reply.invalidation;
                                    final byte[][] masterAnswer = reply.pageKeys;
                                    final long bitmask = validItem.usedMask;
                                    boolean isUpdated = false;
                                    // Make valid every invalid reply with the same invalidation that matches the pages
                                    for (int j = 0; j < replySet.length; j++) {
                                        Reply itemReply = replySet[j];
                                        if (itemReply.isValid() == false) {
                                            
                                            final Long itemExpiry = itemReply.invalidation == null? new Long(0):(Long)itemReply.invalidation;
                                            if (itemExpiry.equals(expiryDate) == true) {
                                                if (itemReply.matchesPages(bitmask, masterAnswer) == true) {
                                                    // Update item and iterate through all items again
                                                    replySet[j] = new Reply(itemReply, true);
                                                    isUpdated = true;
                                                }
                                            }
                                        }
                                    }
                                    if (isUpdated == true) {
                                        testAgain = true;
                                    }
                                }
                            }
                        }
                    }
                    // A valid reply to the synevel's start question marks the start
                    if (((reply.isValid() == true)) && (synevel.revision == reply.questionNum)) {
                        hasQuestionZero = true;
                    }
                }
            } while (testAgain == true);
            // Report a reply set without a start
            if (hasQuestionZero == false) {
                owner.errorDelegate.reportException(new CodedException((short) 0xfa, "ReplySet with " + replySet.length + " replies has no start: " + recordInfo , (byte) 3, new Integer(muid)));
                for (rateIndex = 0; rateIndex < replySet.length; rateIndex++) {
                    reply = replySet[rateIndex];
                    owner.errorDelegate.reportException(new CodedException((short) 0xfa, "Reply " + rateIndex + ": " + reply , (byte) 3, new Integer(muid)));
                }
            }
            return replySet;
        } catch (Exception e) {
            throw new CodedException((short) 0xf9, image.header.StringUtils2.arrayToString(rawReplies), e, (byte) 3, new Integer(muid));
        }
    }


  /**
       Determines whether a reply is chained back to the "current" part
       */

    
    public final boolean isChained(Reply[] replies, Reply cand) throws Exception {
        if (cand.partNum == -2) {
            return true;
        }
        // See if there is a matching reply
        for (int i = 0; i < replies.length; i++) {
            Reply reply = replies[i];
            if (reply.isValid()) {
                reply.parse(environment);
                if (reply.nameNum == cand.questionNum) {
                    if (reply.questionNum == cand.partNum) {
                        long usedMask = getItem(reply.questionNum).usedMask;
                        if (Reply.matchesMask(usedMask, cand.pageKeys, reply.pageKeys) == true) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

  /**
       Sets the range of message numbers and marks this manager active
       
       @param start the first message number
       @param end the last message number
       */
    public void setRange(int start, int end)
    {
        // Each new range starts with an empty replyCache.
        replyCache.clear();
        active = true;
        startIndex = start;
        endIndex = end;
    }

  /**
       Updates the stored reply set, creating it if necessary, and marks the synevel when finished.
       
       @param startMessageNumber the current question number
       @param endMessageNumber the first question count
       @param messageCount the second question count
       @param partNumber the part number
       @param finished sets the completed flag
       */

    public void sendUpdate(short startMessageNumber, short endMessageNumber, short messageCount, short partNumber, boolean finished)
    {
        // ensureRecord(true) creates the record if needed, so recordInfo is set below.
        try {
            ensureRecord(true);
            recordInfo.questionNum = startMessageNumber;
            recordInfo.questionCountN = endMessageNumber;
            recordInfo.questionCountA = messageCount;
  
            recordInfo.partNum = partNumber;
            if (finished == true) {
                recordInfo.flags = 1;
                Synevel synevel = getSynevel();
                // The synevel is flagged and saved only while it is not active. If that save
                // fails, the 0xf3 error is wrapped as 0xf4 and the reply set is not updated.
                if (synevel.active == false) {
                    synevel.flag = 1;
                    try {
                        loadSynevel();
                        ((QuestionDataAccess) menuHandle).modifySynevel(synevel);
                    } catch (Exception e) {
                        throw new CodedException((short) 0xf3, synevel, e);
                    }
                }
            }
            accessRecord.updateSynevel(recordInfo);
        } catch (Exception e) {
            throw new CodedException((short) 0xf4, recordInfo, e);
        }
    }


    @Override
    public String toString()
    {
        StringBuffer strbuff = new StringBuffer("DataacsMgr=[");
        strbuff.append("_muid=");
        strbuff.append(muid);
        strbuff.append(", _synevel=");
        strbuff.append(synevel);
        strbuff.append(", _melDataAccess=");
        strbuff.append(melDataAccess);
        strbuff.append("]");
        return strbuff.toString();
    }
}
