/*
 * Feeds an expandable list in which each group row shows a GroupModel's miles text and each child
 * row shows one ChildModel's refill, replace and rotate texts. Counts and items are read straight
 * from the GroupModel list and each group's child list on every call, so changes to those lists
 * appear once the list view asks again. Group and child rows each inflate their own layout once
 * and keep their text views in a ViewHoldr stored as the row's tag for reuse.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weltavan.MVP_Pattern.ChildModel;
import com.weltavan.MVP_Pattern.GroupModel;
import com.weltavan.R;

import java.util.ArrayList;

/**
 * Adaptor for the schedule services expandable list.
 */

public class Schedule_Services_ExpAdaptor extends BaseExpandableListAdapter {

    /**
     * Backing list held by reference; group positions index into it directly.
     */
    ArrayList<GroupModel> arrayList;
    Context context;
    LayoutInflater inflater;

    public Schedule_Services_ExpAdaptor(FragmentActivity activity, ArrayList<GroupModel> arrayList) {
        this.context = activity;
        this.arrayList = arrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return arrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return arrayList.get(groupPosition).getChild().size();
    }

    @Override
    public GroupModel getGroup(int groupPosition) {
        return arrayList.get(groupPosition);
    }

    @Override
    public ChildModel getChild(int groupPosition, int childPosition) {
        // The cast narrows whatever the group's getChild() list yields to ChildModel; an element
        // of another type throws ClassCastException here.
        return (ChildModel) arrayList.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are the positions themselves, so group 0 always has ID 0 whatever model sits there.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHoldr view = null;

        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from XML are not applied; the
            // holder is built and findViewById runs only on this first inflation.
            convertView = this.inflater.inflate(R.layout.schedule_service_group, null);
            view = new ViewHoldr();
            view.tvExpandServices = (TextView) convertView.findViewById(R.id.tvExpandServices);
            convertView.setTag(view);
        } else {
            view = (ViewHoldr) convertView.getTag();
        }
        GroupModel model = getGroup(groupPosition);
        view.tvExpandServices.setText(model.getMiles());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHoldr view = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.schedule_service_child, null);
            view = new ViewHoldr();
            view.tvDrain = (TextView) convertView.findViewById(R.id.tvDrain);
            view.tvReplace = (TextView) convertView.findViewById(R.id.tvReplaceExpand);
            view.tvRotate = (TextView) convertView.findViewById(R.id.tvRotateExpand);
            convertView.setTag(view);
        } else {
            view = (ViewHoldr) convertView.getTag();
        }
        ChildModel model = getChild(groupPosition, childPosition);

        // The tag packs both positions into one number: group 2, child 3 gives 2*100+3 = 203.
        view.tvDrain.setTag(groupPosition * 100 + childPosition);
        view.tvDrain.setText(getChild(groupPosition, childPosition).getRefill());
        view.tvReplace.setText(getChild(groupPosition, childPosition).getReplace());
        view.tvRotate.setText(getChild(groupPosition, childPosition).getRotate());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder class serves both row kinds: group rows fill only tvExpandServices, child rows
     * only the other three.
     */
    private class ViewHoldr {
        TextView tvExpandServices, tvDrain, tvReplace, tvRotate;
    }

}
