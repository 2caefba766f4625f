package com.bellevan.dionline.activity;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

/**
 * Holds one group node for a tree view: the annotations mark HoldID as the node id, HoldName as
 * its label and ParentHoldID as its parent's id.
 */
public class GroupListBean {

    private int _id;
    private int parentId;
    private String name;

    // the tree reads the annotated fields: the ones the constructor, setters and JSON fill
    @TreeNodeId
    private int HoldID;
    @TreeNodeLabel
    private String HoldName;
    @TreeNodePid
    private int ParentHoldID;

    /**
     * Sets the three tree fields; ParentHoldID should equal another node's HoldID, so (2, "B", 1)
     * places B under the node whose HoldID is 1.
     */
    public GroupListBean(int holdID, String holdName, int parentHoldID) {
        HoldID = holdID;
        HoldName = holdName;
        ParentHoldID = parentHoldID;
    }

    public int getHoldID() {
        return HoldID;
    }

    public void setHoldID(int holdID) {
        HoldID = holdID;
    }

    public String getHoldName() {
        return HoldName;
    }

    public void setHoldName(String holdName) {
        HoldName = holdName;
    }

    public int getParentHoldID() {
        return ParentHoldID;
    }

    public void setParentHoldID(int parentHoldID) {
        ParentHoldID = parentHoldID;
    }
}
