/*
 * Shows JSON rows in recycled views. Each bind sets the title, an optional subtitle, a favorite
 * toggle and a speak-on-tap avatar, plus an overflow menu and checkbox when tableIndex is 99. A
 * favorite tap writes through DatabaseIO.updateFavoriteItem and, unless the result is -1, flips
 * the row's "favorite" between "1" and "0" in memory so later binds agree. Menu picks leave
 * through itemClickCallback as a menu item id plus the row position. Checkbox ticks are stored as
 * "checked" on the row object itself. filter rebuilds the shown list from filterList, and
 * showCheckBox rebinds at once while setTableIndex waits for the next bind.
 */
package com.norvotia.bbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.SpeechUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists JSON rows with a "title" and optional "desc", "favorite", "id" and "checked" keys;
 * tableIndex picks the icon and the table for favorite updates, and at 99 turns on the overflow
 * menu and checkboxes.
 */
public class ItemAdapter extends ArrayAdapter<JSONObject> implements KEYConstants {
    /**
     * jsonObjects is the superclass's backing list and is what the list displays. filterList
     * starts empty and is the only source filter reads from, so it must be filled before filtering
     * or every query empties the list.
     */
    public ArrayList<JSONObject> jsonObjects, filterList;
    public CallbackListener.ItemClickCallback itemClickCallback;
    private boolean showCBox;
    /**
     * The default 17 falls into the speak-icon branch of setIcon and leaves the overflow button
     * and checkbox untouched.
     */
    private int tableIndex = 17;

    public ItemAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        super(context, resource, objects);
        this.jsonObjects = objects;
        this.filterList = new ArrayList<>();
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
                    .inflate(R.layout.main_list_item, parent, false);
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.title = convertView.findViewById(R.id.title);
            // Both fonts are loaded only when a view is first inflated.
            Typeface typeface = Typeface.createFromAsset(
                    getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            holder.title.setTypeface(typeface);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            typeface = Typeface.createFromAsset(
                    getContext().getAssets(), "fonts/Roboto-Light.ttf");
            holder.subtitle.setTypeface(typeface);
            holder.favoriteButton = convertView.findViewById(R.id.favoriteButton);
            holder.overflowButton = convertView.findViewById(R.id.overflowButton);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        try {
            holder.title.setText(jsonObject.getString("title"));

            // The subtitle is hidden whenever "desc" is absent, so a recycled view never shows an
            // earlier row's description.
            if (jsonObject.has("desc")) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(jsonObject.getString("desc"));
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            if (jsonObject.has("favorite")) {
                holder.favoriteButton.setVisibility(View.VISIBLE);
                // Only the string "1" counts as favorited; any other value, "0" included, shows
                // the unfavorited button.
                if (jsonObject.getString("favorite").equals("1")) {
                    holder.favoriteButton.setBackgroundResource(
                            R.drawable.btn_favorited_selector);
                } else {
                    holder.favoriteButton.setBackgroundResource(
                            R.drawable.btn_favorite_selector);
                }

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The value is read when the tap happens, not when the row was bound,
                            // so repeated taps alternate between the two branches.
                            if (jsonObject.getString("favorite").equals("1")) {
                                // Passes true while the row is "1" and false otherwise, together
                                // with tableIndex. A -1 result leaves the button and stored value
                                // unchanged, and a missing "id" throws into the catch with the
                                // same effect.
                                int result = DatabaseIO.database(getContext())
                                        .updateFavoriteItem(jsonObject.getInt("id"),
                                                true, tableIndex);
                                if (result != -1) {
                                    holder.favoriteButton.setBackgroundResource(
                                            R.drawable.btn_favorite_selector);
                                    // Updating the stored row keeps later rebinds and the next tap
                                    // in step with the database.
                                    getItem(position).put("favorite", "0");
                                }
                            } else {
                                int result = DatabaseIO.database(getContext())
                                        .updateFavoriteItem(jsonObject.getInt("id"),
                                                false, tableIndex);
                                if (result != -1) {
                                    holder.favoriteButton.setBackgroundResource(
                                            R.drawable.btn_favorited_selector);
                                    getItem(position).put("favorite", "1");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.favoriteButton.setVisibility(View.GONE);
            }

            // setIcon also attaches the speak-on-tap listener to the avatar.
            setIcon(holder, jsonObject);

            // Outside mode 99 the overflow button and checkbox visibility is not set here, so they
            // keep the layout's defaults.
            if (tableIndex == 99) {
                holder.overflowButton.setVisibility(View.VISIBLE);
                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu(v, position);
                    }
                });

                if (showCBox) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (jsonObject.has("checked")) {
                        // getBoolean accepts a Boolean or the strings "true" and "false"; any
                        // other value throws into the outer catch.
                        boolean checked = jsonObject.getBoolean("checked");
                        holder.checkBox.setChecked(checked);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    // On click, isChecked already holds the new state, which is stored on the row
                    // so it survives recycling and the caller can read it later.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                jsonObject.put("checked", holder.checkBox.isChecked());
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    // Hiding the box also clears its checked state, but any "checked" values
                    // already stored on the rows are kept.
                    holder.checkBox.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void setIcon(Holder holder, JSONObject jsonObject) {
        // Tables 23, 24 and 99 show the headphone icon; every other index shows the speak icon.
        switch (tableIndex) {
            case 23:
            case 24:
                holder.avatar.setImageResource(R.drawable.ic_headphone_selector);
                break;
            case 99:
                holder.avatar.setImageResource(R.drawable.ic_headphone_selector);
                break;
            default:
                holder.avatar.setImageResource(R.drawable.ic_action_speak);
                break;
        }
        speakOut(holder, jsonObject);
    }

    private void speakOut(final Holder holder, final JSONObject jsonObject) {
        try {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpeechUtil speechUtil = SpeechUtil.getInstance(getContext());
                    // When no SpeechUtil instance is available, the tap does nothing.
                    if (speechUtil != null) {
                        try {
                            speechUtil.say(jsonObject.getString("title"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void showMenu(View v, final int position) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item id from R.menu.action and the bound position go to the caller,
                // which resolves the position against the current jsonObjects.
                int action = item.getItemId();
                if (itemClickCallback != null) {
                    itemClickCallback.onCallback(action, position);
                }
                return true;
            }
        });
        menu.inflate(R.menu.action);
        menu.show();
    }

    public void filter(String query) {
        try {
            // The query and each title are lowercased with the same default locale, so matching
            // ignores case. For example, "Ap" becomes "ap" and matches both "Apple" and "Grape".
            query = query.toLowerCase(Locale.getDefault());
            jsonObjects.clear();
            // An empty query restores every row from filterList.
            if (query.length() == 0) {
                jsonObjects.addAll(filterList);
            } else {
                for (JSONObject jsonObject : filterList) {
                    if (jsonObject.getString("title").toLowerCase(
                            Locale.getDefault()).contains(query)) {
                        jsonObjects.add(jsonObject);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCheckBox(boolean value) {
        this.showCBox = value;
        notifyDataSetChanged();
    }

    /**
     * Rows already on screen keep their old icon and mode until they are next bound.
     */
    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    public void setAdapterCallback(CallbackListener.ItemClickCallback callback) {
        itemClickCallback = callback;
    }

    private static class Holder {
        private TextView title;
        private TextView subtitle;
        private ImageView avatar;
        private ImageButton favoriteButton;
        private ImageView overflowButton;
        private CheckBox checkBox;
    }
}
