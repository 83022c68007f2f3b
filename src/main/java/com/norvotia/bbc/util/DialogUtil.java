/*
 * Builds the app's AlertDialogs: single-choice pickers for speed, text size, sort order and quiz
 * settings, plus result, promotion, text and confirmation dialogs. Each picker reads the current
 * value from StorageUtil to preselect an item, and its labels and values come from two resource
 * arrays matched by position, so both arrays need the same length and order. Most pickers only
 * pass the chosen value string to a DialogListener and leave storing it to the caller;
 * quizNumDialog and quizDialog write to StorageUtil themselves. Every method returns a dialog that
 * is not yet shown, and adsDialog may return null.
 */
package com.norvotia.bbc.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.listener.CallbackListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtil {

    public static Dialog speedDialog(final Context context, final CallbackListener.DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] entry = context.getResources().getStringArray(R.array.speed_entries);
        String speed = StorageUtil.loadString(context, "SPEED", "1.0");
        // The stored SPEED value gets an x appended and is looked up among the labels, so a stored
        // 1.0 preselects the label 1.0x; a value with no matching label gives index -1, and no
        // item is checked.
        int checkedItem = Arrays.asList(entry).indexOf(speed + "x");
        builder.setTitle("Select Audio Speed")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] entryV = context.getResources().getStringArray(R.array.speed_entryValues);
                        if (dialogListener != null) {
                            // The listener receives the value from the parallel speed_entryValues
                            // array, not the label shown; the dialog itself stores nothing.
                            dialogListener.onCallback(entryV[which]);
                        }
                        // Dismissing here makes one tap both choose and close.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() rather than dismiss() also fires any cancel listener the caller
                        // sets, and nothing is reported to the dialog listener.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    public static Dialog speedDialogPron(final Context context, final CallbackListener.DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] entry = context.getResources().getStringArray(R.array.speed_entries);
        // Unlike speedDialog, this one always preselects 1.0x and ignores the stored speed;
        // picking still only calls the listener.
        int checkedItem = Arrays.asList(entry).indexOf("1.0x");
        builder.setTitle("Select Audio Speed")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] entryV = context.getResources().getStringArray(R.array.speed_entryValues);
                        if (dialogListener != null) {
                            dialogListener.onCallback(entryV[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    public static Dialog textSizeDialog(final Context context, final CallbackListener.DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] entry = context.getResources().getStringArray(R.array.web_textSize_entries);
        final String[] entryV = context.getResources().getStringArray(R.array.web_textSize_entryValues);
        String type = StorageUtil.loadString(context, "WEB_TEXT_SIZE", "NORMAL");
        // Here the stored WEB_TEXT_SIZE, NORMAL by default, is matched against the value array
        // rather than the labels.
        int checkedItem = Arrays.asList(entryV).indexOf(type);
        builder.setTitle("Select Text Size")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onCallback(entryV[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    public static Dialog sortDialog(final Context context, final CallbackListener.DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] entry = context.getResources().getStringArray(R.array.sort_entries);
        final String[] entryV = context.getResources().getStringArray(R.array.sort_entryValues);
        int sort = StorageUtil.loadInt(context, "SORT_TYPE", 0);
        // The stored int is turned into text to find it among the values, so the default 0 matches
        // a value entry of 0.
        int checkedItem = Arrays.asList(entryV).indexOf(String.valueOf(sort));
        builder.setTitle("Select Sort Type")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onCallback(entryV[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    public static Dialog quizNumDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] entry = context.getResources().getStringArray(R.array.quiz_entries);
        int quiz = StorageUtil.loadInt(context, "QUIZ_NUMBER", 10);
        // The label is rebuilt from the stored count, so the default 10 matches the label 10
        // Questions; no listener is involved.
        int checkedItem = Arrays.asList(entry).indexOf(quiz + " Questions");
        builder.setTitle("Select Number Questions")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] entryV = context.getResources().getStringArray(R.array.quiz_entryValues);
                        // Integer.valueOf throws NumberFormatException if a value entry is not a
                        // whole number.
                        StorageUtil.storeInt(context, "QUIZ_NUMBER", Integer.valueOf(entryV[which]));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    public static Dialog quizDialog(final Context context, final CallbackListener.DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] entry = context.getResources().getStringArray(R.array.quiz_table);
        final String[] entryV = context.getResources().getStringArray(R.array.quiz_table_value);
        int quiz = StorageUtil.loadInt(context, "QUIZ_TABLE", 99);
        // The default 99 is preselected only if the value array contains it; otherwise no item is
        // checked.
        int checkedItem = Arrays.asList(entryV).indexOf(String.valueOf(quiz));
        builder.setTitle("Select Quiz")
                .setSingleChoiceItems(entry, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item stores QUIZ_TABLE at once and keeps the dialog open; the
                        // Quiz button then calls the listener with null, so the chosen table
                        // reaches the caller only through storage.
                        StorageUtil.storeInt(context, "QUIZ_TABLE", Integer.valueOf(entryV[which]));
                    }
                }).setPositiveButton("Quiz", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialogListener != null) {
                    dialogListener.onCallback(null);
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // The table picked by tapping is already stored, so Cancel closes the dialog without
            // undoing it; AlertDialog buttons dismiss the dialog on their own.
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    public static AlertDialog resultDialog(final Context context, String title, String message, final CallbackListener.DialogListener callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title);
        // Again and Compare share one listener, told apart by the button constant passed as text:
        // BUTTON_POSITIVE gives -1 and BUTTON_NEUTRAL gives -3.
        builder.setPositiveButton(R.string.again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener is skipped when null, but AlertDialog still closes the dialog after
                // the tap.
                if (callback != null) {
                    callback.onCallback(String.valueOf(which));
                }
            }
        });
        builder.setNeutralButton(R.string.compare, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCallback(String.valueOf(which));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public static AlertDialog adsDialog(final Context context, final CallbackListener.DialogListener dialogListener) {
        // Returns null when the boolean under this key is true, when the database has no entry, or
        // when building fails, for example a missing title, desc or image field raising
        // JSONException; callers must check for null.
        boolean ads = StorageUtil.loadBool(context, "com.norvotia.bbc", false);
        if (!ads) {
            try {
                final JSONObject jsonObject = DatabaseIO.database(context).getApp();
                if (jsonObject != null) {
                    return new AlertDialog.Builder(context)
                            .setTitle(jsonObject.getString("title"))
                            .setMessage(jsonObject.getString("desc"))
                            .setIcon(UIUtil.getDrawable(context, jsonObject.getString("image")))
                            .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Install hands the entry's audio field to
                                        // StoreUtil.viewApp and then records the entry through
                                        // updateFavorite with the same arguments as No thanks.
                                        StoreUtil.viewApp(context, jsonObject.getString("audio"));
                                        DatabaseIO.database(context).updateFavorite(jsonObject.getInt("id"), false, 99);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (dialogListener != null) {
                                        // Both buttons call the listener with null once the entry
                                        // is handled, even if reading a JSON field failed.
                                        dialogListener.onCallback(null);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        DatabaseIO.database(context).updateFavorite(jsonObject.getInt("id"), false, 99);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (dialogListener != null) {
                                        dialogListener.onCallback(null);
                                    }
                                }
                            })
                            .create();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The message is parsed as HTML for display; Copy puts its plain text, with tags removed, on
     * the clipboard and, like every AlertDialog button, also closes the dialog.
     */
    public static AlertDialog meaningDialog(final Context context, final String message) {
        return new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MUtil.setClipboard(context, Html.fromHtml(message).toString());
                    }
                }).create();
    }

    /**
     * Plain-text variant with a title and only an OK button; the message is not parsed as HTML.
     */
    public static AlertDialog meaningDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * The title argument is shown as the message under a fixed Confirm delete heading; Delete
     * calls the listener with null, Cancel calls nothing.
     */
    public static AlertDialog deleteDialog(Context context, String title, final CallbackListener.DialogListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle("Confirm delete")
                .setMessage(title)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCallback(null);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * Same shape as deleteDialog, with a fixed Confirm to change heading and the R.string.sure
     * button calling the listener.
     */
    public static AlertDialog moveDialog(Context context, String title, final CallbackListener.DialogListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle("Confirm to change")
                .setMessage(title)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCallback(null);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
    }
}
