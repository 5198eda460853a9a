// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template;
import android.support.v7.app.AppCompatActivity;
public class PrivacyPolicyActivity extends AppCompatActivity {
}
