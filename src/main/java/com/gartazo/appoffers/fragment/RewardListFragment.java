/*
 * Lists the rewards passed in the fragment arguments under "rewardList" in a vertical
 * RecyclerView, showing each one's name, points and image. Taps go to the callback given through
 * setClickCallback. That callback is read once in onActivityCreated, when the touch listener is
 * built, so it has to be set before then. Without arguments the list is left unconfigured.
 */
package com.gartazo.appoffers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.R;
import com.gartazo.appoffers.widgets.ItemListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardListFragment extends Fragment {
    private ItemListView.OnItemClickCallback clickCallback;
    private RecyclerView recyclerView;
    /**
     * Public; holds the same list the adapter shows, so a tapped position indexes it directly.
     */
    public ArrayList<Map<String, String>> rewards;

    /**
     * Must be called before onActivityCreated; a later call does not reach the listener that is
     * already built.
     */
    public void setClickCallback(ItemListView.OnItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Everything, including the adapter, is set up only when arguments exist.
        if (args != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.list_reward);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Wraps clickCallback exactly as it is at this moment.
            recyclerView.addOnItemTouchListener(new ItemListView(getActivity(), recyclerView, clickCallback));
            rewards = (ArrayList<Map<String, String>>) args.getSerializable("rewardList");
            RewardListAdapter adapter = new RewardListAdapter(rewards);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the wiring needs getView() and is done in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_reward_list, container, false);
        // Inflate the layout for this fragment
        return view;
    }

    /**
     * Binds each reward map to a reward_item row.
     */
    public class RewardListAdapter extends RecyclerView.Adapter {
        List<? extends Map<String, ?>> items;
        /**
         * Fetched when the adapter is created, and again at bind time if it is null.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public RewardListAdapter(List<? extends Map<String, ?>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((RewardViewHolder) holder, position);
        }

        public void bindViewHolder(RewardViewHolder holder, int position) {
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            // Each map must be a HashMap for this cast; String.valueOf shows a missing name or
            // points value as the text "null".
            HashMap<String, String> map = (HashMap<String, String>) items.get(position);
            holder.nameView.setText(String.valueOf(map.get("name")));
            holder.pointsView.setText(String.valueOf(map.get("points")));
            holder.imageView.setImageUrl(map.get("image"), imageLoader);
        }

        public RewardViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_item, parent, false);
            return new RewardViewHolder(view);
        }

        /**
         * Finds the three views once per row and reuses them on every bind.
         */
        public final class RewardViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView pointsView;
            NetworkImageView imageView;

            public RewardViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.name);
                pointsView = (TextView) v.findViewById(R.id.points);
                imageView = (NetworkImageView) v.findViewById(R.id.image);
            }
        }
    }
}
