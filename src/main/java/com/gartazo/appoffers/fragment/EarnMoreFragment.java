/*
 * Reads the userInfo map that LoginProvider puts together from the fragment's arguments and shows
 * its "userId" entry in the inviteCode text view. The share button puts that same value into the
 * share_text string and sends it through the system chooser. The arguments must hold "userInfo".
 */
package com.gartazo.appoffers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.R;

import java.util.Map;

/**
 * Shows the user's invite code, the user's id, and shares it.
 */
public class EarnMoreFragment extends ChildStackFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_earn_more, container, false);
    @SuppressWarnings("unchecked")
    Map<String, String> userInfo = (Map<String, String>) getArguments().getSerializable("userInfo");
    // Captured as final so the click listener below shares exactly the value on screen.
    final String inviteCode = userInfo.get("userId");
    ((TextView) view.findViewById(R.id.inviteCode)).setText(inviteCode);
    view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // share_text is formatted with the code as its single argument.
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, inviteCode));
        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
      }
    });
    return view;
  }

  @Override
  protected void afterFragmentPopStack(Fragment fragment) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Reports this screen name to analytics on every resume.
    AppController.getInstance().trackScreen("Earn More Fragment");
  }
}
