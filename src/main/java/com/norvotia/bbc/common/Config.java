/*
 * Holds app-wide constants and three static lists of Item objects, which a static initializer
 * builds once when the class is first loaded. Each list mixes SectionItem headings with EntryItem
 * rows in the order they are added. In the first list, the lesson-series entries carry a third
 * string such as "6MinuteEnglish", and SyncHelper uses the same text as a category key. Every
 * field is public and static, so any code that reads or changes these lists or the non-final ad ID
 * strings works on one shared copy.
 */
package com.norvotia.bbc.common;

import java.util.ArrayList;

public class Config {
    /**
     * Same text as this class's package name. As a static final String literal it is a
     * compile-time constant, so classes that use it copy its value in when they are compiled.
     */
    public static final String ITEM_SKU = "com.norvotia.bbc";
    /**
     * Four distinct request numbers (101, 102, 105, 106). Code that receives one back can tell
     * which request it came from only while the numbers stay unique.
     */
    public static final int REQUEST_NIGHT_MODE = 101;
    public static final int REQUEST_DIRECTORY = 102;
    public static final int MAIN_REQUEST_DETAIL = 106;
    public static final int TAB_REQUEST_DETAIL = 105;
    public static final int MIN_SCREEN_WIDTH = 720;
    /**
     * The five ad ID strings are static but not final, so code can replace them at run time, and
     * every later reader then gets the new value.
     */
    public static String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String ADMOB_INTER_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ADMOB_BANNER_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String FACEBOOK_BANNER_ADS_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static String FACEBOOK_INTER_ADS_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Filled by the static block below with 21 elements. An ArrayList is not synchronized, so
     * adding or removing rows from more than one thread at once needs outside locking.
     */
    public static ArrayList<Item> items = new ArrayList<>();
    /**
     * Holds 23 elements under three headings: common words and phrases, more reference lists, and
     * about rows.
     */
    public static ArrayList<Item> mores = new ArrayList<>();
    /**
     * Holds 17 elements under three headings. Two of its entries pass an empty description string.
     */
    public static ArrayList<Item> drawers = new ArrayList<>();

    static {
        // Three-argument entries add a key string. For six of these keys SyncHelper holds a
        // display name equal to the title given here. Its map lookup is exact and case-sensitive,
        // so keys such as "Lingohack" and "wordsinthenews" must keep their case.
        items.add(new EntryItem("6 Minute English", "Our long-running series of topical discussion and new vocabulary, brought to you by your favourite BBC Learning English presenters.", "6MinuteEnglish"));
        items.add(new EntryItem("6 Minute Vocabulary (Lower-Intermediate)", "Learning about vocabularies for lower-intermediate learners.", "6MinuteVocabulary1"));
        items.add(new EntryItem("6 Minute Grammar (Lower-Intermediate)", "Learning about grammar for lower-intermediate learners. The Grammar Gameshow, The Experiment", "6MinuteGrammar1"));
        items.add(new EntryItem("6 Minute Vocabulary (Intermediate)", "Learning about vocabularies for intermediate learners.", "6MinuteVocabulary2"));
        items.add(new EntryItem("6 Minute Grammar (Intermediate)", "Learning about grammar for intermediate learners.", "6MinuteGrammar2"));
        items.add(new EntryItem("LingoHack", "Get up-to-date with the latest news and understand it too with LingoHack.", "Lingohack"));
        items.add(new EntryItem("Drama", "Lucky. Success. Secrets. Angry,...", "Drama"));
        items.add(new EntryItem("English at Work", "The Business Trip, Prepare for take off, Sign on the dotted line, Putting the feelers out, ...", "EnglishAtWork"));
        items.add(new EntryItem("Express English", "Freedom, Jealousy, What's your ideal date?, Three wishes, Computer games, Sweet or savoury?, Wedding vows, Eccentric, ...", "ExpressEnglish"));
        items.add(new EntryItem("News Report", "Improve your listening skills with lastest News.", "NewsReport"));
        items.add(new EntryItem("Words in the News", "Colourful football fan, Stone from the sky, Road of nails, Sumo in decline, Battle of the Oranges, Sanctuary in Indonesia, Death of a traditional craft,...", "wordsinthenews"));
        items.add(new EntryItem("The English We Speak", "Frogmarch, Proof is in the pudding, Someone is a dinosaur, Have a lot on my plate, Bells and whistles,...", "TheEnglishWeSpeak"));
        items.add(new EntryItem("Talking Business", "General & Business English,...", "TalkingBusiness"));
        items.add(new EntryItem("English At University", "This is a new animated series that brings you the English words and phrases you need to help you through your first year of study abroad.", "EnglishAtUniversity"));
        items.add(new EntryItem("News Review", "Learn how to use the hottest words and phrases from news headlines in your everyday English.", "NewsReview"));
        items.add(new EntryItem("Shakespeare Speaks", "This is a 20-part series about the life, times and language of William Shakespeare.", "ShakespeareSpeaks"));
        items.add(new EntryItem("Tim's Pronunciation Workshop", "Tim reviews the Pronunciation Workshop series.", "PronunciationWorkshop"));
        // From here on, entries have no key string, only a title and a description.
        items.add(new EntryItem("Pronunciation", "It'll help you become a better listener and a more fluent speaker."));
        items.add(new EntryItem("Recent Lesson", "Last lesson your open."));
        // A SectionItem takes only a heading string. This one is placed between the lesson rows
        // and the settings row.
        items.add(new SectionItem("App Settings"));
        items.add(new EntryItem("Settings", "Translate, notification, repeat, data, speed, theme."));

        // This list starts with a heading, so its first element is a SectionItem, unlike the first
        // list, which starts with an entry.
        mores.add(new SectionItem("Common Words & Phrases"));
        mores.add(new EntryItem("Most Common Phrases", "1000 most commonly used phrases."));
        mores.add(new EntryItem("Common Phrases by Categories", "List of common phrases sorting alphabetically."));
        mores.add(new EntryItem("Most Common Words", "1200 most commonly used words."));
        mores.add(new EntryItem("Common Words by Categories", "List of common words sorting alphabetically."));
        mores.add(new SectionItem("More"));
        mores.add(new EntryItem("English Idioms & Phrases", "Over 500 idioms."));
        mores.add(new EntryItem("English Idioms by Categories", "List of idioms grouped by categories."));
        mores.add(new EntryItem("English Useful Expressions", "119 topics & 1100 useful expressions."));
        mores.add(new EntryItem("Irregular verbs.", "600+ irregular verbs."));
        mores.add(new EntryItem("English Proverbs.", "List of 750+ english proverbs."));
        mores.add(new EntryItem("American Slang.", "List of 200+ most common American Slangs."));
        mores.add(new EntryItem("Common Phrasal Verbs", "Over 1700+ common phrasal verbs."));
        mores.add(new EntryItem("SAT Words", "Over 3000+ common SAT words."));
        mores.add(new EntryItem("GRE Words", "Over 3500+ common SAT words."));
        mores.add(new EntryItem("GMAT Words", "Over 1000+ common SAT words."));
        mores.add(new EntryItem("English Tenses", "Verb tenses to learn english grammar."));
        mores.add(new EntryItem("Grammar Rules", "Quick basic grammar for many rules."));
        mores.add(new EntryItem("Grammar in Use", "English common grammar in use."));
        mores.add(new EntryItem("3000 Words", "3000 words most of common."));
        mores.add(new SectionItem("Abouts"));
        mores.add(new EntryItem("Rate Or Update app", "Please rate my app if you like or check for update."));
        mores.add(new EntryItem("Feedback & Request features", "Send feedback or request features to Example Studio."));

        // Like the second list, this one opens with a SectionItem heading.
        drawers.add(new SectionItem("Vocabulary"));
        drawers.add(new EntryItem("Vocabulary Quiz", "Learn vocabulary with test."));
        // The empty description is stored as given, so code reading this row gets "" rather than
        // null.
        drawers.add(new EntryItem("Your Vocabulary", ""));
        drawers.add(new SectionItem("Abouts"));
        drawers.add(new EntryItem("Settings", "Translate, notification, repeat, data, speed, theme."));
        drawers.add(new EntryItem("Remove Ads", "Remove ads in app with in app purchase."));
        drawers.add(new EntryItem("Rate", "Please rate my app if you like."));
        drawers.add(new EntryItem("More apps", "More app from Example Studio. Enjoy!"));
        drawers.add(new EntryItem("Feedback & Request features", "Send feedback or request features to Example Studio."));
        drawers.add(new EntryItem("Follow us", ""));
        drawers.add(new EntryItem("Share", "Please share this app. Thanks."));
        drawers.add(new SectionItem("Top Apps"));
        drawers.add(new EntryItem("Spotlight English", "Learn English listening from Spotlight English"));
        drawers.add(new EntryItem("English Practice Listening", "Learn English listening & practice in each lesson"));
        drawers.add(new EntryItem("English Listening & Speaking", "Learn English listening with over 1000 listening lessons"));
        drawers.add(new EntryItem("Learn English by Listening", "Learn listening, conversation, vocabulary & more"));
        drawers.add(new EntryItem("VOA Learning English", "VOA Learning English helps you learn English with vocabulary, listening and comprehension lessons through daily news."));
    }
}
