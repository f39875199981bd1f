/*
 * Displays only the activity's title, in one TextView created in code and set as the entire
 * content view.
 */
package com.renroto.user.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class VerifyPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvtitle = new TextView(this);
        tvtitle.setText(getTitle());
        setContentView(tvtitle);
    }
}
