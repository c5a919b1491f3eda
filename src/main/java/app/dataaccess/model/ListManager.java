package app.dataaccess.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import app.connect.ServiceRegistry;
import app.data.sqlite.QuestionDataAccess;
import app.dns.reply.Synevel;
import app.engine.data.access.storage.records.Cursor2;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.session.engine.SessionControl;
import app.session.engine.StartupDelegate;
import app.session.engine.UiHost;
import app.storage.codec.Codec;
import app.storage.core.Store;

/**
 * The session's manager of the Synevel list and menu: the category tree of the main menu, the
 * Synevels known to the client, the queue of Synevels waiting for a sync, the stack of Synevels
 * open one inside the other, the answers not yet sent, and the timed Synevels with their due
 * times.
 */
public class ListManager {
    public final SessionContext context;
    public final AbstractRecordStore dataAccess;
    public final StartupDelegate errors;
    public final RequestConfig config;
    public final Store environment;
    public final SessionControl control;
    public final UiHost screens;

    /** Root of the category tree of the main menu. */
    public CategoryState baseholder = new CategoryState();
    /** Number of category levels that the start command opened (0 = the root). */
    public int depth = 0;
    /** The category that is open in the menu, and the categories opened before it. */
    public CategoryState openCategory = null;
    public final Vector history = new Vector();

    /** All Synevels known to the client, by id. */
    public final Hashtable listAll = new Hashtable();
    /** Synevels loaded for the menu, by id. */
    public final Hashtable synevelCache = new Hashtable();
    /** Lists (masterdata lists of the menu) by key. */
    public final Hashtable entries = new Hashtable();
    /** Synevels announced by push or menu and still to be fetched by a sync, by id. */
    public final Hashtable encodedContexts = new Hashtable();
    /** Synevels queued for the next sync, by id; showInfoDialog is the kind of the queued sync. */
    public final Hashtable decodeBytes = new Hashtable();
    public int showInfoDialog = 0;
    /** Ids of the Synevels whose sync is pending. */
    public final Vector syncPending = new Vector();
    /** Synevel ids open one inside the other; the top is the running one. */
    public final Stack stack = new Stack();
    /** Items added while a sync ran, handled after it. */
    public final Stack addItem = new Stack();
    /** Timed Synevels: id to the time in ms at which it is due. */
    public final Hashtable timeouts = new Hashtable();
    /** Synevels that are queued for a sync as soon as a run of them is closed, by Synevel. */
    public final Hashtable closeCurrent = new Hashtable();

    public boolean changed = false;
    public boolean dirty = false;
    public boolean buildItems = true;
    public boolean active = true;
    public boolean flag = false;
    public boolean collapsed = false;

    public ListManager(SessionContext context, AbstractRecordStore dataAccess, StartupDelegate errors, RequestConfig config, Store environment, SessionControl control, UiHost screens) {
        this.context = context;
        this.dataAccess = dataAccess;
        this.errors = errors;
        this.config = config;
        this.environment = environment;
        this.control = control;
        this.screens = screens;
    }

    /**
     * Marks the list as changed (true) so that the menu is built again on its next showing.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
        if (flag) {
            changed = true;
            dirty = true;
        }
    }

    public boolean hasChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Drops everything the manager holds; the next reload starts from the stored data.
     */
    public void reset() {
        baseholder = new CategoryState();
        openCategory = null;
        history.removeAllElements();
        listAll.clear();
        synevelCache.clear();
        entries.clear();
        encodedContexts.clear();
        decodeBytes.clear();
        showInfoDialog = 0;
        syncPending.removeAllElements();
        stack.removeAllElements();
        addItem.removeAllElements();
        timeouts.clear();
        depth = 0;
        changed = true;
        dirty = true;
    }

    /**
     * Loads the list again. With full, the caches are dropped first; with keepOpen the open
     * category and its history stay.
     */
    public void reload(boolean full, boolean keepOpen) throws Exception {
        if (full) {
            synevelCache.clear();
            baseholder = new CategoryState();
            dirty = true;
        }
        if (!keepOpen) {
            openCategory = null;
            history.removeAllElements();
        }
        refreshState();
    }

    /**
     * Builds the category tree again from the stored Synevels when the list changed or the store
     * holds other Synevels, or other versions of them, than the list.
     */
    public void refreshState() throws Exception {
        Hashtable stored = dataAccess.dumpTable();
        boolean same = !dirty && stored.size() == listAll.size();
        for (Enumeration ids = stored.keys(); same && ids.hasMoreElements();) {
            Object id = ids.nextElement();
            Synevel known = (Synevel) listAll.get(id);
            same = known != null && known.time == ((Long) stored.get(id)).longValue();
        }
        if (same) {
            return;
        }
        dirty = false;
        changed = true;
        listAll.clear();
        synevelCache.clear();
        timeouts.clear();
        baseholder = new CategoryState();
        Codec codec = ((ServiceRegistry) context.spiFactory).fileLogger;
        for (Enumeration ids = stored.keys(); ids.hasMoreElements();) {
            Integer id = (Integer) ids.nextElement();
            Cursor2 handle = dataAccess.getHandle(id.intValue());
            if (handle == null) {
                continue;
            }
            Synevel synevel = ((QuestionDataAccess) handle).synevel;
            synevel.deserialize(codec, false);
            listAll.put(id, synevel);
            if (!synevel.active) {
                continue;
            }
            synevelCache.put(id, synevel);
            // A timed Synevel (its flags, unless it is of kind 1) starts by itself at its next time.
            if ((synevel.kind != 1 ? synevel.flags : 0) != 0) {
                for (int t = 0; t < synevel.timestamps.length; t++) {
                    Long armed = (Long) timeouts.get(id);
                    if (synevel.timestamps[t] > System.currentTimeMillis() && (armed == null || synevel.timestamps[t] < armed.longValue())) {
                        timeouts.put(id, new Long(synevel.timestamps[t]));
                    }
                }
            }
            // Filed along its category path, each level with its values; a Synevel without one stays at the root.
            baseholder.merge(synevel.categories, synevel.formalNames, synevel.categoryHints, synevel.categoryKinds, synevel.categoryVisibility, synevel.categoryHotkeys,
                    synevel.icons, synevel.voiceCommands, synevel.useNameAsVoice, synevel, synevel.time);
        }
    }

    public void detach() {
        if (openCategory != null) {
            history.addElement(openCategory);
        }
    }

    public void endAccess() {
        // Synevels are read from the cache; nothing stays open between lookups.
    }

    /**
     * The category reached from the root along the labels, or null when one is missing.
     */
    public CategoryState findNode(String[] labels) {
        CategoryState node = baseholder;
        if (labels != null) {
            for (int i = 0; i < labels.length && node != null; i++) {
                node = node.getChild(labels[i]);
            }
        }
        return node;
    }

    public boolean isPending(int synevelId) {
        return encodedContexts.containsKey(new Integer(synevelId));
    }

    public boolean isSyncPending(int synevelId) {
        return syncPending.contains(new Integer(synevelId)) || decodeBytes.containsKey(new Integer(synevelId));
    }

    public boolean isOnOpenStack(int synevelId) {
        return stack.contains(new Integer(synevelId));
    }

    /**
     * Pushes the ids onto the stack of open Synevels; with changed the menu is built again.
     */
    public void pushAll(Enumeration ids, boolean changed) {
        while (ids.hasMoreElements()) {
            stack.push(ids.nextElement());
        }
        if (changed) {
            this.changed = true;
        }
    }

    /**
     * Opens the Synevel on top of the stack of open Synevels.
     */
    public void pushStack(Integer synevelId) {
        stack.push(synevelId);
        changed = true;
    }

    /**
     * A Synevel sent by the last sync leaves the queue and the pending lists.
     */
    public void discard(int synevelId) {
        Integer id = new Integer(synevelId);
        decodeBytes.remove(id);
        encodedContexts.remove(id);
        syncPending.removeElement(id);
    }

    /**
     * An inactive Synevel leaves the list, its cache and its timer.
     */
    public void removeEntry(Synevel entry) {
        Integer id = new Integer(entry.muid);
        listAll.remove(id);
        synevelCache.remove(id);
        entries.remove(id);
        timeouts.remove(id);
        changed = true;
    }

    /**
     * After a full sync nothing is waiting any more.
     */
    public void clearPending() {
        decodeBytes.clear();
        encodedContexts.clear();
        syncPending.removeAllElements();
    }

    /**
     * Queues the Synevel for the next sync; with sync it is marked as pending.
     */
    public void createItem(Integer synevelId, boolean sync) {
        decodeBytes.put(synevelId, synevelId);
        // kind 4: the next sync (ControllerStateMenuStartSync) sends the queued ids (mode 20)
        showInfoDialog = 4;
        if (sync && !syncPending.contains(synevelId)) {
            syncPending.addElement(synevelId);
        }
        changed = true;
    }

    /**
     * Removes the timer of a timed Synevel; with rearm false it stays off until the list is
     * loaded again.
     */
    public void removeTrigger(Integer synevelId, boolean rearm) {
        Long fired = (Long) timeouts.remove(synevelId);
        Synevel synevel = rearm && fired != null ? (Synevel) synevelCache.get(synevelId) : null;
        for (int t = 0; synevel != null && t < synevel.timestamps.length; t++) {
            Long armed = (Long) timeouts.get(synevelId);
            if (synevel.timestamps[t] > Math.max(fired.longValue(), System.currentTimeMillis()) && (armed == null || synevel.timestamps[t] < armed.longValue())) {
                timeouts.put(synevelId, new Long(synevel.timestamps[t]));
            }
        }
        changed = true;
    }

    /**
     * Milliseconds until the earliest timed Synevel is due, or null when none is timed. With
     * pending, only Synevels that are not waiting for a sync count.
     */
    public Integer getTimeout(boolean pending) {
        // the timed Synevels of the list as stored now: a sync may have brought some
        try {
            refreshState();
        } catch (Exception e) {
            // the list as it was loaded last
        }
        long now = System.currentTimeMillis();
        Long earliest = null;
        for (Enumeration ids = timeouts.keys(); ids.hasMoreElements();) {
            Integer id = (Integer) ids.nextElement();
            if (pending && isSyncPending(id.intValue())) {
                continue;
            }
            Long due = (Long) timeouts.get(id);
            if (earliest == null || due.longValue() < earliest.longValue()) {
                earliest = due;
            }
        }
        if (earliest == null) {
            return null;
        }
        long left = earliest.longValue() - now;
        return new Integer((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, left)));
    }

    /**
     * The id of a timed Synevel that is due within a second, or null.
     */
    public Integer getNextTimeout() {
        long now = System.currentTimeMillis();
        for (Enumeration ids = timeouts.keys(); ids.hasMoreElements();) {
            Integer id = (Integer) ids.nextElement();
            if (((Long) timeouts.get(id)).longValue() - now <= 1000L) {
                return id;
            }
        }
        return null;
    }

    /**
     * Opens a new run of the Synevel: its data and the state that runs it, which falls back to
     * next. A Synevel that cannot be decoded fails.
     */
    public synevel.state.SynevelState getItemInfo(int synevelId, app.session.engine.SessionState next) throws Exception {
        app.dataaccess.DataAccessManager data = new app.dataaccess.DataAccessManager(context, synevelId, 0, 0, new byte[0][]);
        if (data.decoder == null) {
            data.release();
            throw new IllegalStateException("Synevel " + synevelId + " cannot be decoded");
        }
        return new synevel.state.SynevelState(context, next, next, next, config, data, errors, environment, (byte) 0, null);
    }

    // The menu texts of a Synevel. They are stored as plain values, so the scope is not needed.

    public String resolveName(Synevel synevel, app.script.ExpressionContext scope) {
        return synevel.label;
    }

    public String resolveDescription(Synevel synevel, app.script.ExpressionContext scope) {
        return synevel.caption;
    }

    public int resolveType(Synevel synevel, app.script.ExpressionContext scope) {
        return synevel.kind;
    }

    public long resolveTimestamp(Synevel synevel, app.script.ExpressionContext scope) {
        return synevel.time;
    }

    public String resolveHotkey(Synevel synevel, app.script.ExpressionContext scope) {
        return synevel.hotkey;
    }

    /**
     * The Synevel of the menu with this id, or null when it is not known.
     */
    public PreparedSynevel loadSynevel(Integer synevelId, boolean reload) {
        Synevel synevel = (Synevel) synevelCache.get(synevelId);
        if (synevel == null) {
            return null;
        }
        app.script.ExpressionContext scope = SessionContext.createExpressionContext(synevel, null, context.variables);
        return new PreparedSynevel(synevel.muid, resolveName(synevel, scope), resolveDescription(synevel, scope), resolveHotkey(synevel, scope),
                (byte) resolveType(synevel, scope), resolveTimestamp(synevel, scope), null, null, false);
    }

    /**
     * The quick launch items of the category (kind 1 top, 2 secondary): its Synevels of that
     * priority, sorted as the listed ones.
     */
    public PreparedItem[] getItems(byte kind, String[] labels) {
        CategoryState node = findNode(labels);
        Vector found = new Vector();
        for (int i = 0; node != null && i < node.itemIds.size(); i++) {
            Integer id = (Integer) node.itemIds.elementAt(i);
            PreparedSynevel synevel = ((Byte) node.itemTypes.get(id)).byteValue() == kind ? loadSynevel(id, false) : null;
            if (synevel != null) {
                found.addElement(synevel);
            }
        }
        PreparedItem[] items = new PreparedItem[found.size()];
        found.copyInto(items);
        app.util.ByteUtils.sortArray(items, 0, items.length - 1, null);
        return items;
    }

    /**
     * The keys of the sub-categories below the labels.
     */
    public HierarchyKey[] buildBranches(String[] labels, Integer rootId) {
        CategoryState node = findNode(labels);
        if (node == null) {
            return new HierarchyKey[0];
        }
        Vector keys = new Vector();
        String[] path = labels != null ? labels : new String[0];
        for (Enumeration names = node.children.keys(); names.hasMoreElements();) {
            String[] child = new String[path.length + 1];
            System.arraycopy(path, 0, child, 0, path.length);
            child[path.length] = (String) names.nextElement();
            keys.addElement(new HierarchyKey(child));
        }
        HierarchyKey[] result = new HierarchyKey[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /**
     * The menu hierarchy below the labels, or null when the labels lead nowhere.
     */
    public PreparedMenuHierarchy buildHierarchy(String[] labels, Integer rootId, boolean expand) {
        return prepareHierarchy(labels, rootId, expand);
    }

    public PreparedMenuHierarchy prepareHierarchy(String[] labels, Integer rootId, boolean expand) {
        CategoryState node = findNode(labels);
        if (node == null) {
            return null;
        }
        return build(node, labels != null ? labels : new String[0], expand);
    }

    private PreparedMenuHierarchy build(CategoryState node, String[] path, boolean expand) {
        PreparedMenuHierarchy item = new PreparedMenuHierarchy(context.stateManager, new HierarchyKey(path),
                node == baseholder ? context.pushProxy.getMainScreenItemPaddingLeft() : node.fullName != null ? node.fullName : node.categoryName, node.hint, new Integer(node.countItems()),
                node.hotkey != null ? node.hotkey.toString() : null, (short) 0, node.rank, node.voiceCommand,
                node.useNameAsVoice);
        Vector children = new Vector();
        for (Enumeration names = node.children.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            String[] child = new String[path.length + 1];
            System.arraycopy(path, 0, child, 0, path.length);
            child[path.length] = name;
            children.addElement(build(node.getChild(name), child, expand));
        }
        item.children = new PreparedMenuHierarchy[children.size()];
        children.copyInto(item.children);
        item.expanded = expand;
        return item;
    }
}
