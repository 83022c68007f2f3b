/*
 * Binds a list of JSON records to list rows whose controls read and write a local database.
 * getView inflates a row once, caches its views in a Holder kept in the view tag, then shows the
 * title, an optional description and favorite, download and read-mark buttons only when the record
 * has the matching key. Button clicks update the database, mirror the change into the same
 * JSONObject held in jsonObjects and redraw the row. tableIndex, set through setTableIndex,
 * chooses the layout and the speaking avatar and is passed to favorite updates, so it should be
 * set before rows are drawn. filter rebuilds jsonObjects from filterList by title.
 */
package com.norvotia.bbc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.download.DownloadTask;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.SpeechUtil;
import com.norvotia.bbc.util.StorageUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MainAdapter extends ArrayAdapter<JSONObject> implements KEYConstants {

    /**
     * The list handed to the constructor and to ArrayAdapter; getCount, getItem and filter all
     * work on it, so filter's clear and refill change what the list shows.
     */
    public ArrayList<JSONObject> jsonObjects;
    /**
     * Source records for filter, which refills jsonObjects only from this list, so it must hold
     * the full set of records before filter is called.
     */
    public ArrayList<JSONObject> filterList;

    /**
     * Receives popup menu choices from showMenu; when it is null the choices are dropped.
     */
    private CallbackListener.ItemClickCallback itemClickCallback;
    /**
     * Screen number used as a mode switch: below 18 rows use the lesson layout, above 18 the
     * avatar speaks the title, and it is the table argument for updateFavorite. With the default 1
     * the lesson layout is used and the avatar stays silent.
     */
    private int tableIndex = 1;

    /**
     * Constructor
     *
     * @param context
     * @param listViewResourceId
     * @param objects
     */
    public MainAdapter(Context context, int listViewResourceId, ArrayList<JSONObject> objects) {
        super(context, listViewResourceId, objects);
        this.jsonObjects = objects;
        this.filterList = new ArrayList<>();
    }

    /**
     * Counts jsonObjects directly, so the row count follows filter's changes to that list.
     */
    @Override
    public int getCount() {
        return jsonObjects.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return jsonObjects.get(position);
    }

    /**
     * Row ids are plain positions, so they shift whenever filter changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final JSONObject jsonObject = getItem(position);
        final Holder holder;
        // Inflation and view lookup happen only for a fresh row; a recycled row keeps its layout
        // and Holder, so a later change to tableIndex does not switch the layout of rows already
        // created. For example tableIndex 17 gives main_list_lesson_item and 18 gives
        // main_list_item.
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(tableIndex < 18 ? R.layout.main_list_lesson_item : R.layout.main_list_item, parent, false);
            holder.avatar = convertView.findViewById(R.id.avatar);

            holder.title = convertView.findViewById(R.id.title);
            // Typefaces are loaded from assets once per inflated row, not on every bind.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            holder.title.setTypeface(typeface);

            holder.subtitle = convertView.findViewById(R.id.subtitle);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
            holder.subtitle.setTypeface(typeface);

            holder.favoriteButton = convertView.findViewById(R.id.favoriteButton);
            holder.downloadButton = convertView.findViewById(R.id.downloadButton);
            holder.readMarkButton = convertView.findViewById(R.id.readMarkButton);

            holder.overflowButton = convertView.findViewById(R.id.overflowButton);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }


        // Every setting below is written on each bind, for both the visible and the gone case,
        // because a recycled row still carries the state of the record it showed before. A JSON
        // error, such as a missing title, jumps to the catch and leaves the rest of the row as it
        // was.
        try {
            holder.title.setText(jsonObject.getString("title"));

            // Visible subtitle
            if (jsonObject.has("desc")) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(jsonObject.getString("desc"));
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            // Configure favorite button
            if (jsonObject.has("favorite")) {

                holder.favoriteButton.setVisibility(View.VISIBLE);
                if (jsonObject.getString("favorite").equals("1")) {
                    holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorited_selector);
                } else {
                    holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
                }

                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads favorite again from the JSONObject rather than trusting
                        // the drawn state, and changes the drawable and the in-memory value only
                        // when updateFavorite does not return -1, so a failed write leaves the row
                        // unchanged. jsonObjects.get(position) is the same object as jsonObject,
                        // so the next bind sees the new value.
                        try {
                            if (jsonObject.getString("favorite").equals("1")) {

                                if (DatabaseIO.database(getContext()).updateFavorite(jsonObject.getInt("id"), true, tableIndex) != -1) {
                                    holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
                                    jsonObjects.get(position).put("favorite", "0");
                                    notifyDataSetChanged();
                                }

                            } else {
                                if (DatabaseIO.database(getContext()).updateFavorite(jsonObject.getInt("id"), false, tableIndex) != -1) {
                                    holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorited_selector);
                                    jsonObjects.get(position).put("favorite", "1");
                                    notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                holder.favoriteButton.setVisibility(View.GONE);
            }

            // The button is shown for every record with an audio key; it acts as delete when the
            // file already exists on the device and as download otherwise.
            if (jsonObject.has("audio")) {


                // Configure download button
                holder.downloadButton.setVisibility(View.VISIBLE);
                if (FileUtils.fileExists(getContext(), jsonObject.getString("audio"))) {

                    holder.downloadButton.setBackgroundResource(R.drawable.ic_delete_selector);
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The file is deleted only inside the dialog's callback;
                                // notifyDataSetChanged then rebinds the row, where fileExists now
                                // fails and the download action appears.
                                Dialog dialog = DialogUtil.deleteDialog(getContext(),
                                        getContext().getString(R.string.delete_audio_message),
                                        new CallbackListener.DialogListener() {
                                            @Override
                                            public void onCallback(String yes) {
                                                try {
                                                    FileUtils.deleteFile(getContext(), jsonObject.getString("audio"));
                                                    notifyDataSetChanged();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                // deleteDialog may return null, in which case the click does
                                // nothing.
                                if (dialog != null) {
                                    dialog.show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else {
                    holder.downloadButton.setBackgroundResource(R.drawable.btn_download_selector);
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                DownloadTask downloadTask = new DownloadTask(getContext(), null, true);
                                // When the WIFI_ONLY preference is on and there is no Wi-Fi, the
                                // method returns before the task starts and before the button is
                                // hidden, so the user can try again later.
                                if (StorageUtil.loadBool(getContext(), "WIFI_ONLY", false)) {
                                    boolean wifiConnection = Connectivity.isConnectedWifi(getContext());
                                    if (!wifiConnection) {
                                        MUtil.toastMessage(getContext(), getContext().getString(R.string.wifi_only_message));
                                        return;
                                    }

                                    downloadTask.execute(jsonObject);

                                } else {
                                    downloadTask.execute(jsonObject);
                                }

                                // Hiding the button once the task is started stops repeated
                                // downloads of the same record; the next bind makes it visible
                                // again.
                                holder.downloadButton.setVisibility(View.GONE);
                                holder.downloadButton.setClickable(false);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }

            /// Read buttons
            if (jsonObject.has("opened")) {
                holder.readMarkButton.setVisibility(View.VISIBLE);
                if (jsonObject.getString("opened").equals("1")) {
                    holder.readMarkButton.setBackgroundResource(R.drawable.btn_readed_selector);
                } else {
                    holder.readMarkButton.setBackgroundResource(R.drawable.btn_read_selector);
                }

                holder.readMarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (jsonObject.getString("opened").equals("1")) {
                                if (DatabaseIO.database(getContext()).updateReadMark(jsonObject.getInt("id"), false) != -1) {
                                    holder.readMarkButton.setBackgroundResource(R.drawable.btn_read_selector);
                                    getItem(position).put("opened", "0");
                                }
                            } else {
                                if (DatabaseIO.database(getContext()).updateReadMark(jsonObject.getInt("id"), true) != -1) {
                                    holder.readMarkButton.setBackgroundResource(R.drawable.btn_readed_selector);
                                    getItem(position).put("opened", "1");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                holder.readMarkButton.setVisibility(View.GONE);
            }
            // Runs last, so it is skipped whenever an earlier JSON read throws.
            configAvatar(holder, jsonObject.getString("title"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Configure avatar
     */
    private void configAvatar(final Holder holder, final String textToSay) {
        // Every row gets the headphone image; only tables above 18 attach a listener that speaks
        // textToSay through SpeechUtil, and a null SpeechUtil instance makes the tap do nothing.
        // Table 18 itself uses main_list_item but gets no speech listener.
        try {

            holder.avatar.setImageResource(R.drawable.ic_headphone_selector);
            if (tableIndex > 18) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpeechUtil text2Voice = SpeechUtil.getInstance(getContext());
                        if (text2Voice != null) {
                            text2Voice.say(textToSay);
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Configure overflow button
     */
    private void configOverflow(final Holder holder, final int position) {
        // Shows the overflow button and wires it to showMenu only for the listed table numbers;
        // for any other tableIndex the button is left as the layout defines it.
        switch (tableIndex) {
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 35:
                holder.overflowButton.setVisibility(View.VISIBLE);
                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu(v, position);
                    }
                });
                break;
        }
    }

    /**
     * Views of one inflated row, looked up once and stored in the row's tag so that recycled rows
     * skip findViewById.
     */
    private static class Holder {
        private ImageView avatar;
        private TextView title;
        private TextView subtitle;
        private ImageButton favoriteButton;
        private ImageButton downloadButton;
        private ImageButton readMarkButton;
        private ImageButton overflowButton;
    }

    /**
     * Method to filter the data of listview
     *
     * @param charText
     */
    public void filter(String charText) {
        // The query and each title are lowercased with the default locale and matched as
        // substrings, so "Ab" keeps a record titled "Table"; an empty query restores all of
        // filterList. A null query throws before clear, so the list stays as it was, while a
        // record without a title throws mid-loop, leaving jsonObjects only partly rebuilt and
        // without a notifyDataSetChanged.
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            jsonObjects.clear();

            // Check if charText is empty
            if (charText.length() == 0) {
                jsonObjects.addAll(filterList);

            } else {
                for (JSONObject jsonObject : filterList) {
                    if (jsonObject.getString("title").toLowerCase(Locale.getDefault()).contains(charText)) {
                        jsonObjects.add(jsonObject);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show the action popup menu for an item
     */
    private void showMenu(View v, final int position) {

        // Builds a popup from R.menu.action anchored at the tapped view and passes the chosen item
        // id with the row position to itemClickCallback; returning true marks the click as handled
        // even when no callback is set.
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int actionId = item.getItemId();
                if (itemClickCallback != null) {
                    itemClickCallback.onCallback(actionId, position);
                }
                return true;
            }
        });
        popup.inflate(R.menu.action);
        popup.show();
    }


    /////////////////////////
    //          SETTERS
    /////////////////////////

    public void setTableIndex(int tableIndex) {
        // Takes effect on the next bind, and the layout choice applies only to rows inflated
        // afterwards.
        this.tableIndex = tableIndex;
    }


    public void setItemClickCallback(CallbackListener.ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }
}
