/*
 * Displays the activity_accept_policy layout and does nothing more: it reads no extras and sets no
 * listeners.
 */
package com.evnevio.explore;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.telegram.messenger.R;

public class AcceptPolicyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_policy);

    }

}
