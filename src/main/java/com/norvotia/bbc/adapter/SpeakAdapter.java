/*
 * Shows each section title with a flowing set of word chips read from the database when the row is
 * bound. getView casts every item to SectionItem, queries DatabaseIO.getItems with table 14 and
 * the section title, and adds one chip per record to a PredicateLayout. Tapping a chip's label
 * calls adapterCallback.showAds and then starts PronDeActivity through IntentUtil with the
 * record's JSON text in the EXTRAS extra. A speak button appears only for records with a non-empty
 * audio value and hands the record to adapterCallback.onCallback.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotia.bbc.PronDeActivity;
import com.norvotia.bbc.R;
import com.norvotia.bbc.common.Item;
import com.norvotia.bbc.common.SectionItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.IntentUtil;
import com.norvotia.bbc.views.PredicateLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpeakAdapter extends ArrayAdapter<Item> implements KEYConstants {

    private ArrayList<Item> items;
    private LayoutInflater vi;
    /**
     * Supplied by the caller and may be null, in which case chip taps only open the detail screen
     * and speak taps do nothing.
     */
    private CallbackListener.AdapterCallback adapterCallback;


    public SpeakAdapter(Context context, ArrayList<Item> items, CallbackListener.AdapterCallback adapterCallback) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapterCallback = adapterCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Holder holder;

        // A fresh row is inflated with no parent, and its title and chip container are cached in a
        // Holder stored in the tag.
        if (convertView == null) {
            holder = new Holder();

            convertView = vi.inflate(R.layout.pron_list_item, null);

            holder.title = convertView.findViewById(R.id.list_item_section_text);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            holder.title.setTypeface(typeface);

            holder.predicateLayout = convertView.findViewById(R.id.predicate_layout);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Parse item data
        try {

            Item item = items.get(position);
            if (item != null) {
                SectionItem sectionItem = (SectionItem) item;

                holder.title.setText(sectionItem.getTitle());
                // Recycled rows still hold the chips of their previous section, so those are
                // removed before the new ones are added.
                holder.predicateLayout.removeAllViews();

                // The query runs on every bind, including each time a row scrolls back into view.
                final ArrayList<JSONObject> jsonObjects = DatabaseIO.database(getContext())
                        .getItems(14, sectionItem.getTitle(), false);

                for (final JSONObject jsonObject : jsonObjects) {
                    View predicate = vi.inflate(R.layout.pron_predicate_item, null);
                    TextView predicateLabel = predicate.findViewById(R.id.title);
                    predicateLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Show ads
                            if (adapterCallback != null) {
                                adapterCallback.showAds();
                            }

                            // Display definition form
                            Intent intent = new Intent(getContext(), PronDeActivity.class);
                            intent.putExtra("EXTRAS", jsonObject.toString());
                            IntentUtil.startActivity(getContext(), intent);
                        }
                    });
                    predicateLabel.setText(jsonObject.getString("title"));

                    ImageButton speak = predicate.findViewById(R.id.speak);
                    // A record without an audio key throws here, after its label is set but before
                    // addView, so neither it nor any later record of the section gets a chip; the
                    // exception is only printed.
                    if (!TextUtils.isEmpty(jsonObject.getString("audio"))) {
                        speak.setVisibility(View.VISIBLE);
                        speak.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adapterCallback != null) {
                                    adapterCallback.onCallback(jsonObject);
                                }
                            }
                        });

                    } else {
                        speak.setVisibility(View.GONE);
                    }

                    holder.predicateLayout.addView(predicate, new ViewGroup.LayoutParams(20, 20));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Views of one row kept in its tag so that rebinding skips findViewById.
     */
    private static class Holder {
        private TextView title;
        private PredicateLayout predicateLayout;
    }
}
