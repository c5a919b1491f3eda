/*
 * Builds a scrollable tree list from a PreparedMenuHierarchy, giving each menu node a sequential
 * Long id and keeping the id-to-SidebarItem mapping in nodeMap next to the structure held in tree.
 * The constructor fills both depth-first through addRootNode and addChildNodes, then creates the
 * SidebarAdapter over the same nodeMap and tree, applies the requested selection with selectNodes
 * and scrolls with updateSelection. Selection keys are matched back to ids by findEntryFor, and
 * each matched id goes to removeNode. getSelectedNodes walks the tree from the root id 0 to gather
 * the HierarchyKey of each flagged node.
 */
package app.sidebar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.camera3.ClientProxy;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.resources.ImageSpec;
import image.header.view.ViewFactory;

import j.a.a.c_2;
import j.a.a.f_2;
import j.a.a.h_2;
import j.a.a.i_2;
import j.a.a.j_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A list view that shows the sidebar navigation tree.
 */
public class SidebarTreeList extends j_2 {

    public static final String TAG = SidebarTreeList.class.getSimpleName();

    public final Activity activity;
    public final SidebarListener listener;
    /**
     * Starts null; the constructor replaces it with a c_2, and the methods here cast it back to
     * c_2, so storing any other i_2 implementation makes them throw ClassCastException.
     */
    public i_2<Long> tree = null;

    /**
     * Next id to hand out; ids follow depth-first pre-order, e.g. root 0, its first child 1, that
     * child's child 2, the root's second child 3.
     */
    public int nodeCounter = 0;
    /**
     * The default of 30 is replaced in the constructor by the density-scaled TIER1 size.
     */
    public int indentWidth = 30;

    /**
     * Keyed by the same ids as the tree; Hashtable iteration order is unspecified, so when several
     * entries match a key, findEntryFor may return any of them.
     */
    public final Hashtable<Long, SidebarItem> nodeMap = new Hashtable<>();
    /**
     * Keys whose nodes selectNodes passes to removeNode again when scrollToFirstItem is true.
     */
    public List<HierarchyKey> sidebarItems = new ArrayList<>();
    /**
     * Checked by updateSelection when refresh is true; its first id decides the scroll target.
     */
    public List<Long> visibleNodeIds = new ArrayList<>();

    public int selectionDepth = 0;
    /**
     * 0 is the root's id, so until selectNodes picks another node the root counts as selected.
     */
    public Long selectedId = 0L;
    public int selectedPosition = 0;

    public SidebarAdapter adapter;
    public Metrics sidebarData;
    public Orientation sidebarCallbacks;

    /**
     * Order matters: the tree and nodeMap are filled before the adapter is built, and the
     * selection is applied before the adapter is set and the list scrolls.
     */
    public SidebarTreeList(final Context context,
                           final PreparedMenuHierarchy sequenceFlowHierarchyNode,
                           final HierarchyKey[] selectedItemKeys,
                           final boolean stickyNavigation,
                           final SidebarListener movileterCallbacks,
                           final Orientation sideBarPreferences,
                           final Metrics sidebarData) {

        super(context);

        this.setContentDescription("SidebarListView");
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The activity comes from the ClientProxy singleton, not from the passed context.
        this.activity = ClientProxy.getInstance().activity;
        this.listener = movileterCallbacks;
        this.sidebarData = sidebarData;
        this.sidebarCallbacks = sideBarPreferences;

        tree = new c_2<Long>();

        final f_2<Long> treeProxy = new f_2<>(tree);
        addRootNode(sequenceFlowHierarchyNode, treeProxy);

        ((c_2<Long>) tree).b(0l);
        ((c_2<Long>) tree).c(0l);

        this.setChoiceMode(CHOICE_MODE_SINGLE);


        // Built only after the tree is filled, and shares nodeMap and tree with this list.
        adapter = new SidebarAdapter(activity, nodeMap, 1, tree, movileterCallbacks, sidebarData.getWeight(), sideBarPreferences, stickyNavigation);


        // Passing false skips the second pass over sidebarItems.
        selectNodes(selectedItemKeys, false);
        this.setAdapter(adapter);
        this.setCacheColorHint(0);
        this.setBackgroundColor(0);
        this.setCollapsible(true);

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // The same scaled width sets the indent and sizes both expander drawables.
        this.indentWidth = ImageSpec.TIER1.scaled(metrics.density);
        this.setIndentWidth(this.indentWidth);
        int weight = sidebarData.getWeight();
        this.setExpandedDrawable(ViewFactory
                .createExpanderDrawable(this.getContext(), true, this.indentWidth,
                        weight));
        this.setCollapsedDrawable(ViewFactory
                .createExpanderDrawable(this.getContext(), false, this.indentWidth,
                        weight));

        this.setBackgroundColor(0);
        // With false, it scrolls to selectedPosition unless selectedId is among the attached row
        // views; a list that has not been laid out has no rows, so it scrolls.
        updateSelection(false);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    /**
     * Recursive pre-order walk: each child takes its id from nodeCounter before its descendants,
     * which are added one level deeper; children with an empty child array end the recursion.
     */
    public final void addChildNodes(final PreparedMenuHierarchy[] children, final f_2<Long> treeProxy, final int level) {
        for (int i = 0; i < children.length; i++) {
            Long id = (long) (nodeCounter++);

            // add node to map
            SidebarItem sidebarItem = new SidebarItem(children[i], children[i].expanded);
            nodeMap.put(id, sidebarItem);

            // add node to tree
            treeProxy.b(id, level);

            // add sub nodes
            if (children[i].getChildren().length > 0) {
                addChildNodes(children[i].getChildren(), treeProxy, level + 1);
            }

        }
    }

    /**
     * The root is always id 0 at level 0, and nodeCounter is set to 1 so that the first child gets
     * id 1.
     */
    public final void addRootNode(final PreparedMenuHierarchy sequenceFlowHierarchyNode, final f_2<Long> treeProxy) {
        nodeCounter = 0;
        int level = 0;
        // load tree items at specified level recursively

        nodeCounter = 1;
        Long id = (long) 0;

        // add node to map
        SidebarItem sidebarItem = new SidebarItem(sequenceFlowHierarchyNode, sequenceFlowHierarchyNode.expanded);
        nodeMap.put(id, sidebarItem);

        // add node to tree
        String message = "sequentiallyAddNextNode(id, " + level + "): " + id + ", " + level + " for: " + sequenceFlowHierarchyNode.displayName(true);
        treeProxy.b(id, level);

        // add sub nodes
        addChildNodes(sequenceFlowHierarchyNode.getChildren(), treeProxy, level + 1);
    }

    /**
     * Passes the node info's a field to the tree's c method, then repeats with the id the tree's j
     * returns, stopping once the info's b field is 0.
     */
    public final void removeNode(Long oldNode) {
        h_2 nodeInfo = ((c_2<Long>) tree).i(oldNode);

        ((c_2) tree).c(nodeInfo.a);

        // continue with the parent until the top level is reached
        if (nodeInfo.b != 0) {
            removeNode(((c_2<Long>) tree).j(oldNode));
        }
    }

    /**
     * Linear scan of the list returned by tree.k(), giving the index of the matching id; for
     * example, with [0, 1, 3] node 3 yields 2. It also returns 0 for an id that is not present, so
     * callers cannot tell that apart from the root row.
     */
    public final int getPositionInTree(Long node) {
        String message = "findViewPosInTree for node: " + node;
        // The Long is unboxed for this comparison, so a null node throws NullPointerException.
        if (node == 0l) return 0;

        List<Long> nodes = (List<Long>) ((c_2) tree).k();
        int i = 0;
        for (Long nodeId : nodes) {
            if (node.longValue() == nodeId.longValue()) {

                return i;
            }
            i = i + 1;
        }
        return 0;
    }

    /**
     * The root is checked separately because collectSelectedNodes starts from tree.d(0), not from
     * 0 itself; the result lists the root first, then descendants in walk order.
     */
    public final List<HierarchyKey> getSelectedNodes() {
        List<HierarchyKey> list = new ArrayList<>();

        if (((c_2<Long>) tree).i(0l).e) {
            list.add(nodeMap.get(0l).getSource());
        }

        collectSelectedNodes(((c_2<Long>) tree).d(0l), list);
        return list;
    }

    /**
     * Reads the tag of each row view currently attached, so it covers only rows that are laid out,
     * and it expects every tag to be a Long id.
     */
    public final List<Long> getVisibleNodeIds() {
        List<Long> ids = new ArrayList<>();
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child != null) {
                Long id = (Long) child.getTag();

                String message = "old visible Node: " + id + " , " + nodeMap.get(id).getLabel(true);

                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Compares with longValue because == on two Long objects compares references, which fails for
     * values outside the boxed cache.
     */
    public final boolean containsId(List<Long> list, Long value) {
        for (Long item : list) {
            if (item.longValue() == value.longValue()) {
                return true;
            }
        }
        return false;
    }

    public final void collectSelectedNodes(List<Long> nodesToCheck, List<HierarchyKey> list) {
        for (Long id : nodesToCheck) {
            h_2 info = ((c_2<Long>) tree).i(id);
            if (info.e) {
                list.add(nodeMap.get(id).getSource());
            }
            // Descends into a node's children only when its info's c_4 flag is set, so children of
            // a node without it are never checked.
            if (info.c_4) {
                collectSelectedNodes(((c_2<Long>) tree).d(id), list);
            }
        }
    }

    /**
     * Resets only the selected flag on each SidebarItem; the state kept in tree is left as it is.
     */
    public final void clearSelection() {
        Set<Entry<Long, SidebarItem>> items = nodeMap.entrySet();
        for (Entry<Long, SidebarItem> item : items) {
            item.getValue().selected = false;
        }
    }

    /**
     * With refresh, a selected id among visibleNodeIds keeps the view at the first visible row;
     * otherwise it works out depth as the index of selectedId within tree.d(tree.j(selectedId)),
     * plus one. For [4, 7, 9] and selectedId 7 the depth is 2, so with selectionDepth 2 it scrolls
     * to the j row, otherwise to the selected row. Since selectionDepth starts at 0 and depth is
     * at least 1, the default is the selected row.
     */
    public final void updateSelection(boolean refresh) {
        Long oldNode = null;

        selectedPosition = getPositionInTree(selectedId);

        if (refresh) {
            // if visibleNodeIds contains newNode and setSelection to the first element

            boolean contains = containsId(visibleNodeIds, selectedId);

            if (contains) {
                setSelection(getPositionInTree(visibleNodeIds.get(0)));
            } else {

                // An exception here is swallowed and leaves oldNode null, which falls back to
                // scrolling to selectedPosition.
                try {
                    oldNode = ((c_2<Long>) tree).j(selectedId);


                } catch (Exception ex) {

                }

                if (oldNode == null) {

                    setSelection(selectedPosition);

                }
                // determine depth of currentSelection
                else {
                    List<Long> childList = ((c_2<Long>) tree).d(oldNode);
                    int depth = 0;

                    Long newNode = selectedId;

                    for (int i = 0; i < childList.size(); i++) {
                        if (childList.get(i).longValue() == newNode.longValue()) {
                            break;
                        }
                        depth = depth + 1;
                    }
                    depth = depth + 1;

                    if (depth <= selectionDepth) {

                        setSelection(getPositionInTree(oldNode));
                    } else {

                        setSelection(selectedPosition);
                    }

                }


            }
        } else {
            List<Long> visibleNodes = getVisibleNodeIds();

            if (!containsId(visibleNodes, selectedId)) {

                setSelection(selectedPosition);
            }
        }

    }

    /**
     * Null keys leave the selection unchanged, and an empty array selects the root. Otherwise only
     * the last key that matches becomes selected, and every matched key goes to removeNode.
     * Unmatched keys are skipped, so an unmatched last key keeps the previous selection.
     */
    public final void selectNodes(HierarchyKey[] keys, boolean scrollToFirstItem) {

        if (scrollToFirstItem) {


            for (HierarchyKey oldKey : sidebarItems) {

                Entry<Long, SidebarItem> entry = findEntryFor(oldKey);
                if (entry != null) {
                    removeNode(entry.getKey());
                }
            }
        }


        if (keys != null) {


            if (keys.length == 0) {
                clearSelection();
                // Throws NullPointerException if nodeMap has no root entry, that is, before
                // addRootNode has run.
                nodeMap.get(0l).selected = true;
                selectedId = 0l;
                selectedPosition = 0;
            }

            for (int i = 0; i < keys.length; i++) {

                String keyMessage = "Key[" + i + "]: " + keys[i];
                String message = "Key[" + i + "]: " + findEntryFor(keys[i]);
            }

            for (int i = 0; i < keys.length; i++) {
                if (i == keys.length - 1) {
                    Entry<Long, SidebarItem> entry = findEntryFor(keys[i]);

                    if (entry != null) {
                        String itemLabel = entry.getValue().getLabel(true);
                        String message = "CurrentSelectedNode: " + entry.getKey() + " , " + entry.getValue().getLabel(true);
                        // Cleared before marking, so exactly one SidebarItem ends up flagged.
                        clearSelection();

                        selectedId = entry.getKey();
                        entry.getValue().selected = true;
                        removeNode(entry.getKey());
                    }
                } else {
                    Entry<Long, SidebarItem> entry = findEntryFor(keys[i]);

                    if (entry != null) {
                        String itemLabel = entry.getValue().getLabel(true);
                        removeNode(entry.getKey());
                    }
                }
            }
        }

    }

    /**
     * Two non-null keys match by rootId when both have a root and by element-wise path equality
     * when neither does, and never when only one has a root. If either key is null, they match
     * only when both are null. Returns null when no entry matches.
     */
    public Entry<Long, SidebarItem> findEntryFor(HierarchyKey oldKey) {

        for (Entry<Long, SidebarItem> entry : nodeMap.entrySet()) {
            boolean equal;
            final HierarchyKey thisKey = entry.getValue().getSource();
            if (thisKey != null && oldKey != null) {
                if (thisKey.hasRoot() && oldKey.hasRoot()) {
                    equal = thisKey.rootId.equals(oldKey.rootId);
                } else if (!thisKey.hasRoot() && !oldKey.hasRoot()) {
                    equal = Arrays.equals(thisKey.path, oldKey.path);
                } else {
                    equal = false;
                }
            } else {
                equal = (thisKey == oldKey);
            }

            if (equal) {
                return entry;
            }
        }
        return null;
    }

    public ListView getListView() {
        return this;
    }
}
