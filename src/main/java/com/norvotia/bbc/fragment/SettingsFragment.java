/*
 * Builds the settings screen from an XML resource and binds each preference to a value in
 * StorageUtil, which the rest of the app reads. onCreatePreferences loads the XML first, so by
 * onCreateView each findPreference call can locate its item. Each item is shown with its stored
 * value and gets a listener that writes changes back under the same key and returns true so the
 * change is accepted. Some changes act at once: the notification switch updates a running
 * PlayerService, the night-mode switches recreate the activity, and clear-cache and reset-data ask
 * for confirmation before deleting.
 */
package com.norvotia.bbc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotia.bbc.R;
import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.StoreUtil;
import com.norvotia.bbc.util.UIUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Called from the fragment's onCreate, which comes before onCreateView, so every lookup below
     * finds a loaded preference.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * All wiring happens before super.onCreateView builds the list, and the view it returns is
     * passed on unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hide - show notification
        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference("NOTIFICATION_KEY");
        // Each lookup is null-checked, so a key absent from the XML is skipped rather than causing
        // a crash.
        if (pref != null) {
            // The switch state is taken from StorageUtil with default true, so the screen shows
            // the value the app reads rather than only what the preference library saved.
            pref.setChecked(StorageUtil.loadBool(getContext(), "NOTIFICATION_KEY", true));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A switch delivers a Boolean here, so the cast unboxes it.
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "NOTIFICATION_KEY", value);
                    // With no service instance, only the stored flag changes.
                    PlayerService instance = PlayerService.getInstance();
                    if (instance != null) {
                        // Turning it off removes the notification at once. Turning it on rebuilds
                        // the notification only while playing, so nothing appears while the player
                        // is not playing.
                        if (!value) {
                            instance.destroyNotification();
                        } else if (instance.isPlaying()) {
                            instance.createNotificationPlayer();
                        }
                    }
                    return true;
                }
            });
        }

        // The same local is reused for each switch. This block and the ones after it follow the
        // load, listen and store pattern with no extra side effects.
        pref = (SwitchPreferenceCompat) findPreference("SCREEN_ON");
        if (pref != null) {
            pref.setChecked(StorageUtil.loadBool(getContext(), "SCREEN_ON", true));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "SCREEN_ON", value);
                    return true;
                }
            });
        }

        Preference preference;
        // download path
        preference = findPreference("CACHE_PATH");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The chooser opens at the current download directory and offers "files" as
                    // the name for a new folder, which the user may edit. Read-only directories
                    // may be picked too.
                    Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);
                    final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                            .newDirectoryName("files")
                            .allowReadOnlyDirectory(true)
                            .allowNewDirectoryNameModification(true)
                            .initialDirectory(FileUtils.dirPath(getActivity()))
                            .build();

                    chooserIntent.putExtra("config", config);

                    // The activity starts the chooser, so the result arrives with REQUEST_DIRECTORY
                    // in the activity's onActivityResult, not in this fragment's.
                    getActivity().startActivityForResult(chooserIntent, Config.REQUEST_DIRECTORY);
                    return true;
                }
            });
        }

        // cache file
        pref = (SwitchPreferenceCompat) findPreference("CACHE_KEY");
        if (pref != null) {
            // Defaults to true when the key was never stored.
            pref.setChecked(StorageUtil.loadBool(getContext(), "CACHE_KEY", true));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "CACHE_KEY", value);
                    return true;
                }
            });
        }

        // use wifi only
        pref = (SwitchPreferenceCompat) findPreference("WIFI_ONLY");
        if (pref != null) {
            // The default is false here and in DownloadTask, so downloads may use mobile data
            // until the user turns this on.
            pref.setChecked(StorageUtil.loadBool(getContext(), "WIFI_ONLY", false));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "WIFI_ONLY", value);
                    return true;
                }
            });
        }

        // play repeat
        pref = (SwitchPreferenceCompat) findPreference("REPEAT");
        if (pref != null) {
            // REPEAT and AUTO_START default to true and AUTO_STOP to false, and their listeners
            // only store the flag.
            pref.setChecked(StorageUtil.loadBool(getContext(), "REPEAT", true));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "REPEAT", value);
                    return true;
                }
            });
        }

        // auto play when open track
        pref = (SwitchPreferenceCompat) findPreference("AUTO_START");
        if (pref != null) {
            pref.setChecked(StorageUtil.loadBool(getContext(), "AUTO_START", true));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "AUTO_START", value);
                    return true;
                }
            });
        }

        // auto stop when quit track
        pref = (SwitchPreferenceCompat) findPreference("AUTO_STOP");
        if (pref != null) {
            pref.setChecked(StorageUtil.loadBool(getContext(), "AUTO_STOP", false));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "AUTO_STOP", value);
                    return true;
                }
            });
        }

        final ListPreference speedListPreference = (ListPreference) findPreference("SPEED");
        if (speedListPreference != null) {
            // Below API 23 the speed list is hidden but still wired, so a stored value stays as it
            // was.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                speedListPreference.setVisible(false);
            }
            // The summary shows the stored value followed by an x, so the default "1.0" reads
            // "Default: 1.0x".
            speedListPreference.setSummary("Default: " + StorageUtil.loadString(getContext(), "SPEED", "1.0") + "x");
            speedListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    String speed = StorageUtil.loadString(getContext(), "SPEED", "1.0");
                    // The value is written and the summary updated only when it differs from the
                    // stored one. Picking the same entry still returns true.
                    if (!speed.equals(o.toString())) {
                        StorageUtil.storeString(getContext(), "SPEED", o.toString());
                        speedListPreference.setSummary("Default: " + o.toString() + "x");
                    }
                    return true;
                }
            });
        }

        pref = (SwitchPreferenceCompat) findPreference("NIGHT_MODE_AUTO");
        if (pref != null) {
            // The value is read from StorageUtil but written through UIUtil.setNightModeAuto, so
            // that helper must store it under "NIGHT_MODE_AUTO" for this switch to reopen in the
            // same state.
            pref.setChecked(StorageUtil.loadBool(getContext(), "NIGHT_MODE_AUTO", false));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    UIUtil.setNightModeAuto(getContext(), value);
                    // Recreating the activity applies the new mode at once. getActivity is null
                    // when the fragment is detached, so that case is skipped.
                    if (getActivity() != null) getActivity().recreate();
                    return true;
                }
            });
        }

        pref = (SwitchPreferenceCompat) findPreference("NIGHT_MODE");
        if (pref != null) {
            pref.setChecked(StorageUtil.loadBool(getContext(), "NIGHT_MODE", false));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    // Only this switch wraps its night-mode call in try. An exception is logged,
                    // and the change is still accepted by returning true.
                    try {
                        UIUtil.setNightMode(getContext(), value);
                        if (getActivity() != null) getActivity().recreate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        final ListPreference textSizePreference = (ListPreference) findPreference("WEB_TEXT_SIZE");
        if (textSizePreference != null) {
            // Text size is kept as the entry value string, default "NORMAL", and shown as is in
            // the summary.
            textSizePreference.setSummary("Default: " + StorageUtil.loadString(getContext(), "WEB_TEXT_SIZE", "NORMAL"));
            textSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    String textSize = StorageUtil.loadString(getContext(), "WEB_TEXT_SIZE", "NORMAL");
                    if (!textSize.equals(o.toString())) {
                        StorageUtil.storeString(getContext(), "WEB_TEXT_SIZE", o.toString());
                        textSizePreference.setSummary("Default: " + o.toString());
                    }
                    return true;
                }
            });
        }

        // sort type
        final ListPreference sortPreference = (ListPreference) findPreference("SORT_TYPE");
        if (sortPreference != null) {
            // The stored SORT_TYPE is used as an index into sort_entries, so it must stay within
            // that array. With the default 0, the summary shows the first entry.
            final String[] sorts = getContext().getResources().getStringArray(R.array.sort_entries);
            sortPreference.setSummary("Default: " + sorts[StorageUtil.loadInt(getContext(), "SORT_TYPE", 0)]);
            sortPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    int type = StorageUtil.loadInt(getContext(), "SORT_TYPE", 0), newType;
                    // The chosen entry value is parsed as an integer, so "2" becomes 2 and the
                    // summary shows sorts[2]. The XML entry values must therefore be index strings
                    // for this array.
                    newType = Integer.valueOf(o.toString());
                    if (type != newType) {
                        StorageUtil.storeInt(getContext(), "SORT_TYPE", newType);
                        sortPreference.setSummary("Default: " + sorts[newType]);
                    }
                    return true;
                }
            });
        }

        // quiz number
        final ListPreference quizNumberPreference = (ListPreference) findPreference("QUIZ_NUMBER");
        if (quizNumberPreference != null) {
            // The quiz count is stored as an int with default 10, while the list hands over a
            // string.
            quizNumberPreference.setSummary("Default: " + StorageUtil.loadInt(getContext(), "QUIZ_NUMBER", 10));
            quizNumberPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int quiz = StorageUtil.loadInt(getContext(), "QUIZ_NUMBER", 10);
                    // newValue is cast to String and parsed, so the entry values must be plain
                    // integers or this throws NumberFormatException.
                    int number = Integer.valueOf((String) newValue);
                    if (quiz != number) {
                        StorageUtil.storeInt(getContext(), "QUIZ_NUMBER", number);
                        quizNumberPreference.setSummary("Default: " + number);
                    }
                    return true;
                }
            });
        }

        // This preference is used without a null check, so the XML must define CLEAR_CACHE.
        Preference clearCachePref = findPreference("CLEAR_CACHE");
        clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The builder runs inside try, so a failure while creating or showing the
                    // dialog is logged and the click still counts as handled.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.pref_clearCache_title))
                            .setMessage(getString(R.string.pref_clearCache_confirm))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cache is deleted only on OK. Cancel just closes the
                                    // dialog.
                                    FileUtils.deleteCache(getContext());
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Like CLEAR_CACHE, RESET_DATA must exist in the XML, since it is not null-checked.
        Preference resetData = findPreference("RESET_DATA");
        resetData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.pref_resetDatabase_title))
                            .setMessage(getString(R.string.pref_resetDatabase_confirm))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The database is deleted before the sync date is cleared, and
                                    // both happen only after OK.
                                    FileUtils.deleteDatabase(getContext());
                                    // reset the last sync date of synced database to sync again
                                    StorageUtil.clearKey(getContext(), "DATE_SYNC");
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // hide definition
        pref = (SwitchPreferenceCompat) findPreference("HIDE_DEFINITION");
        if (pref != null) {
            // Defaults to false when the key was never stored.
            pref.setChecked(StorageUtil.loadBool(getContext(), "HIDE_DEFINITION", false));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    StorageUtil.storeBool(getContext(), "HIDE_DEFINITION", value);
                    return true;
                }
            });
        }

        Preference translatePref = findPreference("GOOGLE_TRANSLATE");
        if (translatePref != null) {
            // A click hands a fixed video URL to StoreUtil.youTube and changes no stored value.
            translatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    StoreUtil.youTube(getActivity(), "https://youtu.be/jvcELja8wIk");
                    return true;
                }
            });
        }

        // If the package lookup throws, versionName stays empty and the title shows only the
        // "Version: " prefix.
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // app version, opens the store page to rate the app
        preference = findPreference("VERSION");
        if (preference != null) {
            preference.setTitle("Version: " + versionName);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    StoreUtil.rateApp(getActivity());
                    return true;
                }
            });
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            // The root view gets the background colour from resources once it exists, before the
            // superclass handles it.
            view.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
