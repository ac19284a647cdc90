/*
 * Builds the home grid of tool shortcuts and launches the matching screen when one is tapped. The
 * constructor fixes the four entries. Each bound row carries its MenuItem2 as the view tag. One
 * shared click listener reads that tag, picks a target activity by title resource and starts it,
 * unless a storage permission check fails. Targets are named by class-name strings within this
 * app's package, so the compiler does not check them.
 */
package com.android.secureguard.ui.home;

import android.Manifest.permission;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

  private Context context;

  private List<MenuItem2> items = new ArrayList<>();

  /**
   * Shared by every row. It depends on onBindViewHolder having set the tag before any click
   * arrives.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          MenuItem2 item = (MenuItem2) view.getTag();
          Intent intent = new Intent();
          // The context passed in need not be an activity, and starting an activity from a
          // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Stays true for targets without a permission check. The storage-based tools overwrite
          // it with the permission result.
          boolean needJump = true;

          // Keyed on the title string resource, so every title in the list needs its own case.
          switch (item.titleRes){
              case R.string.app_manager:
                  // Both read and write storage must be granted. Otherwise a toast is shown and
                  // the launch below is skipped, although the component is still set.
                  needJump = PermissionUtils.arePermissionsGranted(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
                  if(!needJump){
                      Toast.makeText(context, "请打开存储空间权限", Toast.LENGTH_LONG).show();
                  }
                  // An explicit component in this app's own package, so the target must be
                  // declared in this app's manifest for the start to succeed.
                  intent.setComponent(new ComponentName(context.getPackageName(), "com.android.secureguard.ui.appmanager.AppManagerActivity"));
                  break;
              case R.string.ad_skip:
                  // This tool has no storage check, so it always launches.
                  intent.setComponent(new ComponentName(context.getPackageName(), "com.zfdang.touchhelper.TouchHelperActivity"));
                  break;
              case R.string.cache_clean:
                  needJump = PermissionUtils.arePermissionsGranted(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
                  if(!needJump){
                      Toast.makeText(context, "请打开存储空间权限", Toast.LENGTH_LONG).show();
                  }
                  intent.setComponent(new ComponentName(context.getPackageName(), "com.android.secureguard.ui.clear.ClearActivity"));
                  break;
              // Same permission rule as the other storage-based tools: no launch unless both
              // permissions are granted.
              case R.string.wechat_clean:
                  needJump = PermissionUtils.arePermissionsGranted(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
                  if(!needJump){
                      Toast.makeText(context, "请打开存储空间权限", Toast.LENGTH_LONG).show();
                  }
                  intent.setComponent(new ComponentName(context.getPackageName(), "com.android.wechatclean.activity.WeChatSpecialActivity"));
                  break;
                case R.string.Hongbao_helper:
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.android.accessibilityservicemodule.activities.MainActivity"));
                  break;
          }

          // Skipped only when a storage check set this flag to false.
          if(needJump){
              context.startActivity(intent);
          }

      }
  };
  /**
   * The order of these adds is the grid order: cache_clean, wechat_clean, app_manager, then
   * ad_skip, laid out two per row by the home fragment.
   */
  public MenuAdapter(Context context){
    this.context = context;
      items.add(new MenuItem2(R.string.cache_clean, R.string.cache_clean_hint, R.drawable.icon_clear));
      items.add(new MenuItem2(R.string.wechat_clean, R.string.wechat_clean_hint, R.drawable.icon_wechat_clear));
      items.add(new MenuItem2(R.string.app_manager, R.string.app_manager_hint, R.drawable.icon_app_manager));
      items.add(new MenuItem2(R.string.ad_skip, R.string.ad_skip_hint, R.drawable.icon_touch_help));
  }

  @Override
  public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
    MenuItem2 item = items.get(i);
    menuViewHolder.titleView.setText(item.titleRes);
    menuViewHolder.hintView.setText(item.hintRes);
    menuViewHolder.iconView.setImageResource(item.iconRes);
    // The shared click listener casts this tag back to MenuItem2.
    menuViewHolder.rootView.setTag(item);
  }

  @Override
  public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(context).inflate(R.layout.main_menu_item, viewGroup, false);
    return new MenuViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  class MenuViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView hintView;
    private ImageView iconView;
    private View rootView;

    public MenuViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.main_menu_item_title);
      hintView = itemView.findViewById(R.id.main_menu_item_hint);
      iconView = itemView.findViewById(R.id.main_menu_item_icon);
      rootView = itemView;
      // Set once per holder. The clicked item is found through the tag, so a recycled holder needs
      // no new listener.
      itemView.setOnClickListener(clickListener);
    }
  }
}
