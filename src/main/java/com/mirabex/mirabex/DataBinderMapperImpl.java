/*
 * Builds Android data-binding objects for eight layouts by mapping layout resource ids and
 * root-view tags to binding classes. A static SparseIntArray turns each R.layout id into a local
 * constant from 1 to 8. getDataBinder switches on that constant, checks the view's tag against the
 * expected "layout/<name>_0" string and constructs the paired binding. getLayoutId goes the other
 * way, from tag to R.layout id, through LayoutTags. convertBrIdToString reads the two-entry BrKeys
 * table, and collectDependencies returns the library's base adapters mapper as the one dependency.
 */
package com.mirabex.mirabex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.binding.AddCompInfoBindingImpl;
import app.binding.FilterBindingImpl;
import app.binding.QuantityFormBindingImpl;
import app.binding.TaskDateBindingImpl;
import app.binding.TaskQrcodeBinding;
import app.binding.TaskSelectBindingImpl;
import app.binding.TaskTextBinding;
import app.binding.WarehouseFormBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * kept to mean "layout not handled by this mapper".
   */
  private static final int LAYOUT_ACTIVITYCOMPSFILTER = 1;
  private static final int LAYOUT_ACTIVITYLOADINGSHEETEDIT = 2;
  private static final int LAYOUT_ACTIVITYPRODUCTSFILTERNEW = 3;
  private static final int LAYOUT_FRAGMENTADDCOMPINFO = 4;
  private static final int LAYOUT_FRAGMENTTASKDATE = 5;
  private static final int LAYOUT_FRAGMENTTASKQRCODE = 6;
  private static final int LAYOUT_FRAGMENTTASKSELECT = 7;
  private static final int LAYOUT_FRAGMENTTASKTEXT = 8;

  /**
   * Capacity 8 matches the eight entries below. A layout added here also needs a case in
   * getDataBinder and a tag entry in LayoutTags, or it either falls through to null or cannot be
   * found by tag.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comps_filter, LAYOUT_ACTIVITYCOMPSFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_loading_sheet_edit, LAYOUT_ACTIVITYLOADINGSHEETEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_products_filter_new, LAYOUT_ACTIVITYPRODUCTSFILTERNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_comp_info, LAYOUT_FRAGMENTADDCOMPINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_date, LAYOUT_FRAGMENTTASKDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_qrcode, LAYOUT_FRAGMENTTASKQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_select, LAYOUT_FRAGMENTTASKSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_task_text, LAYOUT_FRAGMENTTASKTEXT);
  }

  @Override
  public List<androidx.databinding.DataBinderMapper> collectDependencies() {
    // Sized for exactly the one dependency added below.
    ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
    // An id absent from the table, such as a layout from another module, gives 0 here, so the
    // block is skipped and null is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout whose root view has no tag throws
      // rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case pairs a layout with the binding class it constructs, for example
      // activity_comps_filter with WarehouseFormBindingImpl. A tag that is not exactly the
      // expected String, such as one ending in _1 or a non-String object, reaches the
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCOMPSFILTER: {
          if ("layout/activity_comps_filter_0".equals(tag)) {
            return new WarehouseFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_comps_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOADINGSHEETEDIT: {
          if ("layout/activity_loading_sheet_edit_0".equals(tag)) {
            return new QuantityFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_loading_sheet_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCTSFILTERNEW: {
          if ("layout/activity_products_filter_new_0".equals(tag)) {
            return new FilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_products_filter_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDCOMPINFO: {
          if ("layout/fragment_add_comp_info_0".equals(tag)) {
            return new AddCompInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_comp_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKDATE: {
          if ("layout/fragment_task_date_0".equals(tag)) {
            return new TaskDateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_date is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKQRCODE: {
          if ("layout/fragment_task_qrcode_0".equals(tag)) {
            return new TaskQrcodeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_qrcode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKSELECT: {
          if ("layout/fragment_task_select_0".equals(tag)) {
            return new TaskSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_select is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKTEXT: {
          if ("layout/fragment_task_text_0".equals(tag)) {
            return new TaskTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_task_text is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP, because every constant from 1
    // to 8 has a case that either returns or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and an unknown tag yield 0, the same "not found" value that getDataBinder
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTags.sKeys.get(tag);
    // Checking for null before returning avoids a NullPointerException from auto-unboxing a
    // missing map entry.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // An empty or null array returns early so that views[0] below is always safe to read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so even a known layout with a tagged first view returns null.
      // Only an untagged first view changes the outcome, by throwing.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    String tmpVal = BrKeys.sKeys.get(localId);
    return tmpVal;
  }

  private static class BrKeys {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewmodel");
    }
  }

  private static class LayoutTags {
    /**
     * These keys must match the tag literals in getDataBinder character for character, or
     * getLayoutId returns 0 for a tag that getDataBinder accepts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_comps_filter_0", R.layout.activity_comps_filter);
      sKeys.put("layout/activity_loading_sheet_edit_0", R.layout.activity_loading_sheet_edit);
      sKeys.put("layout/activity_products_filter_new_0", R.layout.activity_products_filter_new);
      sKeys.put("layout/fragment_add_comp_info_0", R.layout.fragment_add_comp_info);
      sKeys.put("layout/fragment_task_date_0", R.layout.fragment_task_date);
      sKeys.put("layout/fragment_task_qrcode_0", R.layout.fragment_task_qrcode);
      sKeys.put("layout/fragment_task_select_0", R.layout.fragment_task_select);
      sKeys.put("layout/fragment_task_text_0", R.layout.fragment_task_text);
    }
  }
}
