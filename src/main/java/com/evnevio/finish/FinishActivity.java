/*
 * Minimal activity that only inflates the finish layout; it keeps no state and does no other work.
 */
package com.evnevio.finish;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.telegram.messenger.R;

public class FinishActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
    }
}
