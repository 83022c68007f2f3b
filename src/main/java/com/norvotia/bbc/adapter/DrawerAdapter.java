/*
 * Builds list rows from Item objects that are either section headers or entries. A fresh view is
 * inflated on every call and convertView is not reused, so no state from an earlier row can carry
 * over. Section rows show a bold title with their click handlers cleared. Entry rows show a bold
 * title and a light subtitle that is hidden when empty. Their icon is picked in setIcon from the
 * row's position in the list, not from the item itself.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class DrawerAdapter extends ArrayAdapter<Item> {
    private Typeface typeface;
    private LayoutInflater vi;
    /**
     * This is the same list passed to the superclass, so its count and items match the rows shown.
     */
    private ArrayList<Item> items;

    public DrawerAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null item skips all binding and hands back the convertView it was given unchanged.
        Item i = items.get(position);
        if (i != null) {
            // The cast below relies on isSection agreeing with the concrete class; a mismatch
            // throws ClassCastException.
            if (i.isSection()) {
                SectionItem si = (SectionItem) i;
                convertView = vi.inflate(R.layout.fragment_list_section, null);

                // Header rows have their click and long-click handlers removed and long-press
                // turned off, so they do not respond like entries.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                final TextView sectionView = convertView
                        .findViewById(R.id.list_item_section_text);

                // The font asset is loaded again on every call, because no view is ever reused
                // here.
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Roboto-Bold.ttf");
                sectionView.setTypeface(typeface);
                sectionView.setText(si.getTitle());

            } else {
                EntryItem ei = (EntryItem) i;
                convertView = vi.inflate(R.layout.fragment_list_item, null);
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Roboto-Bold.ttf");

                final TextView title = convertView
                        .findViewById(R.id.title);
                title.setTypeface(typeface);

                final TextView subtitle = convertView
                        .findViewById(R.id.subtitle);
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Roboto-Light.ttf");
                subtitle.setTypeface(typeface);

                final ImageView icon = convertView
                        .findViewById(R.id.avatar);

                if (title != null) {
                    title.setText(ei.getTitle());
                }

                if (subtitle != null) {
                    // The subtitle must not be null, since equals is called on it; an empty string
                    // hides it with GONE so it takes no space in the row.
                    if (!ei.getSubtitle().equals("")) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(ei.getSubtitle());
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                }

                // The icon depends only on position, so reordering the items changes which icon
                // each entry shows.
                setIcon(icon, position);
            }
        }

        return convertView;
    }

    /**
     * Positions without a case (0, 3, 11 and anything above 16) make no setImageResource call, so
     * the icon from the layout stays. For example, position 4 gets the settings selector and
     * position 11 keeps the layout's icon.
     */
    private void setIcon(ImageView icon, int position) {
        switch (position) {
            case 1:
                icon.setImageResource(R.drawable.ic_game_selector);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_your_vocabulary_selector);
                break;
            case 4:
                icon.setImageResource(R.drawable.ic_setting_selector);
                break;
            case 5:
                icon.setImageResource(R.drawable.ic_noads_selector);
                break;
            case 6:
                icon.setImageResource(R.drawable.ic_rate_selector);
                break;
            case 7:
                icon.setImageResource(R.drawable.ic_more_selector);
                break;
            case 8:
                icon.setImageResource(R.drawable.ic_feedback_selector);
                break;
            case 9:
                icon.setImageResource(R.drawable.ic_follow_selector);
                break;
            case 10:
                icon.setImageResource(R.drawable.ic_share_selector);
                break;
            case 12:
                icon.setImageResource(R.drawable.ic_spotlight);
                break;
            case 13:
                icon.setImageResource(R.drawable.ic_practice);
                break;
            case 14:
                icon.setImageResource(R.drawable.ic_ls);
                break;
            case 15:
                icon.setImageResource(R.drawable.ic_daily);
                break;
            case 16:
                icon.setImageResource(R.drawable.ic_voa);
                break;
        }
    }
}
