/*
 * Lets a fragment say whether it consumed a back press (true) or not.
 */
package com.gartazo.appoffers.fragment;

public interface BackPressListener {
    public boolean onBackPressed();
}
