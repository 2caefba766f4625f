/*
 * Tree node record whose annotations mark _id, parentId and name as node id, parent id and label
 * for com.zhy.tree.
 */
package com.bellevan.dionline.bean;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

public class FileBean {
	@TreeNodeId
	private int _id;
	@TreeNodePid
	private int parentId;
	@TreeNodeLabel
	private String name;
	private long length;
	private String desc;

	/**
	 * The constructor takes name before parentId.
	 */
	public FileBean(int _id, String name, int parentId) {
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
	}
}
