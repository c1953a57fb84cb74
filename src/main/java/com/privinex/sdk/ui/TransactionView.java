package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;

/**
 * Row of the offer history: the offer's name, its points and the date it was completed.
 */
public class TransactionView extends LinearLayout
{
    public TransactionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The three text views are looked up on every call, so the row must already be inflated; null
     * fields show as empty text.
     */
    public void setModel(Transaction transaction)
    {
        ((TextView) findViewById(R.id.list_item_transaction_name)).setText(transaction.offerName);
        ((TextView) findViewById(R.id.list_item_transaction_points)).setText(transaction.points);
        ((TextView) findViewById(R.id.list_item_transaction_date)).setText(transaction.date);
    }
}
