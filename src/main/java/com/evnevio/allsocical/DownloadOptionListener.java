/*
 * Callback through which a download dialog reports the option the user picked.
 */
package com.evnevio.allsocical;

import android.view.View;

public interface DownloadOptionListener {
	public void onChoice(int choice); 
	public void onChoiceView(int position,View view);
	
}
