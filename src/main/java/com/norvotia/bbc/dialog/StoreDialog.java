/*
 * Shows a dialog where the user types a word's title and definition, either to add a new entry or
 * to edit an existing one, and stores it through DatabaseIO. newInstance packs the id, the two
 * texts and the update flag into the fragment arguments, and onCreateView reads them back to pick
 * the header and prefill the fields. Saving requires both fields to be non-empty. A write that
 * does not return -1 dismisses the dialog, and the optional listener is called after every write
 * attempt, successful or not.
 */
package com.norvotia.bbc.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.MUtil;

public class StoreDialog extends DialogFragment implements KEYConstants {

    /**
     * Optional; while null, nobody is told after a save. It is a plain field, not an argument, so
     * it must be set again if the framework recreates the fragment.
     */
    private CallbackListener.DialogListener dialogListener;

    /**
     * The update flag is stored under the key "favorite", and onCreateView reads it back from that
     * same key, so the two must stay in step. Arguments survive the fragment being recreated,
     * unlike constructor fields.
     */
    public static StoreDialog newInstance(int id, String title, String definition, boolean update) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("definition", definition);
        args.putBoolean("favorite", update);
        StoreDialog storeDialog = new StoreDialog();
        storeDialog.setArguments(args);
        return storeDialog;
    }

    public void setDialogListener(CallbackListener.DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window title is removed before the view is returned, because requestFeature has to
        // be called before the dialog's content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final boolean update = getArguments().getBoolean("favorite");

        View view = inflater.inflate(R.layout.dialog_store_word, container, false);

        TextView tvHeader = view.findViewById(R.id.tv_title);
        tvHeader.setText(getString(update ? R.string.edit_dialog_store : R.string.save_dialog_store));

        final EditText edtTitle = view.findViewById(R.id.title);
        final EditText edtDefinition = view.findViewById(R.id.definition);

        String title = getArguments().getString("title");
        // TextUtils.isEmpty is true for null as well as "", so a missing argument leaves the field
        // blank instead of failing.
        if (!TextUtils.isEmpty(title)) edtTitle.setText(title);
        String definition = getArguments().getString("definition");
        if (!TextUtils.isEmpty(definition)) edtDefinition.setText(definition);

        Button btnSave = view.findViewById(R.id.btnLogin);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = edtTitle.getText().toString();
                // The title is checked before the definition, so with both empty only the title
                // message is shown.
                if (!TextUtils.isEmpty(title)) {
                    String definition = edtDefinition.getText().toString();
                    if (!TextUtils.isEmpty(definition)) {
                        // The id comes from the arguments in both modes and is passed to
                        // insertOrUpdateWord together with the update flag.
                        int words_id = getArguments().getInt("id");
                        DatabaseIO db = DatabaseIO.database(getContext());
                        long id = db.insertOrUpdateWord(words_id, title, definition, update);
                        // -1 is the failure value here. On failure the dialog stays open with the
                        // typed text so the user can try again.
                        if (id != -1) {
                            MUtil.toastMessage(getContext(), (update ? "Updated" : "Added"));
                            dismiss();
                        } else {
                            MUtil.toastMessage(getContext(), "Error. Please try again.");
                        }
                        // Runs after a failed write as well, always with an empty string, but not
                        // when validation stops the save.
                        if (dialogListener != null)
                            dialogListener.onCallback("");
                    } else {
                        MUtil.toastMessage(getContext(), "Please insert definition");
                    }
                } else {
                    MUtil.toastMessage(getContext(), "Please insert title");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
