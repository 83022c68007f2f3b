/*
 * Shows quiz questions as groups of an expandable list and their answer choices as children that
 * behave like single-choice options. Children come from a map keyed by group index, so a question
 * with no entry has no answers. Tapping a checkbox or a whole answer row checks that answer,
 * clears the rest of its group and redraws. When compare is on, each answer is restyled from
 * AnswerItem.compare and its checked state to mark right and wrong choices. Every group expands
 * itself as it is drawn.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.common.AnswerItem;
import com.norvotia.bbc.util.UIUtil;

import java.util.HashMap;
import java.util.List;

public class QuizAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Answers per group index; a missing key yields no children rather than an error.
     */
    private HashMap<Integer, List<AnswerItem>> _listDataChild;

    private LayoutInflater inflater;
    /**
     * Switches answer rows into result mode; set through setCompare.
     */
    private boolean compare;

    public QuizAdapter(Context context, List<String> listDataHeader,
                       HashMap<Integer, List<AnswerItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns null for a group with no map entry; getChildrenCount reports 0 for it, so the
        // list does not request such children.
        if (_listDataChild.containsKey(groupPosition)) {
            return this._listDataChild.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final AnswerItem answerItem = (AnswerItem) getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quiz_list_item, null);
        }

        final TextView txtListChild = convertView.findViewById(R.id.quiz_item_text);
        final CheckBox cb = convertView.findViewById(R.id.quiz_item_cb);
        ImageView avatar = convertView.findViewById(R.id.avatar);

        // The checkbox and the row call the same handler, so tapping either selects the answer;
        // each closure keeps this row's group and child positions and is replaced on every bind.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildClickListener(groupPosition, childPosition);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildClickListener(groupPosition, childPosition);
            }
        });

        // Icon and text color are reset on every bind because a recycled row may still show the
        // result styling of another answer.
        UIUtil.setImageResource(avatar, R.drawable.ic_question_mark);

        cb.setChecked(answerItem.isChecked());
        txtListChild.setText(answerItem.getTitle());
        txtListChild.setTextColor(ContextCompat.getColor(_context, R.color.textColorSecond));

        // In compare mode an answer whose compare returns true gets the compare color and
        // right-answer icon; otherwise a checked answer turns red with the false-answer icon, and
        // an unchecked one keeps the default look.
        if (compare) {
            if (answerItem.compare()) {
                txtListChild.setTextColor(ContextCompat.getColor(_context, R.color.textColorCompare));
                UIUtil.setImageResource(avatar, R.drawable.ic_right_answer);
            } else if (answerItem.isChecked()) {
                txtListChild.setTextColor(ContextCompat.getColor(_context, android.R.color.holo_red_dark));
                UIUtil.setImageResource(avatar, R.drawable.ic_false_answer);
            }
        }
        return convertView;
    }

    /**
     * Check only the clicked answer of the group
     * @param groupPosition
     * @param childPosition
     */
    private void onChildClickListener(final int groupPosition, final int childPosition) {
        // Sets checked only at childPosition; for example clicking child 1 of a four-answer group
        // leaves only index 1 checked. A group without answers throws inside the try and is
        // ignored without a redraw.
        try {
            List<AnswerItem> answerItems = _listDataChild.get(groupPosition);
            for (int i=0;i<answerItems.size();i++) {
                _listDataChild.get(groupPosition).get(i).setChecked(i == childPosition);
            }
            notifyDataSetChanged();

        } catch (Exception ex) {
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (_listDataChild.containsKey(groupPosition)) {
            return this._listDataChild.get(groupPosition).size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        try {
            // Expanding on each draw keeps every group open; if the parent is not an
            // ExpandableListView the cast fails and the group is drawn without expanding.
            ExpandableListView expandList = (ExpandableListView) parent;
            expandList.expandGroup(groupPosition);
        } catch (Exception ex) {
        }

        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quiz_list_section, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.list_group_text);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    /**
     * Ids are positions, so they are reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does not redraw by itself; rows show the new mode when the list next binds them.
     */
    public void setCompare(boolean compare) {
        this.compare = compare;
    }
}
