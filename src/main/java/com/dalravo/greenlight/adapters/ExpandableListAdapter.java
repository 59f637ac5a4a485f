/*
 * Shows FAQ entries in an ExpandableListView. Each Faq is a group that shows its question, with
 * exactly one child that shows its answer. Group and child rows inflate the same layout, and each
 * hides the text view that belongs to the other role. The inflater comes from the Context passed
 * to the constructor, and setSupports provides the data.
 */
package com.dalravo.greenlight.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.objects.Faq;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<Faq> supports;

    public ArrayList<Faq> getSupports() {
        return supports;
    }

    public void setSupports(ArrayList<Faq> supports) {
        this.supports = supports;
    }

    public ExpandableListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list yields no groups.
        return supports != null ? supports.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, whatever the group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return supports.get(groupPosition).getQuestion();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return supports.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, the group position alone identifies the child.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they do not stay tied to an entry when the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_exp, parent, false);
        }
        // A group row shows only the question, so the answer view from the shared layout is
        // hidden.
        convertView.findViewById(R.id.itemAnwser).setVisibility(View.GONE);

        TextView textView = (TextView) convertView.findViewById(R.id.itemQuestion);
        textView.setText(supports.get(groupPosition).getQuestion());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_exp, parent, false);
        }
        // A child row shows only the answer, so the question view is hidden.
        convertView.findViewById(R.id.itemQuestion).setVisibility(View.GONE);
        TextView textView = (TextView) convertView.findViewById(R.id.itemAnwser);
        textView.setText(supports.get(groupPosition).getAnswer());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows do not respond to selection; only groups expand and collapse.
        return false;
    }
}
