/*
 * Shows the user's reward history as a paginated list. Two SharedPreferences entries let it
 * survive restarts: the fetched rewards as a JSON array string and the last loaded page number.
 * onActivityCreated restores that cache; pull-to-refresh calls loadRewards(true) to start over
 * from page 1, and the endless scroll listener calls loadRewards(false) for the next page. Each
 * load is an AuthTask: onPreExecute moves currentPage forward, the result handler appends to the
 * shared rewards list and rewrites the cache, and onFinished refreshes the adapter.
 */
package com.gartazo.appoffers.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.R;
import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.api.AuthTask;
import com.gartazo.appoffers.widgets.BaseListFragment;
import com.gartazo.appoffers.widgets.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistoryFragment extends BaseListFragment implements AbsListView.OnScrollListener, BackPressListener {
    /**
     * The adapter's backing list; loads append to it, and onFinished notifies the adapter.
     */
    private ArrayList<Map<String, String>> rewards;
    private RewardHistoryAdapter adapter;
    /**
     * Last page loaded; incremented before each request and decremented when the request yields
     * nothing or fails.
     */
    private Integer currentPage;
    /**
     * Set when the server reports no more data; the scroll listener's isEndReached reads it to
     * stop paging.
     */
    private boolean noMoreData;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Appends one map per JSON object with name, image, email, date and points. A missing field
     * raises JSONException, which ends the loop; rewards added before it stay.
     */
    private void appendRewards(JSONArray rewardList) {
        try {
            for (int i = 0; i < rewardList.length(); i++) {
                JSONObject profile = rewardList.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", profile.getString("name"));
                map.put("image", profile.getString("image"));
                map.put("email", profile.getString("email"));
                map.put("date", profile.getString("date"));
                map.put("points", profile.getString("points"));
                rewards.add(map);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * reload true starts over; false fetches the page after currentPage. Example: with page 2
     * cached, a scroll load asks for page 3; a "no more data" answer returns currentPage to 2 and
     * sets noMoreData.
     */
    public void loadRewards(final boolean reload) {
        AuthTask loadRewards = new AuthTask(getActivity()) {
            private ProgressDialog progressDialog;

            @Override
            protected JSONObject fetchResponse() {
                ApiClient api = new ApiClient(getActivity());
                return api.getRewardUsers(currentPage);
            }

            @Override
            protected void onAuthenticated(JSONObject result) {
                try {
                    // A non-success answer with type NORMAL means the request went past the last
                    // page.
                    if (!result.getBoolean("success") && result.getString("type").equals("NORMAL")) {
                        noMoreData = true;
                        currentPage--;
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray rewardList = result.getJSONArray("rewards");
                        appendRewards(rewardList);
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        String list = sharedPrefs.getString("rewardHistory_list", "");
                        JSONArray listArr;
                        // A next-page load appends to the cached array; a reload replaces it with
                        // the first page only.
                        if (!reload) {
                            listArr = new JSONArray(list);
                            for (int i = 0; i < rewardList.length(); i++) {
                                listArr.put(rewardList.get(i));
                            }
                        } else {
                            listArr = rewardList;
                        }
                        editor.putString("rewardHistory_list", listArr.toString());
                        // Saving the page with the list lets a restart continue from the next
                        // page.
                        editor.putInt("rewardHistory_currPage", currentPage);
                        editor.commit();
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            protected void onFinished() {
                // Runs for reloads and next-page loads alike; the refresh spinner and the progress
                // dialog are each stopped only on their own path.
                adapter.notifyDataSetChanged();
                if (reload) {
                    setRefreshing(false);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            protected void onFailed() {
                // On failure the cache is reset to empty with no page fetched, so the next start
                // shows nothing cached; the failed page is asked for again by the next load.
                currentPage--;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("rewardHistory_list", "");
                editor.putInt("rewardHistory_currPage", 0);
                editor.commit();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both paths increment here, but a reload then overrides the value with 1, so a
                // refresh always asks for page 1.
                currentPage++;
                if (reload) {
                    setRefreshing(true);
                    // Cleared before the request so the first page replaces the old rows instead
                    // of appending; resetting noMoreData lets scrolling page again.
                    rewards.clear();
                    noMoreData = false;
                    currentPage = 1;
                } else {
                    // The dialog exists only for next-page loads, which is why onFinished touches
                    // it only when reload is false.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getString(R.string.dialog_load_more));
                    progressDialog.show();
                }
            }
        };

        loadRewards.execute();
    }

    /**
     * SimpleAdapter is used only for its data list; from and to are empty, and getView binds every
     * field itself.
     */
    public class RewardHistoryAdapter extends SimpleAdapter {
        public LayoutInflater inflater = null;
        private Context context;

        public RewardHistoryAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates only when no view is recycled.
            if (view == null)
                view = inflater.inflate(R.layout.fragment_history_reward, null);
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            // Any exception while binding is swallowed, so a row may be returned partly filled.
            try {
                Map<String, String> result = (HashMap<String, String>) getItem(position);
                TextView nameView = (TextView) view.findViewById(R.id.name);
                TextView descView = (TextView) view.findViewById(R.id.desc);
                TextView pointsView = (TextView) view.findViewById(R.id.points);
                TextView timeView = (TextView) view.findViewById(R.id.date);
                NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
                nameView.setText(result.get("name"));
                String desc = result.get("email");
                // Long emails are cut: a 30-character address shows its first 22 characters plus
                // "...", 25 characters in all.
                if (desc.length() > 22)
                    desc = desc.substring(0, 22) + "...";
                descView.setText(desc);
                pointsView.setText(result.get("points"));
                timeView.setText(result.get("date"));
                imageView.setImageUrl(result.get("image"), imageLoader);
            } catch (Exception ex) {
            }
            return view;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rewards = new ArrayList<Map<String, String>>();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String rewardList = sharedPrefs.getString("rewardHistory_list", "");
        // Defaults to page 0 when nothing is cached; the first load then increments it to 1.
        currentPage = sharedPrefs.getInt("rewardHistory_currPage", 0);
        try {
            // An empty string means nothing was cached.
            if (!rewardList.equals(""))
                appendRewards(new JSONArray(rewardList));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The adapter holds the same rewards list that loads append to.
        adapter = new RewardHistoryAdapter(getActivity(), rewards, R.layout.fragment_history_reward, new String[] {}, new int[] {});
        setListAdapter(adapter);
        setListShown(true);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRewards(true);
            }
        });
        // Next-page loads are triggered by scrolling until isEndReached reports noMoreData.
        getListView().setOnScrollListener(new EndlessScrollListener(0, 0) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadRewards(false);
            }

            @Override
            public boolean isEndReached() {
                return noMoreData;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreen("Reward History Fragment");
    }
}
