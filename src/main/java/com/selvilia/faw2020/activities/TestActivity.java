/*
 * Runs a multiple-choice quiz built from the posts of the category in the Category.ID extra. index
 * points at the current question and right counts correct picks. showQuestion draws the question
 * with its answer buttons, and each button calls pick, which advances index and redraws. The two
 * alternate until index equals the number of posts; then the score is stored through updateScore
 * and shown in place of the question.
 */
package com.selvilia.faw2020.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvilia.faw2020.R;
import com.selvilia.faw2020.db.DataBaseHelper;
import com.selvilia.faw2020.models.Category;
import com.selvilia.faw2020.models.Post;
import com.selvilia.faw2020.utils.ForAll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A quiz on a game category's posts: each post's title is a question and its text the right
 * answer, shown among up to three other posts' texts. The score, out of 10, is stored on the
 * category at the end.
 */
public class TestActivity extends AppCompatActivity {
    private DataBaseHelper dataBaseHelper;
    private Category category;
    private List<Post> questions;
    /**
     * Position in questions; once it equals questions.size() the quiz is over.
     */
    private int index = 0;
    /**
     * Number of correct picks so far.
     */
    private int right = 0;
    private TextView tvQuestion;
    private LinearLayout llAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        dataBaseHelper = new DataBaseHelper(this);
        category = dataBaseHelper.getCategoryById(getIntent().getIntExtra(Category.ID, 0));
        questions = dataBaseHelper.getPostsByCategory(category.getId(), category.getParent() == 0 ? 1 : 0);
        ForAll.setToolbar(this, category.getTitle());
        tvQuestion = findViewById(R.id.tv_question);
        llAnswers = findViewById(R.id.ll_answers);
        showQuestion();
    }

    private void showQuestion() {
        llAnswers.removeAllViews();
        if (index == questions.size()) {
            // The share of right answers scaled to 10 and rounded. For example, 2 right out of 3
            // gives round(6.67) = 7, and a category with no posts scores 0.
            int score = questions.isEmpty() ? 0 : Math.round(right * 10f / questions.size());
            dataBaseHelper.updateScore(category, score);
            tvQuestion.setText(getString(R.string.test_score, score));
            return;
        }
        Post question = questions.get(index);
        tvQuestion.setText(question.getTitle());
        // The wrong answers are up to three other posts picked at random; with a single post there
        // are none, and the right answer is the only button.
        List<Post> answers = new ArrayList<>(questions);
        answers.remove(question);
        Collections.shuffle(answers);
        // subList is copied so that the add below works on a new list rather than on a view of the
        // shuffled one.
        answers = new ArrayList<>(answers.subList(0, Math.min(3, answers.size())));
        answers.add(question);
        // The second shuffle puts the right answer at a random place among the buttons.
        Collections.shuffle(answers);
        for (Post answer : answers) {
            Button button = new Button(this);
            // Each answer is the post's content with its HTML stripped and surrounding whitespace
            // trimmed.
            button.setText(Html.fromHtml(answer.getContent()).toString().trim());
            // Compared by reference: the right button is the one built from the question's own
            // post.
            button.setOnClickListener(view -> pick(answer == question));
            llAnswers.addView(button);
        }
    }

    private void pick(boolean isRight) {
        if (isRight) right++;
        Toast.makeText(this, isRight ? R.string.right_answer : R.string.wrong_answer, Toast.LENGTH_SHORT).show();
        index++;
        showQuestion();
    }
}
