/*
 * Scans storage for APK files in the background as soon as it is constructed and publishes their
 * package info through one LiveData. The outer BusHelper task lists the files; it posts null when
 * there are none and otherwise starts one more task per file. Each successful parse is appended to
 * apkList and the whole list posted again, so observers see it grow one entry at a time.
 */
package com.android.secureguard.ui.appmanager.apkmanager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.secureguard.libcommon.BusHelper;
import com.android.secureguard.libcommon.FileUtils;
import com.android.secureguard.libcommon.StorageUtils;
import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkViewModel extends ViewModel {
    private MutableLiveData<List<AppUtils.AppInfo>> apkLiveData = new MutableLiveData<>();
    /**
     * Holds parsed entries; the same instance is posted on every update.
     */
    List<AppUtils.AppInfo> apkList = new ArrayList<>();

    public ApkViewModel() {
        loadApks();
    }

    private void loadApks() {
        BusHelper.register(new BusHelper.EventSubscriber() {
            @Override
            public Object doInBackground() throws Throwable {
                List<File> files = StorageUtils.listApkFiles();
                if (files.size() == 0) {
                    // null, not an empty list, tells observers that no files were found.
                    apkLiveData.postValue(null);
                    return null;
                }
                // Each file is read in a task of its own.
                for (File file : files) {
                    BusHelper.register(new BusHelper.EventSubscriber<AppUtils.AppInfo>() {
                        @Override
                        public AppUtils.AppInfo doInBackground() {
                            return FileUtils.getApkInfo(file);
                        }

                        @Override
                        public void onSuccess(AppUtils.AppInfo apkInfo) {
                            // Files whose info comes back null are skipped without a post.
                            if (apkInfo != null) {
                                apkList.add(apkInfo);
                                apkLiveData.postValue(apkList);
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    public MutableLiveData<List<AppUtils.AppInfo>> getApkLiveData() {
        return apkLiveData;
    }

    /**
     * setValue must run on the main thread, unlike the postValue calls made from the scan
     * callbacks.
     */
    public void setApkList(List list) {
        apkLiveData.setValue(list);
    }
}
