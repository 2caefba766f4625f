/* Stand-in for the zhy tree-view helper's Node (not the original library): one row of a
 * TreeListViewAdapter tree, made from a bean's @TreeNodeId/@TreeNodePid/@TreeNodeLabel fields. */
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private int id;
    private int pId;
    private String name;
    private boolean expand;
    /** Drawable resource shown before the label, -1 for a leaf (set by TreeListViewAdapter). */
    private int icon = -1;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** Depth in the tree: 0 for a root. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expand;
    }

    /** Collapsing a node also collapses everything below it. */
    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** A node is shown when it is a root or its parent is shown and expanded. */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
