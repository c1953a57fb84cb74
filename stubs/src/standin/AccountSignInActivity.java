/*
 * Stand-in for the Google and Facebook sign-in screens (sign-in services are not rebuilt here): the
 * person types the account's email and name and confirms, or backs out to cancel. The account's id
 * follows from the provider and the email; its photo is served by the stub server.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountSignInActivity extends Activity {

    /** A signed-in account of one provider. */
    public static class Account {
        public final String id, email, firstName, lastName, photoUrl;

        Account(String id, String email, String firstName, String lastName, String photoUrl) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.photoUrl = photoUrl;
        }
    }

    private static final Map<String, Account> signedIn = new HashMap<String, Account>();

    private EditText email, firstName, lastName;

    public static Intent newIntent(Context context, String provider) {
        return new Intent(context, AccountSignInActivity.class).putExtra("provider", provider);
    }

    /** The account a confirmed screen signed in, or null when the person backed out. */
    public static synchronized Account getAccount(String provider) {
        return signedIn.get(provider);
    }

    public static synchronized void signOut(String provider) {
        signedIn.remove(provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("provider") + " sign-in");
        layout.addView(title);
        email = field(layout, "Email", R.id.account_email);
        firstName = field(layout, "First name", R.id.account_first_name);
        lastName = field(layout, "Last name", R.id.account_last_name);
        Button confirm = new Button(this);
        confirm.setId(R.id.account_confirm);
        confirm.setText("Sign in");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int id) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setId(id);
        layout.addView(field);
        return field;
    }

    private void confirm() {
        for (EditText field : new EditText[] {email, firstName, lastName}) {
            if (TextUtils.isEmpty(field.getText())) {
                field.setError(field.getHint() + " is needed");
                return;
            }
        }
        String provider = getIntent().getStringExtra("provider");
        String address = email.getText().toString().trim();
        // A version 3 (MD5) UUID of provider and email, so the same pair always gives the same id,
        // unlike Google and Facebook, which assign account ids themselves.
        String id = UUID.nameUUIDFromBytes((provider + ":" + address).getBytes(StandardCharsets.UTF_8)).toString();
        synchronized (AccountSignInActivity.class) {
            signedIn.put(provider, new Account(id, address, firstName.getText().toString().trim(),
                    lastName.getText().toString().trim(), getString(R.string.account_photo_url)));
        }
        setResult(RESULT_OK);
        finish();
    }
}
