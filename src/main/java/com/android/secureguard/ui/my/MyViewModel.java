/*
 * Keeps one text LiveData set to a fixed string at construction and exposes it read-only through
 * getText, while the mutable field stays private.
 */
package com.android.secureguard.ui.my;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MyViewModel extends ViewModel {

    private MutableLiveData<String> text;

    public MyViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is my fragment");
    }

    public LiveData<String> getText() {
        return text;
    }

}
