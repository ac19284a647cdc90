/*
 * Holds a fixed placeholder text as LiveData. It is set once in the constructor and no shown
 * method changes it.
 */
package com.android.secureguard.ui.find;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FindViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public FindViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is find fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
