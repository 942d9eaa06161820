/*
 * Shows a number field and a call button. Each click trims the text, logs the number and starts an
 * ACTION_CALL intent with a tel: URI, which asks the system to place the call directly rather than
 * open a dialer with the number filled in.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.util.Logger;

/**
 * The launcher's own call screen: a number and a call button
 */
public class PhoneCallActivity extends Activity {

    Logger logger = Logger.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_call);

        final EditText numberField = findViewById(R.id.edtPhoneNumber);
        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = numberField.getText().toString().trim();
                logger.logInfoWithTag("PHONE_CALL", "Calling number: " + number);
                // ACTION_CALL needs the CALL_PHONE permission; without it startActivity throws a
                // SecurityException.
                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(call);
            }
        });
    }
}
