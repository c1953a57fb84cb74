/*
 * Shows each downloaded Transaction as a list row. It inflates list_item_transaction as a
 * TransactionView when the list offers no recycled row, and otherwise reuses the row it is given.
 * Rows are built in getView, not from the resource id passed to ArrayAdapter, which
 * OfferHistoryCallback sets to 0.
 */
package com.privinex.sdk.ui.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.ui.TransactionView;

import java.util.List;

/**
 * Represents a list of offers that the user has completed.
 */
class TransactionAdapter extends ArrayAdapter<Transaction>
{
    final OfferHistoryFragment fragment;
    
    public TransactionAdapter(OfferHistoryFragment fragment, Context context, int resource, List<Transaction> transactions)
    {
        super(context, resource, transactions);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is bound again with setModel, so it shows this position's transaction,
        // not its earlier one.
        TransactionView view = (TransactionView) convertView;

        if (view == null)
            view = (TransactionView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_transaction, null);

        // Initialize and return
        view.setModel(getItem(position));
        return view;
    }
}
