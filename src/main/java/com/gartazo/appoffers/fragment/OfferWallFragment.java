/*
 * Shows a vertical list of offer walls built from string maps passed in the fragment arguments.
 * onActivityCreated reads those maps, buildOffers turns each enabled entry with a known id into a
 * typed OfferItem plus a display map, and the adapter renders the display maps. A tap finds the
 * offer again by its shown name and starts its intent, after recording an analytics event and
 * sending agent info on a background thread. The offers array and the display list are filled
 * together but indexed differently, so they are joined only through the name.
 */
package com.gartazo.appoffers.fragment;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.offers.AdscendOfferItem;
import com.gartazo.appoffers.offers.FyberOfferItem;
import com.gartazo.appoffers.offers.OfferItem;
import com.gartazo.appoffers.offers.OfferToroOfferItem;
import com.gartazo.appoffers.offers.PersonalyOfferItem;
import com.gartazo.appoffers.offers.WinterOfferItem;
import com.gartazo.appoffers.offers.WoobiOfferItem;
import com.gartazo.appoffers.widgets.ItemListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferWallFragment extends ChildStackFragment {
    RecyclerView recyclerView;
    /**
     * Indexed like offerMaps; slots for skipped entries stay null.
     */
    private OfferItem[] offers;
    /**
     * Raw entries from the arguments; each is read for "id" and "status", and the whole map is
     * handed to the offer constructor.
     */
    private ArrayList<Map<String, String>> offerMaps;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    OfferWallAdapter adapter;

    /**
     * Keeps only the three keys the adapter binds: name, desc and image.
     */
    private Map<String, String> offerToMap(OfferItem offer) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("name", offer.getName());
        item.put("desc", offer.getDescription());
        item.put("image", offer.getImage());
        return item;
    }

    /**
     * Reads offerMaps, not its argument, so offerMaps must be set first; the argument only
     * receives one display map per built offer. Example: entries with ids 1, 3 and 7, all with
     * status "1", give offers [Fyber item, null, OfferToro item] and two display maps, so list
     * position 1 matches offers[2].
     */
    private void buildOffers(ArrayList<Map<String, String>> items) {
        OfferItem offer;
        int length = offerMaps.size();
        offers = new OfferItem[length];
        for (int i = 0; i < length; i++) {
            final Map<String, String> map = offerMaps.get(i);
            String offerId = map.get("id");
            // Only status "1" entries are built; any other status leaves the slot null.
            if (map.get("status").equals("1")) {
                offer = null;
                // Ids outside this chain leave offer null, so the entry is skipped.
                if (offerId.equals("1")) {
                    offer = new FyberOfferItem(getActivity(), map);
                } else if (offerId.equals("4")) {
                    offer = new WinterOfferItem(getActivity(), map);
                } else if (offerId.equals("2")) {
                    offer = new PersonalyOfferItem(getActivity(), map);
                } else if (offerId.equals("5")) {
                    offer = new WoobiOfferItem(getActivity(), map);
                }else if (offerId.equals("7")) {
                    offer = new OfferToroOfferItem(getActivity(), map);
                } else if (offerId.equals("8")) {
                    offer = new AdscendOfferItem(getActivity(), map);
                }

                if (offer != null) {
                    offers[i] = offer;
                    items.add(offerToMap(offer));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            offerMaps = (ArrayList<Map<String, String>>) args.getSerializable("offerwallList");
        }

        // Final so the click callback reads the same list the adapter shows.
        final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
        buildOffers(items);

        recyclerView = (RecyclerView) getView().findViewById(R.id.list_wall);
        // The list is not changed after the adapter is attached, so its size stays fixed.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new ItemListView(getActivity(), recyclerView, new ItemListView.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes the display list, not offers, hence the lookup by name below.
                String name = items.get(position).get("name");
                AppController.getInstance().trackEvent("Open Wall", name, name);
                // Not awaited: the activity is started without waiting for this request.
                new AsyncTask<Void, Void, Void>() {

                    protected Void sendAgentInfo(Void... params) {
                        new ApiClient(getActivity()).sendAgentInfo();
                        return null;
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        return sendAgentInfo(params);
                    }
                }.execute();
                Intent intent = null;
                // Scans every slot; if two offers share a name, the last one wins.
                for (int i = 0; i < offers.length; i++) {
                    if (offers[i] != null) {
                        if (name.equals(offers[i].getName())) {
                            intent = offers[i].createIntent();
                        }
                    }

                }
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        adapter = new OfferWallAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the list is wired in onActivityCreated, where getView() is available.
        View view = inflater.inflate(R.layout.fragment_wall, container, false);
        // Inflate the layout for this fragment
        return view;
    }

    @Override
    protected void afterFragmentPopStack(Fragment fragment) {

    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreen("Wall Fragment");
    }

    /**
     * Binds the display maps to rows of the wall_item layout.
     */
    public class OfferWallAdapter extends RecyclerView.Adapter {
        private List<? extends Map<String, ?>> items;

        public OfferWallAdapter(List<? extends Map<String, ?>> items) {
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
            bindViewHolder((OfferWallViewHolder) holder, position);
        }

        public void bindViewHolder(OfferWallViewHolder holder, int position) {
            // Fetches the shared loader again if the field is null.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            // The cast holds because offerToMap builds HashMaps.
            HashMap<String, String> map = (HashMap<String, String>) items.get(position);
            // String.valueOf turns a missing value into the text "null" instead of failing.
            holder.nameView.setText(String.valueOf(map.get("name")));
            holder.descView.setText(String.valueOf(map.get("desc")));
            holder.imageView.setImageUrl(map.get("image"), imageLoader);
        }

        public OfferWallViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_item, parent, false);
            return new OfferWallViewHolder(view);
        }

        /**
         * Looks up the three views once per row, so binding does no view lookups.
         */
        public final class OfferWallViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView descView;
            NetworkImageView imageView;

            public OfferWallViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.name);
                descView = (TextView) v.findViewById(R.id.desc);
                imageView = (NetworkImageView) v.findViewById(R.id.image);
            }
        }
    }
}
