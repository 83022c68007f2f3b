/*
 * Wraps an SQLite database shipped in the app's assets and turns its rows into lists of JSONObject
 * for lesson, item and quiz screens. Integer codes pick both the table and the columns.
 * getLessonTable, getItemTable, getQuizTable and getQuizColumns map a code to a table or column
 * list, and getLessons, getItems and getQuestions switch on the same codes to decide which keys
 * each row gets. getQuestions draws random rows and calls getQAnswers once per row for wrong
 * answers from the same quiz table. The update and insert methods write favorite, opened and user
 * word rows back, and onUpgrade replays versioned SQL scripts from the assets as the schema
 * version rises.
 */
package com.norvotia.bbc.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.common.EntryItem;
import com.norvotia.bbc.common.Item;
import com.norvotia.bbc.common.SectionItem;
import com.norvotia.bbc.util.StorageUtil;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteAssetHelper, which copies the prebuilt database from the app's assets the first
 * time it is opened. DATABASE_NAME and DATABASE_VERSION come from KEYConstants. Most query and
 * write methods catch exceptions themselves and fall back to an empty list, null, an empty string,
 * false or -1, so callers see no exceptions from them.
 */
public class DatabaseIO extends SQLiteAssetHelper implements KEYConstants{
    private static final String TAG = DatabaseIO.class.getCanonicalName();

    /**
     * Kept for two uses: opening upgrade scripts through the asset manager, and reading the
     * HIDE_DEFINITION and QUIZ_NUMBER preferences through StorageUtil.
     */
    private final Context context;
    /**
     * The shared instance handed out by database(Context).
     */
    private static DatabaseIO databaseIO;
    public DatabaseIO(Context context){
        // The schema version is DATABASE_VERSION, 25, so raising it requires matching upgrade_<old>-<new>.sql
        // scripts in assets/databases for onUpgrade to apply.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. Later calls
     * ignore their context argument, so the context passed on the first call is the one used for
     * assets and preferences for as long as the static field holds it.
     */
    public static DatabaseIO database(Context context) {
        if (databaseIO == null) {
            databaseIO = new DatabaseIO(context);
        }
        return databaseIO;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
        try {
            // One script runs per version step. A missing script is only logged by
            // readAndExecuteSQLScript, so the next step still runs. A SQL error inside a script
            // ends the loop and is thrown on, so the helper rolls the upgrade back and keeps the
            // old version, and the next open tries the scripts again.
            while (version < newVersion){
                // Java evaluates the format arguments left to right, so the old value is formatted
                // before ++version raises it. Example: upgrading from 23 to 25 runs
                // upgrade_23-24.sql, then upgrade_24-25.sql, and the loop ends once version equals
                // newVersion.
                String fileName = String.format("upgrade_%d-%d.sql", version, ++version);
                readAndExecuteSQLScript(db, context, fileName);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Reads SQL statements from an asset script and executes them against the passed in SQLite database.
     * @param db SQLite database to execute SQL statements against
     * @param ctx Context to get access to the assets
     * @param fileName Name of the script inside the "databases" asset folder
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName) {
        // A null or empty name returns at once, without touching the assets.
        if (TextUtils.isEmpty(fileName)) return;

        AssetManager manager = ctx.getAssets();
        BufferedReader reader = null;

        try {
            // The asset path is relative to the assets root, so scripts must sit under
            // "databases/". Only IOException is caught in this method. An SQLException thrown by
            // execSQL is unchecked and passes straight up to onUpgrade.
            InputStream inputStream = manager.open("databases/"+fileName);
            // Uses the platform default charset, which is UTF-8 on Android, so scripts should be
            // saved as UTF-8.
            InputStreamReader isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);
        } finally {
            // reader stays null when open failed. Closing the BufferedReader also closes the
            // InputStreamReader and the asset stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }
    }

    /**
     * Executes the SQL statements read from the reader; a statement ends with a line ending in ';'
     *
     * @param db       The database on which to execute the statements
     * @param reader   A BufferedReader for reading statements out of a resource
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        // Collects lines until one ends with ';'. A ';' in the middle of a line does not split a
        // statement, and a line with whitespace after its ';' does not end one. Text after the
        // last terminating line is never executed. Example: "CREATE TABLE t(" followed by "a
        // INT);" runs as a single execSQL call.
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line).append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                // A fresh builder, so the next statement does not carry the text of the one just
                // run.
                statement = new StringBuilder();
            }
        }
    }


    /**
     * Returns the rows for one lesson list. The category code picks the table through
     * getLessonTable and decides which columns are read and which JSON keys they go to. In the
     * cases that test bookmark, a true value keeps only rows whose favorite is the text '1'. Cases
     * 18, 20, 32, 34, 23, 27 and 25 ignore bookmark. If an exception occurs, the rows added before
     * it stay in the returned list.
     */
    public ArrayList<JSONObject> getLessons(int category, boolean bookmark){
        ArrayList<JSONObject> objects = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            Cursor cursor;
            String column[];
            String field;
            switch (category){
                // Four codes share one simple shape: id and title, ordered by id, with no favorite
                // filter.
                case 18:
                case 20:
                case 32:
                case 34:
                    column = new String[]{"id", "title"};
                    queryBuilder.setTables(getLessonTable(category));
                    cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 23:
                    column = new String[]{"title", "name"};
                    queryBuilder.setTables(getLessonTable(category));
                    // Grouping by name returns one row per distinct name, in the order SQLite
                    // produces.
                    cursor = queryBuilder.query(db, column, null, null, "name", null, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 24:
                    column = new String[]{"id", "title", "desc", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("desc", cursor.getString(2))
                                    .put("favorite", cursor.getString(3));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 26:
                    column = new String[]{"id", "title", "desc", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    // When the HIDE_DEFINITION preference is true, the description text is stored
                    // under "meaning" instead of "desc". The text is the same either way, so code
                    // reading these objects has to look for whichever key was chosen.
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, cursor.getString(2))
                                    .put("favorite", cursor.getString(3));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 27:
                    column = new String[]{"title", "definition", "example"};
                    queryBuilder.setTables(getLessonTable(category));
                    // No ordering and no favorite filter here, and the objects carry no "id" key.
                    cursor = queryBuilder.query(db, column, null, null, null, null, null, null);

                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("title", cursor.getString(0))
                                    .put(field, cursor.getString(1)+"\n"+cursor.getString(2));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 28:
                case 29:
                    column = new String[]{"id", "title", "definition", "example", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, "Definition: "+cursor.getString(2)+"\nExample: "+cursor.getString(3))
                                    .put("favorite", cursor.getString(4));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 30:
                    column = new String[]{"id", "title", "definition", "sentence", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, "Definition: "+cursor.getString(2)+"\nExample: "+cursor.getString(3))
                                    .put("favorite", cursor.getString(4));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 31:
                    column = new String[]{"id", "title", "meaning", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, "Definition: "+cursor.getString(2))
                                    .put("favorite", cursor.getString(3));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 35:
                    // The word column is stored under the key "title", so list code can treat this
                    // table like the others.
                    column = new String[]{"id", "word", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("favorite", cursor.getString(2));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 25:
                    column = new String[]{"baseform", "pastsimple", "pastpart", "person3rd", "gerund", "definition"};
                    queryBuilder.setTables(getLessonTable(category));
                    cursor = queryBuilder.query(db, column, null, null, null, null, null, null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("title", cursor.getString(0))
                                    .put(field, "Past Simple: "+cursor.getString(1)+"\nPast Participle: "+cursor.getString(2)+"\n3rd Person Singular: "+cursor.getString(3)+"\nPresent Participle/Gerund: "+cursor.getString(4)+"\nDefinition: "+cursor.getString(5).replace("<br>","\n"));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 22:
                    column = new String[]{"id", "title", "desc", "example", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, cursor.getString(2).replace("**newline**", "\n")+"\nExample: "+cursor.getString(3).replace("**newline**o","").replace("**newline**", " "))
                                    .put("favorite", cursor.getString(4));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 33:
                    // Declared inside the switch block, so its scope reaches the later default
                    // branch, which assigns it without declaring it again.
                    String[] columnNames = new String[]{"id", "name", "content", "favorite"};
                    queryBuilder.setTables(getLessonTable(category));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, columnNames, null, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, columnNames, "favorite = '1'", null, null, null, "name", null);

                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("favorite", cursor.getString(3));

                            // The name column may hold HTML. FROM_HTML_MODE_COMPACT is used on API
                            // 24 and above, and the one-argument form is used below that. put
                            // stores the resulting Spanned object itself, not a String.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                object.put("title", Html.fromHtml(cursor.getString(1), Html.FROM_HTML_MODE_COMPACT));
                            else
                                object.put("title", Html.fromHtml(cursor.getString(1)));

                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                default:
                    // Any code without its own case reads the lessons table directly, newest first
                    // by the released text.
                    columnNames = new String[]{"id", "title", "audio", "favorite", "released", "opened"};
                    queryBuilder.setTables("lessons");
                    if (bookmark) cursor = queryBuilder.query(db, columnNames, "favorite='1'", null, null, null, "released DESC", null);
                    else {
                        // Category 0 lists every lesson. For any other value, Config.items at
                        // index category-1 must be an EntryItem whose getCategory value matches
                        // the stored category column. A different item type there makes the cast
                        // throw, and the catch returns the empty list.
                        if (category == 0) {
                            cursor = queryBuilder.query(db, columnNames, null, null, null, null, "released DESC", null);
                        } else {
                            EntryItem entry = (EntryItem) Config.items.get(category - 1);
                            cursor = queryBuilder.query(db, columnNames, "category=?", new String[]{String.valueOf(entry.getCategory())}, null, null, "released DESC", null);
                        }
                    }

                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("audio", cursor.getString(2))
                                    .put("favorite", cursor.getString(3))
                                    .put("desc", "Released: " + cursor.getString(4))
                                    .put("released", cursor.getString(4))
                                    .put("opened", cursor.getString(5));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
            }

            // Every branch assigns cursor, so a single close after the switch covers them all.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * Returns the entries under one parent. The table code picks the table through getItemTable.
     * key is the parent's identifier, and it is matched against a different column in different
     * cases: category, catID, name or TopicId.
     */
    public ArrayList<JSONObject> getItems(int table, String key, boolean bookmark) {
        ArrayList<JSONObject> objects = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            Cursor cursor;
            String[] column;
            switch(table){
                case 14:
                    column = new String[]{"id", "title", "audio", "image", "content", "desc", "video"};
                    queryBuilder.setTables(getItemTable(table));
                    // key is trimmed and bound as a query argument. A null key throws before the
                    // query runs, and the catch returns an empty list.
                    cursor = queryBuilder.query(db, column, "category=?", new String[]{key.trim()}, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject entry = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("audio", cursor.getString(2))
                                    .put("image", cursor.getString(3))
                                    .put("content", cursor.getString(4))
                                    .put("desc", cursor.getString(5))
                                    .put("video", cursor.getString(6));
                            objects.add(entry);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 15:
                    column = new String[]{"id", "content", "audio"};
                    queryBuilder.setTables(getItemTable(table));
                    // key is written straight into the where clause text, so it must be a bare
                    // value that SQLite can compare with catID.
                    cursor = queryBuilder.query(db, column, "catID=" + key, null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject entry = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("audio", cursor.getString(2));
                            objects.add(entry);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 20:
                case 18:
                    // Code 20 reads the word column and 18 reads the phrase column. Both tables
                    // share the id, audio and favorite columns.
                    column = new String[]{"id", table == 20 ? "word":"phrase", "audio", "favorite"};
                    queryBuilder.setTables(getItemTable(table));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, "catID=" + key, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "catID<>99 AND favorite = '1'", null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject entry = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("audio", decodeBase64(cursor.getString(2)))
                                    .put("favorite", cursor.getString(3));
                            objects.add(entry);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 17:
                case 19:
                    column = new String[]{"id", table == 17 ? "phrase":"word", "audio", "favorite"};
                    queryBuilder.setTables(getItemTable(table));
                    // Codes 17 and 19 are fixed to catID 99 and ignore key.
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, "catID=99", null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "catID=99 AND favorite = '1'", null, null, null, "id", null);
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject entry = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put("audio", decodeBase64(cursor.getString(2)))
                                    .put("favorite", cursor.getString(3));
                            objects.add(entry);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 23:
                    column = new String[]{"id", "title", "desc", "example", "favorite"};
                    queryBuilder.setTables(getItemTable(table));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, "name=?", new String[]{key}, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    String field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, cursor.getString(2)+"\nExample: "+cursor.getString(3).replace("^^^", " "))
                                    .put("favorite", cursor.getString(4));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                case 99:
                    column = new String[]{"id", "title", "definition", "favorite"};
                    queryBuilder.setTables(getItemTable(table));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, null, null, null, null, "id DESC", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id DESC", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put("title", cursor.getString(1))
                                    .put(field, "Definition: "+cursor.getString(2))
                                    .put("favorite", cursor.getString(3));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
                default:
                    // Any other code reads the table returned by getItemTable. The explanation
                    // goes under the desc or meaning key, the sentence under "title", and key is
                    // matched against TopicId.
                    column = new String[]{"id", "explaination", "sentence"};
                    queryBuilder.setTables(getItemTable(table));
                    if (!bookmark)
                        cursor = queryBuilder.query(db, column, "TopicId=" + key, null, null, null, "id", null);
                    else
                        cursor = queryBuilder.query(db, column, "favorite = '1'", null, null, null, "id", null);
                    field = StorageUtil.loadBool(context, "HIDE_DEFINITION", false) ? "meaning" : "desc";
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject object = new JSONObject()
                                    .put("id", cursor.getInt(0))
                                    .put(field, cursor.getString(1))
                                    .put("title", cursor.getString(2));
                            objects.add(object);
                        } while (cursor.moveToNext());
                    }
                    break;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }

    /**
     * Builds a quiz from random rows. Column 0 of each row becomes CORRECT, and column 1, with its
     * 1-based position in front, becomes QUESTION. getQuizColumns and getQuizTable must agree on
     * the table for this to work. Example: QUIZ_NUMBER 10 on a table of 6 rows gives 6 questions
     * numbered "1. " to "6. ".
     */
    public ArrayList<JSONObject> getQuestions(int category) {
        ArrayList<JSONObject> questions = new ArrayList<>();

        try {
            // A stored preference with a default of 10, pasted into the LIMIT clause.
            final int QUIZ_NUMBER = StorageUtil.loadInt(context,
                "QUIZ_NUMBER", 10);
            // ORDER BY RANDOM() shuffles the whole table on each call, so every quiz draws a
            // different set of rows, and LIMIT caps how many are kept.
            final String QUERY = "SELECT " + getQuizColumns(category) + " FROM " + getQuizTable(category)
                + " ORDER BY RANDOM() LIMIT " + QUIZ_NUMBER;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(QUERY, null);

            if (cursor.moveToFirst()) {
                switch (category){
                    case 27:
                        do{
                            JSONObject question =
                                    new JSONObject().put("NUMBER", cursor.getPosition())
                                            .put("QUESTION", (cursor.getPosition() + 1) + ". " +
                                            cursor.getString(1).replace("Definition:", " ").trim())
                                            .put("CORRECT", cursor.getString(0));
                            // Each question runs its own query for wrong answers, so a quiz of n
                            // questions makes n + 1 queries in total.
                            JSONArray answers = getQAnswers(category, cursor.getString(0));
                            question.put("ANSWERS", answers);
                            questions.add(question);
                        }while (cursor.moveToNext());
                        break;
                    case 22:
                        do{
                            JSONObject question =
                                    new JSONObject().put("NUMBER", cursor.getPosition())
                                            .put("QUESTION", (cursor.getPosition() + 1) + ". " +
                                            cursor.getString(1).replace("**newline**", " "))
                                            .put("CORRECT", cursor.getString(0));
                            JSONArray answers = getQAnswers(category, cursor.getString(0));
                            question.put("ANSWERS", answers);
                            questions.add(question);
                        }while (cursor.moveToNext());
                        break;
                    case 35:
                        do{
                            String text =cursor.getString(1);
                            // The clue is the first <p>...</p> block, and the opening tag is cut
                            // along with it; Html.fromHtml then drops the tag. Without both tags
                            // the whole meaning is the clue.
                            int start = text.indexOf("<p>"), end = text.indexOf("</p>");
                            String part = start >= 0 && end > start ? text.substring(start, end) : text;
                            JSONObject question =
                                    new JSONObject().put("NUMBER", cursor.getPosition())
                                            .put("QUESTION", (cursor.getPosition() + 1) + ". " + Html
                                                    .fromHtml(part.replace("Definition:","")).toString().trim())
                                            .put("CORRECT", cursor.getString(0));
                            JSONArray answers = getQAnswers(category, cursor.getString(0));
                            question.put("ANSWERS", answers);
                            questions.add(question);
                        }while (cursor.moveToNext());
                        break;
                    default:
                        do{
                            JSONObject question =
                                    new JSONObject().put("QUESTION", (cursor.getPosition() + 1) + ". " +
                                            cursor.getString(1).replaceAll("<br>",";"))
                                            .put("CORRECT", cursor.getString(0));
                            JSONArray answers = getQAnswers(category, cursor.getString(0));
                            question.put("ANSWERS", answers);
                            questions.add(question);
                        }while (cursor.moveToNext());
                        break;
                }

            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Returns the choices for one question. The correct value is bound as a query argument and
     * excluded from the random pick.
     */
    public JSONArray getQAnswers(int category, String correctRightAnswer) {
        JSONArray answers = new JSONArray();
        // This call sits outside the try. If opening the database fails, the exception goes to the
        // caller; in getQuestions it is caught there.
        SQLiteDatabase db = this.getReadableDatabase();
        // This picks up to 4 wrong answers at random from the same table, skipping the correct
        // value. With 4 or more other rows there are always 4 choices. With 2 other rows there are
        // only 2. With none, the correct answer is the only choice.
        String query = "SELECT title FROM " + getQuizTable(category) + " WHERE title <> ? ORDER BY RANDOM() LIMIT 4";
        // Most quiz tables use their title column as the answer. Codes 25 and 35 use baseform and
        // word instead, matching the first column getQuizColumns gives for them.
        switch (category){
            case 25:
                query = "SELECT baseform FROM " + getQuizTable(category) + " WHERE baseform <> ? ORDER BY RANDOM() LIMIT 4";
                break;
            case 35:
                query = "SELECT word FROM " + getQuizTable(category) + " WHERE word <> ? ORDER BY RANDOM() LIMIT 4";
                break;
        }
        try {
            Cursor cursor = db.rawQuery(query, new String[]{correctRightAnswer});
            if (cursor.moveToFirst()) {
                do {
                    answers.put(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            // the correct answer replaces one of the wrong answers at a random position
            answers.put(new Random().nextInt(Math.max(answers.length(), 1)), correctRightAnswer);
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return answers;
    }

    /**
     * Returns one SectionItem per distinct category in the pronun table. Grouping by category
     * removes duplicates, and the groups are ordered by id.
     */
    public ArrayList<Item> getPCategory(){
        ArrayList<Item> categories = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String[] column = new String[]{"category"};
            queryBuilder.setTables("pronun");
            Cursor cursor = queryBuilder.query(db, column, null, null, "category", null, "id", null);
            if (cursor.moveToFirst()) {
                do {
                    categories.add(new SectionItem(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Picks one random apps row whose favorite is '0', or returns null when no row qualifies or an
     * error occurs.
     */
    public JSONObject getApp() {
        JSONObject app = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM apps WHERE favorite ='0' ORDER BY RANDOM() LIMIT 1";
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, so the keys depend on the apps
                    // table's column order. Column 3 is skipped. LIMIT 1 means the loop runs at
                    // most once.
                    app = new JSONObject()
                            .put("id", c.getInt(0))
                            .put("title", c.getString(1))
                            .put("image", c.getString(2))
                            .put("audio", c.getString(4))
                            .put("desc", c.getString(5));
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Reads one row's body text from the lesson table for category: the meaning column for 35,
     * content for every other code. Returns "" when the id is not found or the query fails.
     */
    public String getContentWithId(int id, int category){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String[] column = new String[]{category != 35 ? "content" : "meaning"};
            queryBuilder.setTables(getLessonTable(category));
            Cursor cursor = queryBuilder.query(db, column, "id = " + id, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                String content =  cursor.getString(0);
                cursor.close();
                return content;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int updateFavorite(int id, boolean bookmark, int table){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // bookmark is the row's current state, and the opposite is written. Example: bookmark
            // true writes "0". The return value is the number of rows changed, 0 for an unknown
            // id, or -1 on error.
            values.put("favorite", !bookmark ? "1":"0");
            return db.update(getLessonTable(table), values, "id = " + id, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets opened directly to the given value instead of toggling it, and only in the lessons
     * table.
     */
    public int updateReadMark(int id, boolean opened){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("opened", opened ? "1":"0");
            return db.update("lessons", values, "id = " + id, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    public int updateFavoriteItem(int id, boolean bookmark, int table){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The same toggle as updateFavorite, but the table comes from getItemTable, so the
            // codes follow getItems rather than getLessons.
            values.put("favorite", !bookmark ? "1":"0");
            return db.update(getItemTable(table), values, "id = " + id, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    //Decodes the Base64-encoded audio field
    private String decodeBase64(String encStr){
        try {
            byte[] enc = encStr.getBytes("UTF-8");
            byte[] decs =  Base64.decode(enc, Base64.DEFAULT);
            return new String(decs, "UTF-8");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Shared by getItems and updateFavoriteItem, so a code must map to the same table in both. Any
     * code not listed falls back to TopicPhrases.
     */
    public String getItemTable(int table){
        switch(table){
            case 17:
            case 18:
                return "MostPhrases";
            case 19:
            case 20:
                return "MostWords";
            case 23:
                return "TopicIdioms";
            case 14:
                return "pronun";
            case 99:
                return "ownword";
            case 15:
                return "pronun_detail";
            default:
                return "TopicPhrases";
        }
    }

    /**
     * Shared by getLessons, getContentWithId and updateFavorite. Any code not listed, including 0,
     * falls back to lessons. Code 99 maps to apps here, while getItemTable maps 99 to ownword.
     */
    public String getLessonTable(int table){
        switch (table){
            case 22:
                return "Idioms";
            case 23:
                return "TopicIdioms";
            case 26:
                return "Proverbs";
            case 24:
                return "Topics";
            case 25:
                return "IVerbsFull";
            case 27:
                return "Slangs";
            case 18:
            case 20:
                return "MostCategories";
            case 33:
                return "grammars";
            case 32:
                return "Tenses";
            case 28:
                return "PhrasalVerb";
            case 29:
                return "Sat";
            case 30:
                return "gre";
            case 31:
                return "gmat";
            case 35:
                return "vocabs";
            case 99:
                return "apps";
            case 34:
                return "gramuse";
            default:
                return "lessons";
        }
    }

    /**
     * The first column is read as the correct answer and the second as the question text, so their
     * order matters to getQuestions. Any code not listed uses word,meaning.
     */
    public String getQuizColumns(int category){
        switch (category) {
            case 25:
                return "baseform,definition";
            case 26:
            case 22:
                return "title,desc";
            case 27:
            case 29:
            case 28:
            case 30:
                return "title,definition";
            case 31:
                return "title,meaning";
            case 35:
                return "word,meaning";
            case 23:
                return "title,desc";
            case 99:
                return "title,definition";
            default:
                return "word,meaning";
        }
    }

    /**
     * Any code not listed falls back to vocabs, the same table code 35 uses.
     */
    public String getQuizTable(int table){
        switch (table){
            case 22:
                return "Idioms";
            case 23:
                return "TopicIdioms";
            case 26:
                return "Proverbs";
            case 24:
                return "Topics";
            case 25:
                return "IVerbsFull";
            case 27:
                return "Slangs";
            case 28:
                return "PhrasalVerb";
            case 29:
                return "Sat";
            case 30:
                return "gre";
            case 31:
                return "gmat";
            case 35:
                return "vocabs";
            case 99:
                return "ownword";
            default:
                return "vocabs";
        }
    }

    /**
     * Writes title and definition to ownword. An insert returns the new row id, or -1 on failure.
     * An update returns the number of rows changed, usually 1, so the same return value means
     * different things depending on update. An exception leaves -1.
     */
    public long insertOrUpdateWord(int id, String name, String desc, boolean update){
        long inserted_id = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", name);
            values.put("definition", desc);
            if(!update)
                inserted_id = db.insert("ownword", null, values);
            else
                inserted_id = db.update("ownword", values, "id = " + id, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return inserted_id;
    }

    public boolean insertLesson(String title, String desc, String category, String audio, String date){
        boolean inserted = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("content", desc);
            values.put("category", category);
            values.put("audio", audio);
            values.put("released", date);

            // insert returns -1 on failure, so only a positive row id counts as success. Columns
            // not set here, such as opened and favorite, get whatever defaults the table defines.
            long id = db.insert("lessons", null, values);
            if(id>0) inserted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inserted;
    }

    public boolean deleteOwnWord(int id){
        boolean deleted = false;
        try {
            // Returns true only when at least one row was removed. An unknown id or an exception
            // returns false.
            int num_rows = getWritableDatabase().delete("ownword", "id=" + id, null);
            if(num_rows > 0) deleted = true;
        }catch (Exception e){
            return deleted;
        }
        return deleted;
    }

}
