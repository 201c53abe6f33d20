/*
 * Coupon module fragment: it inflates the fragment_coupons layout, takes its title from the app
 * resources and answers node changes with false, meaning none affected its display. newInstance is
 * the factory callers use to create it.
 */
package com.renrolio.android.Lookoo.modules.coupons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import unnamed.ActivityModule;
import unnamed.MessageType;
import unnamed.NodeFiler;

public class FragmentCoupons extends Fragment implements ActivityModule {

  public static FragmentCoupons newInstance() {
    FragmentCoupons fragment = new FragmentCoupons();
    return fragment;
  }

  @Override
  public boolean handleNodeChange(String nodeId, MessageType nodeType, NodeFiler.NodeLocation modifiedBy) {
    // No node type is handled here, so every change is reported as not affecting this module.
    boolean hasChanged = false;
    return hasChanged;
  }

  @Override
  public String getTitle() {
    return LookooApplication.getAppResources().getString(R.string.activity_coupons_title);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final LookooApplication app = (LookooApplication)getActivity().getApplication();
    View fragmentView = inflater.inflate(R.layout.fragment_coupons, container, false);

    return fragmentView;
  }

}
