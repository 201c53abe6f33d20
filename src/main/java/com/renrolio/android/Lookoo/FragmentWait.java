/*
 * Shows a static waiting screen. onCreateView inflates the fragment_wait layout without attaching
 * it to the container and keeps the view in a field. newInstance only calls the no-argument
 * constructor, and onCreate adds nothing to the superclass.
 */
package com.renrolio.android.Lookoo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentWait extends Fragment {
	private View view = null;
   
	public static FragmentWait newInstance() {
		FragmentWait result;
		
		result = new FragmentWait();
		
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
        
        view = inflater.inflate(R.layout.fragment_wait, container, false);
        
        return view;
    }
}
