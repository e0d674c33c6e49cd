/*
 * Feeds an ExpandableListView from the given list of HostGroup models, with each group as a parent
 * row and that group's hosts as its children. Group and host rows come from separate layouts. A
 * view the list hands back for reuse is refilled instead of inflated again. Row and child ids come
 * from the models' id fields, and getCombinedChildId folds them into one id space. The observer
 * and expand/collapse hooks have empty bodies, so the view learns of data changes only from its
 * own caller.
 */
package com.fentarex.scriptkitty.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;

import java.util.List;

public class HostsAdapter implements ExpandableListAdapter {

    private Context _context;
    private List<HostGroup> _groups;

    public HostsAdapter(Context context, List<HostGroup> groups) {
        _context = context;
        _groups = groups;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dso) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dso) {

    }

    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    @Override
    public int getChildrenCount(int groupIdx) {
        // Counts the group's hosts through its Host query, so the number follows the stored rows
        // rather than a cached list.
        return _groups.get(groupIdx).getHosts().count();
    }

    @Override
    public Object getGroup(int groupIdx) {
        return _groups.get(groupIdx);
    }

    @Override
    public Object getChild(int groupIdx, int childIdx) {
        // Fetches the group's hosts as a list and picks the entry at childIdx; the child order is
        // the order that list returns.
        return _groups.get(groupIdx).getHosts().list().get(childIdx);
    }

    @Override
    public long getGroupId(int groupIdx) {
        return _groups.get(groupIdx).id;
    }

    @Override
    public long getChildId(int groupIdx, int childIdx) {
        // Reuses getChild so the id belongs to the same Host that the row shows.
        return ((Host)getChild(groupIdx, childIdx)).id;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the models' own ids, so they stay with the same group or host when positions
        // shift.
        return true;
    }

    @Override
    public View getGroupView(int groupIdx, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A fresh row is inflated only when the list has no recycled one to pass in.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.group_list_entry, viewGroup, false);
        }
        HostGroup g = _groups.get(groupIdx);
        TextView text = view.findViewById(R.id.text);
        text.setText(g.name);

        // One tint is applied to both arrow icons; SRC_ATOP keeps each icon's shape and paints it
        // in this color.
        int color = _context.getResources().getColor(R.color.host_group_item_state_color);

        Drawable open = _context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp);
        open.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Drawable close = _context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
        close.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ImageView iv = view.findViewById(R.id.imageView);
        // An expanded group shows the "less" arrow and a collapsed one shows the "more" arrow.
        if(isExpanded)
            iv.setImageDrawable(open);
        else
            iv.setImageDrawable(close);

        return view;
    }

    @Override
    public View getChildView(int groupIdx, int childIdx, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.host_list_entry, viewGroup, false);
        }
        Host h = (Host)getChild(groupIdx, childIdx);
        TextView text = view.findViewById(R.id.text);
        text.setText(h.name);
        return view;
    }

    @Override
    public void onGroupExpanded(int groupIdx) {

    }

    @Override
    public void onGroupCollapsed(int groupIdx) {

    }

    /**
     * Example: groupId 3 and childId 5 give 0x8000000300000005, because the group id sits in bits
     * 32 to 62 and the child id in the low 32 bits.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Packed as ExpandableListView packs positions, so no two children or a child and a group
        // share an id.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFFL);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when there are no groups, even if every group has no hosts.
        return _groups.size() <= 0;
    }

    @Override
    public boolean isChildSelectable(int groupIdx, int childIdx) {
        return true;
    }
}
