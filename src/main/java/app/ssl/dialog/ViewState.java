/*
 * Holds a list of views with start and end indices; all fields are public and mutable.
 */
package app.ssl.dialog;

import android.view.View;

import java.util.List;

public class ViewState{
	
	public List<View> views;
	
	public int startIndex;
	
	public int endIndex;
	
	public ViewState(List<View> views, int startIndex, int endIndex){
		this.views = views;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

}
