/*
 * Feeds the FAQ list one row per question, using two string-array resources loaded once in the
 * constructor and read by list position. The row count comes from the questions array alone, so
 * the answers array is expected to line up with it index by index. Rows are FAQView instances,
 * reused when the list passes one back, and each row gets its texts and then reset() every time it
 * is bound.
 */
package com.privinex.sdk.ui.help;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.FAQView;

/**
 * Contains list of faq items.
 */
class FaqAdapter extends BaseAdapter
{
    final FaqFragment fragment;

    private TypedArray questions;
    private TypedArray answers;

    public FaqAdapter(final FaqFragment fragment)
    {
        this.fragment = fragment;

        // Entry i of the answers array belongs to entry i of the questions array.
        questions = fragment.getResources().obtainTypedArray(R.array.support_questions);
        answers = fragment.getResources().obtainTypedArray(R.array.support_answers);
    }

    @Override
    public int getCount()
    {
        return questions.length();
    }

    @Override
    public Object getItem(int position)
    {
        // The item is just its position; getView reads the strings straight from the arrays
        // instead of going through getItem.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FAQView faqView = (FAQView) convertView;

        if (faqView == null)
            faqView = (FAQView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_faq, null);

        faqView.setQuestionAnswer(questions.getString(position), answers.getString(position));
        faqView.reset();

        return faqView;
    }
}
