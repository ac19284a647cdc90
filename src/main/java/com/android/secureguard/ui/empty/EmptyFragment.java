/*
 * A fragment with no view that finishes its host activity as soon as it resumes. onCreateView
 * returns null, so it draws nothing.
 */
package com.android.secureguard.ui.empty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.secureguard.base.BaseFragment;

public class EmptyFragment extends BaseFragment {

  @Override
  public void onResume() {
    super.onResume();
    getActivity().finish();
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }
}
