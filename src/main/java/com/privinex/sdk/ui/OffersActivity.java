/*
 * Starts the SDK screen with three ids and, on creation, copies them into RestClient's static
 * fields, where the backend calls read them. Three buttons then swap the help fragment shown in
 * one container. newIntent and onCreate share the extra keys, so a key changed for one must change
 * for the other.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.RestClient;
import com.privinex.sdk.ui.help.FaqFragment;
import com.privinex.sdk.ui.help.OfferHistoryFragment;
import com.privinex.sdk.ui.help.SupportFragment;

/**
 * The SDK's screen. Its offers come from an ad network and are not part of this project; it keeps
 * the ids it is opened with for the backend calls and holds the help screens, FAQ first.
 */
public class OffersActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * These keys are shared by newIntent and onCreate, and the app's tests read the adwall and
     * user extras under these names too.
     */
    private static final String EXTRA_PUBLISHER_ID = "publisherId";
    private static final String EXTRA_ADWALL_ID = "adwallId";
    private static final String EXTRA_USER_ID = "userId";

    public static Intent newIntent(Context context, String publisherId, String adwallId, String userId)
    {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.putExtra(EXTRA_PUBLISHER_ID, publisherId);
        intent.putExtra(EXTRA_ADWALL_ID, adwallId);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        // The static fields are overwritten on each creation, so the ids of the most recently
        // created screen win. The publisher id goes to clientId, the adwall id to clientSecret and
        // the user id to deviceId.
        RestClient.clientId = getIntent().getStringExtra(EXTRA_PUBLISHER_ID);
        RestClient.clientSecret = getIntent().getStringExtra(EXTRA_ADWALL_ID);
        RestClient.deviceId = getIntent().getStringExtra(EXTRA_USER_ID);

        findViewById(R.id.activity_offers_faq).setOnClickListener(this);
        findViewById(R.id.activity_offers_support).setOnClickListener(this);
        findViewById(R.id.activity_offers_history).setOnClickListener(this);

        // This runs only on a fresh start: after recreation the fragment manager restores the
        // shown fragment, and adding the FAQ again would replace it.
        if (savedInstanceState == null)
            show(FaqFragment.newInstance());
    }

    @Override
    public void onClick(View view)
    {
        // Any click id other than FAQ or support opens the history, so a new button given this
        // listener would land in that branch.
        int id = view.getId();
        if (id == R.id.activity_offers_faq)
            show(FaqFragment.newInstance());
        else if (id == R.id.activity_offers_support)
            show(SupportFragment.newInstance());
        else
            show(OfferHistoryFragment.newInstance());
    }

    /**
     * replace drops whatever fragment held the container, so one help screen shows at a time.
     * commit schedules the change rather than running it at once.
     */
    private void show(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_offers_container, fragment)
                .commit();
    }
}
