/*
 * Activity that only inflates activity_explore_sub_list as its content view, so everything it
 * shows is defined by that layout.
 */
package com.evnevio.explore;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.telegram.messenger.R;

public class ExploreSubListActivity extends AppCompatActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_sub_list);
	}
}
