/*
 * Data binding mapper for this module that binds no layouts of its own and hands the framework the
 * base adapters mapper as a dependency. Both getDataBinder overloads look up the layout id in an
 * empty tag table, so the tag check is skipped and null is returned, while getLayoutId and
 * convertBrIdToString read the two static lookup tables.
 */
package com.android.wechatclean;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneratedDataBinderMapper extends DataBinderMapper {
  /**
   * Empty, so get returns its default of 0 for every layout id.
   */
  private static final SparseIntArray VIEW_TAG_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (VIEW_TAG_IDS.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // A null or empty array returns before view[0] is read.
    if(view == null || view.length == 0) {
      return null;
    }
    if (VIEW_TAG_IDS.get(layoutId) > 0) {
      if (view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.LAYOUT_IDS.get(tag);
    // A tag missing from the empty map, or a null tag above, gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered, as _all; any other id gives null.
    String tmpVal = BrIds.BR_NAMES.get(id);
    return tmpVal;
  }

  private static class BrIds {
    static final SparseArray<String> BR_NAMES = new SparseArray<String>(1);

    static {
      BR_NAMES.put(0, "_all");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<String, Integer>(0);

  }
}
