/* Stand-in for the zhy tree-view helper's TreeListViewAdapter (not the original library): a
 * ListView adapter that turns beans annotated with @TreeNodeId/@TreeNodePid/@TreeNodeLabel into a
 * tree of Nodes, shows the visible ones (expanded down to defaultExpandLevel), indents each row
 * by its level, and expands/collapses a row when it is clicked. Subclasses draw a row in
 * getConvertView(Node, int, View, ViewGroup). */
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    /** Icons of an expanded and a collapsed inner node (framework drawables). */
    public static final int ICON_EXPANDED = android.R.drawable.arrow_up_float;
    public static final int ICON_COLLAPSED = android.R.drawable.arrow_down_float;
    private static final int INDENT_DP = 20;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /** Every node, in tree (depth-first) order. */
    protected List<Node> mAllNodes;
    /** The nodes shown now. */
    protected List<Node> mNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        this.mContext = context;
        this.mTree = mTree;
        this.mInflater = LayoutInflater.from(context);
        this.mAllNodes = buildTree(datas, defaultExpandLevel);
        this.mNodes = visibleNodes(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /** Opens a closed inner node or closes an open one; a leaf stays as it is. */
    public void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        if (node == null || node.isLeaf()) {
            return;
        }
        node.setExpand(!node.isExpand());
        refreshIcons(mAllNodes);
        mNodes = visibleNodes(mAllNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // Indents each row by the node's level times 20 dp, scaled by the screen density, and
        // keeps the view's own top, right and bottom padding; the zhy library's adapter instead
        // sets the left padding to the level times 30 raw pixels and each other side to 3 pixels.
        int indent = (int) (INDENT_DP * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(node.getLevel() * indent, view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
        return view;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private static <T> List<Node> buildTree(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        Map<Integer, Node> byId = new LinkedHashMap<>();
        List<Node> made = new ArrayList<>();
        if (datas != null) {
            for (T bean : datas) {
                Node node = toNode(bean);
                made.add(node);
                if (!byId.containsKey(node.getId())) {
                    byId.put(node.getId(), node);
                }
            }
        }
        List<Node> roots = new ArrayList<>();
        for (Node node : made) {
            Node parent = byId.get(node.getpId());
            if (parent != null && parent != node && !isAncestor(node, parent)) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }
        List<Node> ordered = new ArrayList<>();
        for (Node root : roots) {
            addDepthFirst(root, ordered, defaultExpandLevel);
        }
        refreshIcons(ordered);
        return ordered;
    }

    private static boolean isAncestor(Node node, Node candidate) {
        for (Node p = candidate; p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    private static void addDepthFirst(Node node, List<Node> out, int defaultExpandLevel) {
        out.add(node);
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addDepthFirst(child, out, defaultExpandLevel);
        }
    }

    private static Node toNode(Object bean) throws IllegalAccessException {
        Integer id = null;
        Integer pId = null;
        String label = null;
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null && id == null) {
                    f.setAccessible(true);
                    id = intValue(f.get(bean));
                } else if (f.getAnnotation(TreeNodePid.class) != null && pId == null) {
                    f.setAccessible(true);
                    pId = intValue(f.get(bean));
                } else if (f.getAnnotation(TreeNodeLabel.class) != null && label == null) {
                    f.setAccessible(true);
                    Object v = f.get(bean);
                    label = v == null ? null : String.valueOf(v);
                }
            }
        }
        if (id == null || pId == null) {
            throw new IllegalArgumentException(bean.getClass().getName()
                    + " has no @TreeNodeId/@TreeNodePid field");
        }
        return new Node(id, pId, label);
    }

    private static int intValue(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v == null ? 0 : Integer.parseInt(String.valueOf(v).trim());
    }

    private static void refreshIcons(List<Node> nodes) {
        for (Node node : nodes) {
            node.setIcon(node.isLeaf() ? -1 : (node.isExpand() ? ICON_EXPANDED : ICON_COLLAPSED));
        }
    }

    private static List<Node> visibleNodes(List<Node> all) {
        List<Node> shown = new ArrayList<>();
        for (Node node : all) {
            if (node.isVisible()) {
                shown.add(node);
            }
        }
        return shown;
    }
}
