/*
 * Loads recommended apps once, when the view model is constructed, and splits the results that
 * RecommendRepository hands back one at a time into two growing lists, each published through its
 * own LiveData. Every result is also reported as an exposure event.
 */
package com.android.secureguard.ui.appmanager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.secureguard.ui.appmanager.recommend.AppDetailResponse;
import com.android.secureguard.ui.appmanager.recommend.RecommendRepository;
import com.android.secureguard.ui.appmanager.recommend.ReportHelper;

import java.util.ArrayList;
import java.util.List;

public class AppManagerViewModel extends ViewModel {
    private MutableLiveData<List<AppDetailResponse>> recommendLiveData = new MutableLiveData<>();
    private MutableLiveData<List<AppDetailResponse>> topLiveData = new MutableLiveData<>();

    private List<AppDetailResponse> recommendList = new ArrayList<>();
    private List<AppDetailResponse> topList = new ArrayList<>();

    /**
     * Counts results received so far. Example: results 1 to 10 raise it to 1..10 and join topList;
     * the eleventh makes it 11, which is over 10, so it becomes the first entry of recommendList.
     */
    int exposureCount = 0;

    public AppManagerViewModel() {
        loadRecommendations();
    }

    public void loadRecommendations() {
        RecommendRepository repository = new RecommendRepository();
        repository.loadRecommendList(new RecommendRepository.ResultCallback2() {
            @Override
            public void onResult(AppDetailResponse result) {
                // The first ten results fill the top row, the rest go to the list below.
                exposureCount++;
                if (exposureCount > 10) {
                    recommendList.add(result);
                    // postValue lets the callback publish from any thread; the same list object is
                    // posted each time with one more entry.
                    recommendLiveData.postValue(recommendList);
                } else {
                    topList.add(result);
                    topLiveData.postValue(topList);
                }
                // Reported for every result, whichever list it joined.
                ReportHelper.reportEvent("reportExposure", result);
            }
        });
    }

    public MutableLiveData<List<AppDetailResponse>> getRecommendLiveData() {
        return recommendLiveData;
    }

    public MutableLiveData<List<AppDetailResponse>> getTopLiveData() {
        return topLiveData;
    }
}
