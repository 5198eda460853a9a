/*
 * Shows the privacy policy screen from its layout; tapping the back image only finishes the
 * activity, which returns to whichever screen started it.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's scrolling TextView holds the policy text from the string resources.
        setContentView(R.layout.activity_privacy_policy);

        back = findViewById(R.id.backPrivacy);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
