/*
 * Shows a static placeholder. onCreateView inflates the fragment_empty layout without attaching it
 * to the container and keeps the view in a field. newInstance only calls the no-argument
 * constructor, and onCreate adds nothing to the superclass.
 */
package com.renrolio.android.Lookoo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentEmpty extends Fragment {
	private View view = null;
   
	public static FragmentEmpty newInstance() {
		FragmentEmpty result;
		
		result = new FragmentEmpty();
		
        return result;
    }
	
    
    @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
   }
       
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	LookooApplication app;
        
    	// The cast needs the host activity's application to be a LookooApplication, or it throws
    	// ClassCastException.
    	app = (LookooApplication) getActivity().getApplication();         
        
        view = inflater.inflate(R.layout.fragment_empty, container, false);
        
        return view;
    }
}
