/*
 * Checks the vocabulary quiz reached from the drawer: choosing a table, answering, scoring,
 * colouring answers in compare mode, changing the number of questions, and tables with zero or one
 * word. startFromDrawer walks the drawer row and the table dialog to reach QuizActivity. adapter()
 * and check() read the QuizAdapter behind the ExpandableListView and the result dialog from the
 * check menu item. The question count lives in StorageUtil under QUIZ_NUMBER, with 10 when unset.
 */
package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.adapter.QuizAdapter;
import com.norvotia.bbc.common.AnswerItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.util.StorageUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizActivityTest extends AppTestBase {

    /** The drawer's "Vocabulary Quiz" row, the table chosen in quizDialog, then "Quiz". */
    private QuizActivity startFromDrawer(int table) throws Exception {
        TabActivity tab = startApp();
        ((ListView) tab.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Tapping the drawer row shows the table-choice dialog, the newest AlertDialog.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        String[] values = app.getResources().getStringArray(R.array.quiz_table_value);
        // Dialog items follow quiz_table_value's order, so the index of the table number picks the
        // item; a table not in the array gives -1.
        shadowOf(choose).clickOnItem(Arrays.asList(values).indexOf(String.valueOf(table)));
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return follow(QuizActivity.class);
    }

    private QuizAdapter adapter(QuizActivity quiz) {
        return (QuizAdapter) ((ExpandableListView) quiz.findViewById(android.R.id.list)).getExpandableListAdapter();
    }

    /** The result dialog after the check action. */
    private AlertDialog check(QuizActivity quiz) {
        shadowOf(quiz).clickMenuItem(R.id.menu_check);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void idiomsQuizCountsRightAnswersAndCompares() throws Exception {
        QuizActivity quiz = startFromDrawer(22);
        assertEquals("Idioms", quiz.getTitle().toString());
        QuizAdapter adapter = adapter(quiz);
        ExpandableListView list = (ExpandableListView) quiz.findViewById(android.R.id.list);
        // A fresh quiz has the default 10 questions.
        assertEquals(10, adapter.getGroupCount());

        // Up to 4 answers, exactly one right; choose it in the first 3 questions, a wrong one after.
        int[] wrong = new int[10];
        for (int g = 0; g < 10; g++) {
            int count = adapter.getChildrenCount(g), right = -1;
            assertTrue(count >= 2 && count <= 4);
            for (int c = 0; c < count; c++) {
                if (((AnswerItem) adapter.getChild(g, c)).compare()) {
                    // Fails if a second child compares as right, so each question must have
                    // exactly one right answer.
                    assertEquals(-1, right);
                    right = c;
                }
            }
            assertTrue(right >= 0);
            // Any index other than the right one is wrong: right=0 gives 1, right=2 gives 0.
            wrong[g] = right == 0 ? 1 : 0;
            // Groups 0 to 2 get the right answer and 3 to 9 a wrong one, which is where 3/10 comes
            // from.
            adapter.getChildView(g, g < 3 ? right : wrong[g], false, null, list).performClick();
        }
        AlertDialog result = check(quiz);
        assertEquals("Right answers: 3/10", shadowOf(result).getMessage().toString());

        // Compare: the right answer turns the compare colour, a chosen wrong one red.
        result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Group 5 was answered wrongly, so it shows both the compare colour and red.
        int g = 5;
        // Only the right child and the chosen wrong child are asserted; other children's colours
        // are not checked.
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            AnswerItem item = (AnswerItem) adapter.getChild(g, c);
            TextView text = (TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.quiz_item_text);
            if (item.compare())
                assertEquals(app.getResources().getColor(R.color.textColorCompare), text.getCurrentTextColor());
            else if (c == wrong[g])
                assertEquals(app.getResources().getColor(android.R.color.holo_red_dark), text.getCurrentTextColor());
        }
    }

    @Test
    public void theNewNumberOfQuestionsSizesTheNextSet() throws Exception {
        QuizActivity quiz = startFromDrawer(22);
        assertEquals(10, adapter(quiz).getGroupCount());

        shadowOf(quiz).clickMenuItem(R.id.menu_quiz_number);
        // Item 1 of the number dialog stores 20 under QUIZ_NUMBER straight away, before a new set
        // is loaded.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(20, StorageUtil.loadInt(app, "QUIZ_NUMBER", 10));

        // "Again" loads a new set of the new size.
        check(quiz).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(20, adapter(quiz).getGroupCount());
        // Nothing is answered in the new set, so the score is 0 out of the new size.
        assertEquals("Right answers: 0/20", shadowOf(check(quiz)).getMessage().toString());
    }

    @Test
    public void anEmptyTableGivesAToastAndNoQuiz() throws Exception {
        // Your Vocabulary ships empty.
        QuizActivity quiz = startFromDrawer(99);
        // With no questions, the activity finishes itself right after showing the toast.
        assertTrue(quiz.isFinishing());
        assertEquals("No questions for this quiz yet", ShadowToast.getTextOfLatestToast());

        // One own word: its question has the right answer as the only choice.
        DatabaseIO.database(app).insertOrUpdateWord(0, "cat", "a small pet", false);
        QuizAdapter adapter = adapter(startFromDrawer(99));
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertTrue(((AnswerItem) adapter.getChild(0, 0)).compare());
    }

    @Test
    public void aMeaningWithoutParagraphsIsTheWholeClue() throws Exception {
        // Gives every vocabs row the same one-sentence meaning, with no paragraphs.
        DatabaseIO.database(app).getWritableDatabase().execSQL("UPDATE vocabs SET meaning = 'the power to do something'");
        QuizAdapter adapter = adapter(startFromDrawer(35));
        assertTrue(adapter.getGroupCount() > 1);
        // The clue is the whole meaning, prefixed with the question number "1. ".
        assertEquals("1. the power to do something", adapter.getGroup(0).toString());
    }
}
