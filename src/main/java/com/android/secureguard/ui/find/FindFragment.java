/*
 * Shows a news feed from the news SDK inside this tab. The inflated view and its container are
 * kept in static fields. A later onCreateView with the same container therefore returns that view
 * without requesting SDK config and location again or replacing the news fragment. releaseViews
 * drops the cached view and empties the container, so the next call rebuilds everything.
 */
package com.android.secureguard.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.oblevel.sdk.news.OblevelNewsSdk;
import com.oblevel.sdk.news.ui.NewsFragment;

public class FindFragment extends BaseFragment {

    private static ViewGroup cachedContainer;
    private static View cachedView;

    public static void releaseViews(){
        if(cachedView != null){
            cachedView = null;
        }

        if(cachedContainer != null){
            cachedContainer.removeAllViews();
            cachedContainer = null;
        }
    }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Reuse the inflated view unless the container changed
      if(cachedView == null || cachedContainer != container){
          cachedContainer = container;

          OblevelNewsSdk.requestSdkConfig();
          OblevelNewsSdk.requestLocation();

          cachedView = inflater.inflate(R.layout.fragment_find, container, false);

          FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
          // The SDK's news fragment goes into R.id.container through the parent fragment manager,
          // so it is placed only when the view is rebuilt.
          transaction.replace(R.id.container, NewsFragment.newInstance("news", false));
          transaction.commit();
      }

      return cachedView;
  }
}
