package com.norvotia.bbc;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norvotia.bbc.adapter.QuizAdapter;
import com.norvotia.bbc.common.AnswerItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vocabulary quiz on the table stored in QUIZ_TABLE: one group per question, one child per
 * answer, one choice per question.
 */
public class QuizActivity extends BASEActivity {

    private ExpandableListView mListView;
    private LinearLayout adsView;
    private QuizAdapter quizAdapter;
    private HashMap<Integer, List<AnswerItem>> answers = new HashMap<>();
    private int tableIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        mListView = findViewById(android.R.id.list);
        adsView = findViewById(R.id.adsView);

        // Same default as DialogUtil.quizDialog, which stored the choice.
        tableIndex = StorageUtil.loadInt(getApplicationContext(), "QUIZ_TABLE", 99);
        String[] entry = getResources().getStringArray(R.array.quiz_table);
        int index = Arrays.asList(getResources().getStringArray(R.array.quiz_table_value)).indexOf(String.valueOf(tableIndex));
        if (index >= 0)
            setTitle(entry[index]);

        new GetDataAsyncTask().execute(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_check:
                checkAnswers();
                break;
            case R.id.menu_quiz_number:
                // The dialog stores QUIZ_NUMBER itself; getQuestions reads it for the next set.
                Dialog dialog = DialogUtil.quizNumDialog(this);
                if (dialog != null)
                    dialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkAnswers() {
        if (quizAdapter == null)
            return;
        int right = 0;
        for (List<AnswerItem> answerItems : answers.values()) {
            for (AnswerItem answerItem : answerItems) {
                if (answerItem.isChecked() && answerItem.compare())
                    right++;
            }
        }
        DialogUtil.resultDialog(this, "Result", "Right answers: " + right + "/" + answers.size(),
                new CallbackListener.DialogListener() {
                    @Override
                    public void onCallback(String which) {
                        // "-1" is the "again" button and "-3" the "compare" button.
                        if ("-1".equals(which)) {
                            new GetDataAsyncTask().execute(getApplicationContext());
                        } else if ("-3".equals(which)) {
                            quizAdapter.setCompare(true);
                            quizAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }

    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Context... contexts) {
            return DatabaseIO.database(getApplicationContext()).getQuestions(tableIndex);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> questions) {
            super.onPostExecute(questions);
            // An empty table (e.g. no own words yet) gives no quiz at all.
            if (questions == null || questions.isEmpty()) {
                MUtil.toastMessage(getApplicationContext(), "No questions for this quiz yet");
                finish();
                return;
            }
            List<String> headers = new ArrayList<>();
            HashMap<Integer, List<AnswerItem>> children = new HashMap<>();
            try {
                for (int i = 0; i < questions.size(); i++) {
                    JSONObject question = questions.get(i);
                    String correct = question.getString("CORRECT");
                    JSONArray choices = question.getJSONArray("ANSWERS");
                    List<AnswerItem> answerItems = new ArrayList<>();
                    for (int j = 0; j < choices.length(); j++) {
                        answerItems.add(new AnswerItem(choices.getString(j), correct));
                    }
                    headers.add(question.getString("QUESTION"));
                    children.put(i, answerItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter each set, so compare mode and old choices are gone.
            answers = children;
            quizAdapter = new QuizAdapter(QuizActivity.this, headers, children);
            mListView.setAdapter(quizAdapter);
            admobBanner(getApplicationContext(), adsView);
        }
    }
}
