/*
 * Carries the most recent scanned path to the UI. postValue lets the scan report from any thread,
 * and observers receive the latest value on the main thread.
 */
package com.android.secureguard.ui.clear;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ClearViewModel extends ViewModel{
  private MutableLiveData<String> currentPath;

  public ClearViewModel() {
    currentPath = new MutableLiveData<>();
  }

  public void postPath(String path){
    currentPath.postValue(path);
  }

  public LiveData<String> getCurrentPath(){
    return currentPath;
  }
}
