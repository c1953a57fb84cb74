/*
 * Keeps one question and its answer in a row. The two text views are looked up only once inflation
 * finishes, so setQuestionAnswer, reset and toggle must come after that. reset hides the answer,
 * and toggle flips it between visible and gone.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;

/**
 * Row of the FAQ list: a question, and below it its answer, shown or hidden by a tap.
 */
public class FAQView extends LinearLayout
{
    private TextView question;
    private TextView answer;

    public FAQView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation is done, so looking them up in the constructor would
     * find nothing.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        question = (TextView) findViewById(R.id.list_item_faq_question);
        answer = (TextView) findViewById(R.id.list_item_faq_answer);
    }

    public void setQuestionAnswer(String questionText, String answerText)
    {
        question.setText(questionText);
        answer.setText(answerText);
    }

    public void reset()
    {
        answer.setVisibility(GONE);
    }

    public void toggle()
    {
        answer.setVisibility(answer.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
