/*
 * Shows one reward's image and description and lets the user redeem it to an email address, with
 * Facebook or Google sign-in buttons for normal users. The redeem button runs the Saripaar
 * validator; on success a confirmation dialog leads to an AuthTask that claims the reward and
 * stores the returned point balance. A provider button hands the activity's result handler to the
 * matching login manager, with this fragment as listener. The login callbacks below act through
 * the actionButton field, so onProviderButtonClick must run before onResponse or onLoginFailure.
 */
package com.gartazo.appoffers.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.clans.fab.FloatingActionButton;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.MainActivity;
import com.gartazo.appoffers.R;
import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.api.AuthTask;
import com.gartazo.appoffers.api.FacebookLoginManager;
import com.gartazo.appoffers.api.GoogleLoginManager;
import com.gartazo.appoffers.api.LoginCallback;
import com.gartazo.appoffers.database.UserDbHelper;
import com.gartazo.appoffers.database.UserDbHelper.UserType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailFragment extends ChildStackFragment implements Validator.ValidationListener, LoginCallback {
    private Validator validator;
    /**
     * Kept from onCreateView; the claim task later reads "id" from it.
     */
    private Bundle arguments;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Checked by validator.validate(); an empty field is reported through onValidationFailed.
     */
    @NotEmpty
    private EditText emailField;

    @Override
    protected void afterFragmentPopStack(Fragment fragment) {
    }

    /**
     * Remembers the tapped button in actionButton and hides the other provider, so only one
     * sign-in is offered from this screen at a time. The chosen login manager is stored in the
     * activity's resultHandler field and gets this fragment as listener before startLogin is
     * called.
     */
    protected void onProviderButtonClick(View view) {
        MainActivity act = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.fab_facebook:
                actionButton = (FloatingActionButton) view;
                act.resultHandler = FacebookLoginManager.getInstance(act);
                ((FloatingActionButton) getView().findViewById(R.id.fab_google)).hide(true);
                break;
            case R.id.fab_google:
                actionButton = (FloatingActionButton) view;
                act.resultHandler = GoogleLoginManager.getInstance(act);
                ((FloatingActionButton) getView().findViewById(R.id.fab_facebook)).hide(true);
                break;
        }
        // Turns the tapped button into an indeterminate spinner until a callback hides it.
        actionButton.setShowProgressBackground(false);
        actionButton.setIndeterminate(true);
        act.resultHandler.setListener(this);
        act.resultHandler.setLoggedIn(true);
        act.resultHandler.startLogin(MainActivity.requestCodeSignIn);
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            String message = result.getString("message");
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            actionButton.hideProgress();
        }
    }

    @Override
    public void onLoginSuccess() {
        getActivity().finish();
        MainActivity.NavigationController.getInstance().reset();
    }

    @Override
    public void onLoginFailure() {
        View view = getView();
        actionButton.hideProgress();
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_facebook);
        fab.show(true);
        fab = (FloatingActionButton) view.findViewById(R.id.fab_google);
        fab.show(true);
    }

    @Override
    public void onLoginStarted() {

    }

    /**
     * Set by onProviderButtonClick; null until a provider button is tapped.
     */
    private FloatingActionButton actionButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_detail, container, false);
        arguments = getArguments();
        // Validation results come back to this fragment through the listener callbacks.
        validator = new Validator(this);
        validator.setValidationListener(this);
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        emailField = (EditText) view.findViewById(R.id.redemEmail);
        // The arguments must carry "image" and "desc" here, and "id" for the claim.
        imageView.setImageUrl(arguments.getString("image"), imageLoader);
        desc.setText(arguments.getString("desc"));
        view.findViewById(R.id.redem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });
        // Reads the stored user's type from the local database; only NORMAL users get the provider
        // buttons, and every other type has the button menu hidden.
        UserDbHelper mDbHelper = new UserDbHelper(getActivity());
        Cursor userCursor = mDbHelper.queryUser();
        UserType type = UserType.fromCode(userCursor.getInt(userCursor.getColumnIndex("userType")));
        // Cursor and helper are closed right after the single read.
        userCursor.close();
        mDbHelper.close();
        if (type == UserType.NORMAL) {
            FloatingActionButton fab;
            fab = (FloatingActionButton) view.findViewById(R.id.fab_facebook);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProviderButtonClick(v);
                }
            });
            fab = (FloatingActionButton) view.findViewById(R.id.fab_google);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProviderButtonClick(v);
                }
            });
        } else {
            view.findViewById(R.id.fab_menu).setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Final so the claim task can send it.
        final String email = emailField.getText().toString();

        // Checks the text for emptiness again after the NotEmpty rule; matches("") is
        // true only for an empty string.
        if (email.matches("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.redem_blank_email), Toast.LENGTH_SHORT).show();
        } else {
            // Nothing is sent until the user confirms; the negative button has no listener and
            // only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.redem_message))
                    .setPositiveButton(getActivity().getString(R.string.redem_pos),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    AuthTask claimReward = new AuthTask(getActivity()) {
                                        private ProgressDialog progressDialog;

                                        @Override
                                        protected JSONObject fetchResponse() {
                                            ApiClient api = new ApiClient(getActivity());
                                            // Claims the reward id from the arguments for the
                                            // entered email.
                                            return api.claimReward(arguments.getInt("id"), email);
                                        }

                                        @Override
                                        protected void onAuthenticated(JSONObject result) {
                                            try {
                                                Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                                                // On success, logs the analytics event and replaces
                                                // the stored userPoints preference with the server's
                                                // new_points string, then rebuilds the options menu.
                                                if (result.getBoolean("success")) {
                                                    String id = Integer.toString(arguments.getInt("id"));
                                                    AppController.getInstance().trackEvent("Success redem", "Reward: " + id, email);
                                                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                                    editor.putString("userPoints", result.getString("new_points"));
                                                    // commit() writes the preference synchronously,
                                                    // unlike apply().
                                                    editor.commit();
                                                    getActivity().invalidateOptionsMenu();
                                                }
                                            } catch (JSONException ex) {

                                            }
                                        }

                                        @Override
                                        protected void onFinished() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        protected void onFailed() {
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = new ProgressDialog(getActivity());
                                            progressDialog.setMessage(getActivity().getString(R.string.dialog_waiting));
                                            progressDialog.show();
                                        }
                                    };

                                    claimReward.execute();

                                }
                            }).setNegativeButton(getActivity().getString(R.string.redem_neg),
                            null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
