package com.privinex.sdk.ui.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.ApiService;
import com.privinex.sdk.rest.RestClient;
import com.privinex.sdk.util.SdkUtils;

/**
 * Used for showing a list of offers user has completed previously.
 */
public class OfferHistoryFragment extends Fragment
{
    /**
     * The tag is built per instance from the runtime class name, so a subclass logs under its own
     * name.
     */
    final String logTag = SdkUtils.prefixWithSdkName(this.getClass().getSimpleName());

    ListView list;
    ProgressBar progressBar;

    /**
     * Used for instantiating this fragment
     *
     * @return a new instance of this class
     */
    public static OfferHistoryFragment newInstance()
    {
        return new OfferHistoryFragment();
    }

    /**
     * Downloads transactions from the servers
     */
    public void loadTransactions()
    {
        // The spinner stays visible until OfferHistoryCallback hides it, on both success and
        // failure.
        progressBar.setVisibility(View.VISIBLE);

        ApiService service = RestClient.getService(getActivity());
        OfferHistoryCallback callback = new OfferHistoryCallback(this);

        // The request is asynchronous, and the callback touches list and progressBar, so those
        // must be assigned before this call.
        service.fetchTransactions(RestClient.clientId, RestClient.clientSecret, RestClient.deviceId,
                callback);
    }

    /**
     * Inflates layout, finds the list and progress bar and downloads transaction history
     *
     * @param inflater Inflates the layout
     * @param container Container that holds the layout
     * @param savedInstanceState State of the layout
     * @return Inflated layout that will be used by this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_offer_history, container, false);

        list = (ListView) root.findViewById(R.id.fragment_offer_history_list);
        progressBar = (ProgressBar) root.findViewById(R.id.fragment_offer_history_progressbar);

        Log.d(logTag, "onCreateView");
        // Loading starts on every view creation, so recreating the view fetches the history again.
        loadTransactions();

        return root;
    }
}
