/*
 * Shows the user's points history as a paged list. The list starts from a JSON array and a page
 * number cached in the default SharedPreferences, then grows from the server. Each load runs an
 * AuthTask in order: onPreExecute moves or resets currentPage, fetchResponse asks ApiClient for
 * that page, onAuthenticated appends the rows to items and rewrites the cache, and onFinished
 * redraws the adapter. Swipe-to-refresh empties the list and reloads from page 1. Scrolling to the
 * bottom asks for the next page until reachedEnd is set.
 */
package com.gartazo.appoffers.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class CreditHistoryFragment extends BaseListFragment implements AbsListView.OnScrollListener, BackPressListener {

  /**
   * Image loader taken from the application singleton; getView fetches it again if it is null.
   */
  ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  /**
   * Number of the last page fetched, with 0 meaning none; it goes up before each request, goes
   * back down when a request fails or returns no more data, and is saved next to the cached list.
   */
  private Integer currentPage;
  /**
   * Set once the server reports no further pages; isEndReached returns it to stop further loads,
   * and a refresh clears it.
   */
  private boolean reachedEnd;
  private CreditHistoryAdapter adapter;
  /**
   * Row maps with the keys wallName, wallImage, offerName, date and points; the adapter holds this
   * same list, so rows show up after notifyDataSetChanged.
   */
  private ArrayList<Map<String, String>> items;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    items = new ArrayList<Map<String, String>>();

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Restores the rows and page from the last successful load so the list has content before any
    // request; a missing key skips the parse below.
    String listHistoryJSON = pref.getString("creditHistory_list", "");
    currentPage = pref.getInt("creditHistory_currPage", 0);

    try {
      if (!listHistoryJSON.equals("")) {
        JSONArray points = new JSONArray(listHistoryJSON);
        addItems(points);
      }
    } catch (JSONException e) {
      // A corrupt cache is only logged, and the list then starts empty.
      e.printStackTrace();
    }

    // The from/to arrays are empty, so SimpleAdapter binds nothing itself; all binding happens in
    // the overridden getView.
    adapter = new CreditHistoryAdapter(getActivity(),
      items,
      R.layout.fragment_history_credit,
      new String[]{},
      new int[]{}
    );

    setListAdapter(adapter);
    setLoading(true);
    setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // true empties the list and restarts at page 1.
        loadHistory(true);
      }
    });

    getListView().setOnScrollListener(new EndlessScrollListener(0, 0) {
      @Override
      public void onLoadMore(int page, int totalItemsCount) {
        // The page number handed in is ignored; currentPage decides which page is fetched.
        loadHistory(false);
      }

      @Override
      public boolean isEndReached() {
        return reachedEnd;
      }
    });
  }

  /**
   * Turns each JSON object into a row map, renaming name, image and desc to wallName, wallImage
   * and offerName. A missing field throws out of the loop, so rows before it are kept and the rest
   * of the array is dropped.
   */
  private void addItems(JSONArray points) {
    try {
      for (int i = 0; i < points.length(); i++) {
        JSONObject historyItem = points.getJSONObject(i);
        Map<String, String> item = new HashMap<String, String>();

        item.put("wallName", historyItem.getString("name"));
        item.put("wallImage", historyItem.getString("image"));
        item.put("offerName", historyItem.getString("desc"));
        item.put("date", historyItem.getString("date"));
        item.put("points", historyItem.getString("points"));

        this.items.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts one asynchronous load: true replaces the list from page 1 under the refresh spinner,
   * false appends the next page under a progress dialog.
   */
  public void loadHistory(final boolean updateOld) {

    AuthTask authTask = new AuthTask(getActivity()) {

      private ProgressDialog progressDialog;

      @Override
      protected JSONObject fetchResponse() {
        ApiClient client = new ApiClient(CreditHistoryFragment.this.getActivity());
        // currentPage has already been raised or reset here, because onPreExecute runs before the
        // fetch.
        return client.getPointsHistory(currentPage);
      }

      @Override
      protected void onAuthenticated(JSONObject response) {
        boolean success = false;

        try {
          success = response.getBoolean("success");

          // A failed response of type NORMAL means the request went past the last page, so paging
          // stops and the counter steps back. Any other response, successful or not, is read as a
          // page of points.
          if (!success && response.getString("type").equals("NORMAL")) {
            reachedEnd = true;
            --currentPage;
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
          } else {
            JSONArray points = response.getJSONArray("points");
            addItems(points);

            SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = defaultSp.edit();

            String listHistoryJSON = defaultSp.getString("creditHistory_list", "");
            JSONArray savedList;

            // When appending, the cache keeps everything shown; for example, after pages 1 and 2
            // are cached, page 3's rows are added and page 3 is saved. A refresh stores only the
            // new page.
            if (!updateOld) {
              // If the cache is empty, this parse throws, and the catch skips saving, although the
              // rows are already in items.
              JSONArray oldList = new JSONArray(listHistoryJSON);

              for (int i = 0; i < points.length(); ++i) {
                oldList.put(points.get(i));
              }
              savedList = oldList;
            } else {
              savedList = points;
            }

            editor.putString("creditHistory_list", savedList.toString());
            // Saved with the list so a restart carries on paging after the cached rows.
            editor.putInt("creditHistory_currPage", currentPage);
            editor.commit();
          }

        } catch (JSONException e) {
          // TODO: offline
        }

      }

      @Override
      protected void onFailed() {
        // Any failed request clears the cache and resets the page to none fetched, so the next
        // launch starts empty; the failed page is asked for again by the next load.
        --currentPage;
        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = defaultSp.edit();
        editor.putString("creditHistory_list", "");
        editor.putInt("creditHistory_currPage", 0);
        editor.commit();
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // Moves to the next page for an append; a refresh then sets it to 1.
        ++currentPage;
        if (updateOld) {
          setRefreshing(true);
          // Cleared before the request, so the list is empty while refreshing and stays empty if
          // the request fails.
          items.clear();
          reachedEnd = false;
          currentPage = 1;
        } else {
          progressDialog = new ProgressDialog(CreditHistoryFragment.this.getActivity());
          progressDialog.setMessage(CreditHistoryFragment.this.getActivity().getString(R.string.dialog_load_more));
          progressDialog.show();
        }
      }

      @Override
      protected void onFinished() {
        // Redraws with whatever items holds now, then ends the indicator that onPreExecute
        // started.
        adapter.notifyDataSetChanged();
        if (updateOld) {
          setRefreshing(false);
        } else {
          // The dialog exists only on this branch, because onPreExecute creates it only when
          // updateOld is false.
          if (progressDialog.isShowing()) progressDialog.dismiss();
        }
      }
    };

    authTask.execute();
  }

  @Override
  public void onResume() {
    super.onResume();
    AppController.getInstance().trackScreen("Credit History Fragment");
  }

  /**
   * These OnScrollListener methods do nothing; the list view is given the EndlessScrollListener
   * instead.
   */
  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Binds each row map into fragment_history_credit by hand instead of through SimpleAdapter's
   * from/to mapping.
   */
  public class CreditHistoryAdapter extends SimpleAdapter {

    private Context context;
    public LayoutInflater inflater = null;

    public CreditHistoryAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
      super(context, data, resource, from, to);

      this.context = context;
      this.inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      // Reuses the recycled row view when one is given and inflates only when it is null.
      View vi = view;

      if (vi == null) {
        vi = inflater.inflate(R.layout.fragment_history_credit, null);
      }

      if (imageLoader == null)
        imageLoader = AppController.getInstance().getImageLoader();

      try {
        // getItem returns the map stored in items, and addItems always builds it as a HashMap.
        HashMap<String, String> data = (HashMap<String, String>) getItem(position);

        TextView wallName = (TextView) vi.findViewById(R.id.name);
        TextView offerName = (TextView) vi.findViewById(R.id.desc);
        TextView offerPoints = (TextView) vi.findViewById(R.id.points);
        TextView offerDate = (TextView) vi.findViewById(R.id.date);
        NetworkImageView wallIcon = (NetworkImageView) vi.findViewById(R.id.image);

        wallName.setText(data.get("wallName"));

        String desc = data.get("offerName");
        // Descriptions longer than 22 characters are cut to 22 plus an ellipsis; a 30-character
        // text shows its first 22 characters followed by "...".
        int cut = 22;
        offerName.setText((desc.length() > cut) ? desc.substring(0, cut) + "..." : desc);
        offerPoints.setText(data.get("points"));

        // Zero or negative amounts are drawn in the red shade and positive ones in the dark color.
        // A value that is not a number throws, and the catch then skips the date and image.
        if (Float.parseFloat(data.get("points")) <= 0)
          offerPoints.setTextColor(Color.parseColor("#ffd1273d"));
        else
          offerPoints.setTextColor(Color.parseColor("#212121"));

        offerDate.setText(data.get("date"));
        wallIcon.setImageUrl(data.get("wallImage"), imageLoader);

      } catch (Exception e) {

      }
      return vi;
    }
  }


}
