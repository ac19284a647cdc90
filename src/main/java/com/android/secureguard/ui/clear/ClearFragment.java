/*
 * Drives the cache-clearing screen, which shows the scan's current path, the list of apps with
 * cache, a total size and a clear button. adapterCallback is registered with BusHelper. Its
 * create() builds the adapter, which runs the scan and posts each package name into
 * ClearViewModel, whose LiveData updates the path label. Its onEvent() then attaches the adapter
 * to the list, unlocks select-all and shows the total. Until then adapter can be null, so the
 * select-all and clear handlers check it first, and the subscriber is unregistered in
 * onDestroyView.
 */
package com.android.secureguard.ui.clear;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.android.secureguard.libcommon.BusHelper;

public class ClearFragment extends BaseFragment {

  private ClearViewModel viewModel;
  private TextView cacheSize;
  private TextView cacheSizeUnit;
  private TextView cachePath;
  private RecyclerView list;
  private CheckBox selectAll;
  private CardView clearButton;
  private TextView clearBtnText;
  private ClearAdapter adapter;

  /**
   * Runs after initViews, so every view that these observers and callbacks write into has already
   * been found.
   */
  private void observeViewModel(){
    viewModel.getCurrentPath().observe(getViewLifecycleOwner(), new Observer<String>() {
      @Override
      public void onChanged(@Nullable String s) {
        cachePath.setText("扫描垃圾文件: " + s);
      }
    });

    BusHelper.register(adapterCallback);
  }

  private void initViews(View view){
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    // The cast assumes the host is an AppCompatActivity. The toolbar becomes its action bar with
    // an up button.
    AppCompatActivity activity = ((AppCompatActivity)getActivity());
    activity.setSupportActionBar(toolbar);
    if(activity.getSupportActionBar() != null){
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    cacheSize = view.findViewById(R.id.cache_size);
    // Shows a zero total until updateCacheSize replaces it after the scan.
    cacheSize.setText("0.00");
    cacheSizeUnit = view.findViewById(R.id.cache_size_unit);
    cachePath = view.findViewById(R.id.cache_path);
    list = view.findViewById(R.id.clear_list);
    selectAll = view.findViewById(R.id.select_all);
    clearButton = view.findViewById(R.id.clear_button);

    // Ticking or unticking select-all sets every row the same way. While adapter is still null,
    // the change is ignored.
    selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(adapter != null){
          adapter.selectAll(b);
        }
      }
    });

    // Clears the selected apps' caches, then recomputes the total from the rows that are left.
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(adapter != null){
          adapter.removeSelected();
          updateCacheSize();
        }
      }
    });

    // Select-all stays locked until the scan has finished
    selectAll.setChecked(true);
    // The setChecked(true) above fires the listener while adapter is still null, so it has no
    // effect. The checked state matches new ClearItem rows, which start selected.
    selectAll.setClickable(false);

    clearBtnText = view.findViewById(R.id.clear_btn_text);
  }

  /**
   * Formats the adapter's total in 1024-based steps with two decimals. For example, 1,572,864
   * bytes shows as 1.50 MB, 512 shows as 512.00 B, and a negative total shows as 0.00 B. It
   * dereferences adapter, so it may only run once the adapter exists.
   */
  private void updateCacheSize(){
    long size = adapter.getTotalSize();
    String sizeText = "0.00";
    String unitText = "B";

    if(size < 0){
      sizeText = "0.00";
    }else if(size < 1024){
      sizeText = String.format("%.2f", (double)size);
    }else if(size < 1024 * 1024){
      sizeText = String.format("%.2f", (double)size / 1024);
      unitText = "KB";
    }else if(size < 1024 * 1024 * 1024){
      sizeText = String.format("%.2f", (double)size / (1024 * 1024));
      unitText = "MB";
    }else{
      sizeText = String.format("%.2f", (double) size / (1024 * 1024 * 1024));
      unitText = "GB";
    }

    cacheSize.setText(sizeText);
    cacheSizeUnit.setText(unitText);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Scoped to the fragment, so the path LiveData outlives a single view.
    viewModel = new ViewModelProvider(this).get(ClearViewModel.class);
    View view = inflater.inflate(R.layout.fragment_clear, container, false);
    initViews(view);
    // Must follow initViews, because the observer and the bus callback write into the views found
    // there.
    observeViewModel();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the register call in observeViewModel, so the callback stops touching views once
    // they are gone.
    BusHelper.unregister(adapterCallback);
  }

  // Builds the adapter (scanning caches) and then binds it to the list
  private BusHelper.EventSubscriber<ClearAdapter> adapterCallback = new BusHelper.EventSubscriber<ClearAdapter>() {
      @Override
      public ClearAdapter create() {
          // Assigning the field here lets the select-all and clear handlers use the adapter. Each
          // scanned package is posted as the current path.
          adapter = new ClearAdapter(getContext(), new ClearAdapter.ScanListener() {
              @Override
              public void onFileScanned(String path) {
                  viewModel.postPath(path);
              }
          });
          return adapter;
      }

      @Override
      public void onEvent(ClearAdapter adapter) {
          // Any error while binding is only printed, and the list then stays without an adapter.
          try{
              list.setAdapter(adapter);
              list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
              list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
              // Replaces the last package name shown with the scan-complete text.
              viewModel.postPath(getString(R.string.scan_complete));
              // Unlocking select-all only here means it cannot be pressed before the adapter
              // exists.
              selectAll.setClickable(true);
              clearBtnText.setText("一键清理");
              updateCacheSize();
          }catch (Exception e){
              e.printStackTrace();
          }
      }
  };
}
