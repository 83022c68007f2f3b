/*
 * Draws a menu list that mixes section headers and entries held as Item objects. getView inflates
 * a new row on every call and ignores convertView. Sections get a bold title and lose their click
 * and long-click handling, while entries get a bold title, a light subtitle shown only when it is
 * non-empty, and an icon from setIcon. The icon depends on the row position and on tabIndex, which
 * setTabIndex changes.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.common.EntryItem;
import com.norvotia.bbc.common.Item;
import com.norvotia.bbc.common.SectionItem;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<Item> {

    private ArrayList<Item> items;
    /**
     * Inflater taken from the constructor's context and reused for every row.
     */
    private LayoutInflater vi;

    /**
     * Overwritten with each font loaded in getView; it carries nothing from one row to the next.
     */
    private Typeface typeface;
    /**
     * Chooses icons in setIcon: 1 gives the distinct icons at positions 17, 18 and 20, and any
     * other value gives the headphone there.
     */
    private int tabIndex = 1;

    public MenuAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Item item = items.get(position);

        if (item != null) {
            if (item.isSection()) {
                SectionItem itemSection = (SectionItem) item;
                // Rows are inflated with no parent and never reused, so each call builds a fresh
                // view tree and loads its fonts from assets again.
                rowView = vi.inflate(R.layout.fragment_list_section, null);

                // Clearing the listeners keeps a header from reacting to taps or long presses.
                rowView.setOnClickListener(null);
                rowView.setOnLongClickListener(null);
                rowView.setLongClickable(false);

                final TextView sectionView = rowView.findViewById(R.id.list_item_section_text);
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
                sectionView.setTypeface(typeface);
                sectionView.setText(itemSection.getTitle());

            } else {
                EntryItem itemEntry = (EntryItem) item;
                rowView = vi.inflate(R.layout.fragment_list_item, null);

                TextView title = rowView.findViewById(R.id.title);
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
                title.setTypeface(typeface);

                TextView subtitle = rowView.findViewById(R.id.subtitle);
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
                subtitle.setTypeface(typeface);

                title.setText(itemEntry.getTitle());
                if (!TextUtils.isEmpty(itemEntry.getSubtitle())) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(itemEntry.getSubtitle());
                } else {
                    subtitle.setVisibility(View.GONE);
                }

                ImageView avatar = rowView.findViewById(R.id.avatar);

                // Configure icon for item
                setIcon(avatar, position);
            }
        }
        return rowView;
    }

    /**
     * Set icon for each item
     *
     * @param avatar
     * @param position
     */
    private void setIcon(ImageView avatar, int position) {
        // position counts section rows too, since it indexes items directly. For example position
        // 17 shows the pronunciation icon when tabIndex is 1 and the headphone otherwise, while 21
        // and 22 show the rate and feedback icons for every tab.
        switch (position) {
            case 17:
                if (tabIndex == 1) {
                    avatar.setImageResource(R.drawable.ic_pronunciation);
                } else {
                    avatar.setImageResource(R.drawable.ic_headphone_selector);
                }
                break;
            case 18:
                if (tabIndex == 1) {
                    avatar.setImageResource(R.drawable.ic_recent_selector);
                } else {
                    avatar.setImageResource(R.drawable.ic_headphone_selector);
                }
                break;
            case 20:
                if (tabIndex == 1) {
                    avatar.setImageResource(R.drawable.ic_setting_selector);
                } else {
                    avatar.setImageResource(R.drawable.ic_headphone_selector);
                }
                break;
            case 21:
                avatar.setImageResource(R.drawable.ic_rate_selector);
                break;
            case 22:
                avatar.setImageResource(R.drawable.ic_feedback_selector);
                break;
            default:
                avatar.setImageResource(R.drawable.ic_headphone_selector);
                break;
        }
    }

    /**
     * Set table index
     *
     * @param tabIndex
     */
    public void setTabIndex(int tabIndex) {
        // Does not redraw; the new value is used as rows are next drawn.
        this.tabIndex = tabIndex;
    }
}
