/*
 * Names the database file and version, and gives table and column names as string constants for
 * the database code. Interface fields are implicitly public, static and final. A class such as
 * SyncHelper implements the interface so it can use them without qualification, and it passes
 * KEY_TITLE, KEY_CONTENT, KEY_CATEGORY, KEY_AUDIO and KEY_RELEASED as field names of remote query
 * objects.
 */
package com.norvotia.bbc.database;

public interface KEYConstants {
    // database
    String DATABASE_NAME = "app.db";
    int DATABASE_VERSION = 25;

    /**
     * Table name values are used exactly as written, mixed case included, so each must match the
     * stored table's name.
     */
    String KEY_TABLE_INDEX = "TABLE_INDEX";
    String KEY_TABLE_LESSONS = "lessons";
    String KEY_TABLE_VOCABs = "vocabs";
    String KEY_TABLE_GRAMMARs = "grammars";
    String KEY_TABLE_APPS = "apps";
    String KEY_TABLE_OWNWORD = "ownword";
    String KEY_TABLE_IVERB = "IVerbsFull";
    String KEY_TABLE_TENSES = "Tenses";
    String KEY_TABLE_PHARSALVERB = "PhrasalVerb";
    String KEY_TABLE_SAT = "Sat";
    String KEY_TABLE_GRE = "gre";
    String KEY_TABLE_GMAT = "gmat";
    String KEY_TABLE_MOST_CATEGORIES = "MostCategories";
    String KEY_TABLE_MOST_PHRASES = "MostPhrases";
    String KEY_TABLE_MOST_WORDS = "MostWords";
    String KEY_TABLE_TOPIC_PHRASES = "TopicPhrases";
    String KEY_TABLE_SLANG = "Slangs";
    String KEY_TABLE_PROVERB = "Proverbs";
    String KEY_TABLE_TOPIC = "Topics";
    String KEY_TABLE_IDIOMS = "Idioms";
    String KEY_TABLE_TOPIC_IDIOMS = "TopicIdioms";
    String KEY_TABLE_GRAMUSE = "gramuse";
    String KEY_TABLE_PRONUN = "pronun";
    String KEY_TABLE_PRONUN_DETAIL = "pronun_detail";

    // table field
    String KEY_ID = "id";
    String KEY_CATEGORY = "category";
    String KEY_CONTENT = "content";
    String KEY_NAME = "name";
    String KEY_IMAGE = "image";
    String KEY_MEANING = "meaning";
    String KEY_PHRASE = "phrase";
    String KEY_CATID = "catID";
    String KEY_WORD = "word";
    String KEY_DEFINITION = "definition";
    String KEY_PASTSIMPLE = "pastsimple";
    String KEY_PASTPART = "pastpart";
    String KEY_SENTENCE = "sentence";
    String KEY_TOPIC_ID = "TopicId";
    /**
     * The value's spelling differs from the constant's name. Stored columns and queries go by the
     * value.
     */
    String KEY_EXPLANINATION = "explaination";
    String KEY_EXAMPLE = "example";
    String KEY_GERUND = "gerund";
    String KEY_PERSON3D = "person3rd";
    String KEY_DESC = "desc";
    String KEY_AUDIO = "audio";
    String KEY_VIDEO = "video";
    String KEY_TITLE = "title";
    String KEY_RELEASED = "released";
    String KEY_BASEFORM = "baseform";
    String KEY_FAVORITE = "favorite";
    String KEY_OPENED = "opened";
    String KEY_CHECKED = "checked";
    String KEY_EXTRAS = "EXTRAS";
    String KEY_QUESTION = "QUESTION";
    String KEY_CORRECT = "CORRECT";
    String KEY_ANSWERS = "ANSWERS";
    String KEY_QNUMBER = "NUMBER";
}
