/*
 * Binds JSON rows into list item views that show an HTML-formatted "title" and a speak button.
 * Tapping the button hands that row's JSONObject to the callback given at construction. Each new
 * row view keeps a Holder in its tag, so recycled views skip the view lookups and the font load.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.listener.CallbackListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailAdapter extends ArrayAdapter<JSONObject> implements KEYConstants {
    private CallbackListener.AdapterCallback adapterCallback;
    /**
     * This is the same list handed to the superclass, so getCount and getItem always read whatever
     * it holds at the time.
     */
    public ArrayList<JSONObject> jsonObjects;

    public DetailAdapter(Context context, int resource, ArrayList<JSONObject> objects,
                         CallbackListener.AdapterCallback callback) {
        super(context, resource, objects);
        this.jsonObjects = objects;
        this.adapterCallback = callback;
    }

    @Override
    public int getCount() {
        return jsonObjects.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return jsonObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = getItem(position);

        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pron_detail_list_item, parent, false);
            holder.title = convertView.findViewById(R.id.title);
            // The font is loaded only when a view is first inflated, not on each rebind of a
            // recycled view.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            holder.title.setTypeface(typeface);
            holder.speak = convertView.findViewById(R.id.speak);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // If "title" is missing, getString throws and the catch skips the listener below, so
            // the view keeps whatever it was last bound to.
            holder.title.setText(Html.fromHtml(jsonObject.getString("title")));

            // The listener is set again on every bind because a recycled button would otherwise
            // fire with the previous row's object.
            holder.speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback supplied, taps on the speak button do nothing.
                    if (adapterCallback != null) {
                        adapterCallback.onCallback(jsonObject);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private static class Holder {
        private TextView title;
        private ImageButton speak;
    }
}
