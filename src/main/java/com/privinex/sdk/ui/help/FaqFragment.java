package com.privinex.sdk.ui.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privinex.sdk.R;

/**
 * Contains a list of frequently asked questions from users<br>
 * and answers that correspond to them. When the user taps on<br>
 * a question, answer below is presented.
 */
public class FaqFragment extends Fragment
{
    public static FaqFragment newInstance()
    {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The list must be inflated without attaching to the container, because the fragment
        // manager adds the returned root itself.
        final View root = inflater.inflate(R.layout.fragment_faq, container, false);

        ListView listView = (ListView) root.findViewById(R.id.fragment_faq_list);
        // The adapter reads its arrays through the fragment's resources, so it is built only once
        // the fragment is attached.
        listView.setAdapter(new FaqAdapter(this));
        listView.setOnItemClickListener(new FaqItemClickListener(this));

        return root;
    }
}
