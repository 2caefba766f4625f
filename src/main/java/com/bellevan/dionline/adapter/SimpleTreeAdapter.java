/*
 * Draws each row of a tree list as a horizontal row that holds an expand/collapse icon and the
 * node's name, built in code instead of from a layout. The base adapter supplies each visible node
 * and its position. This class only turns a node into a view, reusing a recycled row through its
 * holder.
 */
package com.bellevan.dionline.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/** Tree rows: the expand/collapse icon of the node (none for a leaf) and its name. */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        // Any IllegalAccessException the base constructor raises is passed on to the caller.
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Sizes are given in dp and turned into pixels. At density 2.0 the padding is 20 px,
            // the row is at least 88 px high and the icon is 40 px square; the int cast drops any
            // fraction.
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (10 * density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight((int) (44 * density));
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            viewHolder = new ViewHolder();
            viewHolder.icon = new ImageView(mContext);
            int iconSize = (int) (20 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(pad, 0, pad, 0);
            row.addView(viewHolder.icon, iconParams);
            viewHolder.label = new TextView(mContext);
            viewHolder.label.setTextSize(15);
            viewHolder.label.setTextColor(0xFF333333);
            viewHolder.label.setPadding(0, pad, pad, pad);
            row.addView(viewHolder.label);
            // The holder travels on the row's tag, so a recycled row is refilled without being
            // rebuilt.
            row.setTag(viewHolder);
            convertView = row;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 is the leaf case. Clearing the drawable matters because a recycled row may
        // still show a parent's icon.
        if (node.getIcon() == -1) {
            // a leaf: keep the space so that names line up
            viewHolder.icon.setImageDrawable(null);
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            // Visibility must be reset here as well, since the recycled row may have been hidden
            // by the leaf branch.
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }
        viewHolder.label.setText(node.getName());
        return convertView;
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
