/*
 * Drives multi-select deletion in the cleanup file list. Item clicks toggle FileInfo.selected and
 * the selectedItems list together. The cleanup button runs a favourite check, then a confirmation
 * dialog, then FileDeleteTask. The CleanupHost given at construction supplies the views and owns
 * the items; this class only keeps references to the ones selected. While the task runs, a
 * progress dialog is shown and a toast text waits in pendingToast. The task's onFinish callback
 * dismisses the dialog, shows the toast and reloads currentPath through refresh. currentPath is
 * never assigned here, so a caller must set it.
 */
package com.android.wechatclean.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.android.wechatclean.R;
import com.android.wechatclean.f.AppSettings;
import com.android.wechatclean.f.FileCleanupUtil;
import com.android.wechatclean.f.FileDeleteTask;
import com.android.wechatclean.model.FileInfo;

import java.util.ArrayList;

public class CleanupController implements FileDeleteTask.OnActionCallBack {
    public static final int REQUEST_DELETE = 1005;
    public static final int REQUEST_REFRESH = 1006;
    public static final int REQUEST_CANCEL = 1008;

    ProgressDialog progressDialog;
    private ArrayList<FileInfo> selectedItems = new ArrayList<>();
    private CleanupHost host;
    private ListView fileListView;
    private Button cleanupButton;
    /**
     * Holds the completion message built when a delete starts, which onFinish shows once. It is
     * reset to empty afterwards, and the cancel button also empties it, so no success toast
     * follows a cancel.
     */
    private String pendingToast;
    private Context context;
    private FileDeleteTask deleteTask;
    public String currentPath;

    /**
     * initViews looks the views up through the host straight away. A view that is not found stays
     * null, and every later use of cleanupButton checks for that.
     */
    public CleanupController(CleanupHost host) {
        this.host = host;
        this.context = host.getContext();
        this.deleteTask = new FileDeleteTask(this, this.context);
        initViews();
    }

    /**
     * Works on a copy of the list so the dialog acts on the items chosen at the time of the click.
     * An item counts as a folder by its folder field, not by isDirectory. Example: 2 folders and 3
     * files select the folder-and-file message with (2, 3). 1 folder and 0 files select the
     * single-folder message. 0 folders and 4 files select the plural file message with 4.
     */
    private void confirmDelete(final ArrayList<FileInfo> items){
        final ArrayList<FileInfo> itemsTmp = new ArrayList<>(items);
        int nSize = itemsTmp.size();
        int folderNum = 0;
        for (int i=0; i<nSize; i++) {
            final FileInfo item = itemsTmp.get(i);
            if (item.folder) {
                folderNum++;
            }
        }
        String  message = null;
        int fileNum = nSize - folderNum;
        if (folderNum == 0) {
            if (fileNum == 1) {
                message = context.getString(R.string.operation_delete_file_confirm_message);
            } else {
                message = context.getString(R.string.operation_delete_files_confirm_message, fileNum);
            }
        } else if (folderNum == 1){
            if (fileNum == 0) {
                message = context.getString(R.string.operation_delete_folder_confirm_message);
            } else {
                message = context.getString(R.string.operation_delete_folder_file_confirm_message, folderNum, fileNum);
            }
        } else {
            if (fileNum == 0) {
                message = context.getString(R.string.operation_delete_folders_confirm_message, folderNum);
            } else {
                message = context.getString(R.string.operation_delete_folder_file_confirm_message, folderNum, fileNum);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (cleanupButton != null) {
                    cleanupButton.setEnabled(false);
                }
                // Only the first item's path is checked for write permission, and this step
                // expects at least one item. Items leave the host list only when startDelete
                // accepts the batch. A refused start removes nothing and shows no progress.
                final FileInfo firstItem = itemsTmp.get(0);
                if (FileCleanupUtil.needsWritePermission(context, firstItem.path)) {
                    Toast.makeText(context, context.getString(R.string.delete_deny), Toast.LENGTH_SHORT).show();
                }else if (deleteTask.startDelete(itemsTmp)) {
                    for(FileInfo item : itemsTmp) {
                        host.removeItem(item);
                    }
                    showProgress(context.getString(R.string.operation_delete), context.getString(R.string.operation_deleting), true);
                    // Example: three items give R.string.delete, a space, 3, a space and
                    // R.string.item joined into one string.
                    pendingToast = new StringBuilder()
                                                    .append(context.getString(R.string.delete))
                                                    .append(" ")
                                                    .append(itemsTmp.size())
                                                    .append(" ")
                                                    .append(context.getString(R.string.item))
                                                    .toString();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
    private void initViews(){
        fileListView = (ListView) this.host.findViewById2(R.id.file_path_list);
        if(fileListView != null) {
            fileListView.setLongClickable(true);
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onItemToggled(adapterView, view, i, l);
                }
            });
        }

        cleanupButton = (Button) this.host.findViewById2(R.id.cleanup_button);
        if(cleanupButton != null) {
            cleanupButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onCleanupClick();
                }

            });
        }
    }

    /**
     * Only REQUEST_REFRESH does any work; every other code is ignored.
     */
    @Override
    public void onAction(int requestType){
        switch (requestType){
        case REQUEST_REFRESH:
            refresh();
            break;

        default:
            break;
        }
    }

    /**
     * The reference is cleared only when the dialog is showing. A dialog that is already hidden
     * keeps its reference until showProgress replaces it.
     */
    public void dismissProgress() {
        if (isProgressShowing()) {
            this.progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isBusy() {
        return deleteTask.isRunning();
    }

    /**
     * Unmarks each selected item, skipping nulls, empties the list and asks the host to redraw.
     * Nothing happens when the selection is empty.
     */
    public void clearSelection() {
        if (selectedItems.size() > 0) {
            for( FileInfo item : selectedItems) {
                if(item == null) {
                    continue;
                }
                item.selected = false;
            }
            selectedItems.clear();
            host.notifyDataChanged();
        }
        if (this.cleanupButton != null && this.cleanupButton.isEnabled()
            && selectedItems.size() > 0) {
            for( FileInfo item : selectedItems) {
                if(item == null) {
                    continue;
                }
                item.selected = false;
            }
            selectedItems.clear();
            host.notifyDataChanged();
        }
    }

    public FileInfo getItemAt(int i){
        return this.host.getItem(i);
    }

    public ArrayList<FileInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns true only while the task is both pending and running. isOperationRunning, by
     * contrast, needs only one of the two.
     */
    public boolean isDeleteAvailable(){
        return deleteTask.isPending() && deleteTask.isRunning();
    }

    /**
     * Checks currentPath and then each selected path against AppSettings favourites. A missing
     * host or settings instance counts as no favourite.
     */
    public boolean hasFavoriteItem() {
        final ArrayList<FileInfo> selectedItems = new ArrayList<FileInfo>(getSelectedItems());
        if(host == null) {
            return false;
        }

        AppSettings settings = AppSettings.getInstance();

        if(settings != null && settings.isFavorite(currentPath)) {
            return true;
        }
        if(settings != null)
        for(FileInfo item: selectedItems) {
            if(settings.isFavorite(item.path)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPathExcluded(String path){
        return deleteTask.isExcluded(path);
    }

    /**
     * Posts refresh to the UI thread through the host, so the list reloads on the UI thread
     * whichever thread calls back.
     */
    @Override
    public void onFinish() {
        dismissProgress();
        if (!TextUtils.isEmpty(this.pendingToast)) {
            Toast.makeText(this.context, this.pendingToast, Toast.LENGTH_SHORT).show();
            this.pendingToast = "";
        }
        host.runOnUiThread(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public boolean isProgressShowing(){
        return progressDialog != null && this.progressDialog.isShowing();
    }

    public boolean isOperationRunning() {
        return this.deleteTask.isPending() || this.deleteTask.isRunning();
    }

    /**
     * Compares counts only. Example: 3 host items with 3 selected gives true. An empty list or an
     * empty selection gives false.
     */
    public boolean isAllSelected(){
        if(this.host.getItemCount() == 0){
            return false;
        }
        if(this.selectedItems.size() == 0){
            return false;
        }
        return this.selectedItems.size() == this.host.getItemCount();
    }

    /**
     * If there is no item at this position, the host reloads currentPath instead of toggling
     * anything. Otherwise the list, the row's checkbox and item.selected flip together. The row
     * must contain R.id.file_checkbox.
     */
    public void onItemToggled(AdapterView<?> adapterView, View view, int position, long id) {
        FileInfo item = this.host.getItem(position);
        if(item == null) {
            host.loadPath(currentPath);
            return;
        }
        boolean selected = item.selected;
        CheckBox checkBox = view.findViewById(R.id.file_checkbox);
        if(selected) {
            selectedItems.remove(item);
            checkBox.setChecked(false);
        }else {
            selectedItems.add(item);
            checkBox.setChecked(true);
        }
        item.selected = !selected;
        if(this.cleanupButton != null) {
            // The button is enabled whenever anything is selected. The host is told whether every
            // item is selected; for example, 2 of 5 passes false.
            this.cleanupButton.setEnabled(this.selectedItems.size() > 0);
            host.setCleanupEnabled(selectedItems.size() == host.getItemCount());
        }
    }

    /**
     * If the current folder or any selected item is a favourite, the delete stops with a toast.
     * refresh then clears the selection and the button is disabled.
     */
    public void onCleanupClick() {
        if(hasFavoriteItem()) {
            Toast.makeText(context, R.string.removed_favorite_first, Toast.LENGTH_LONG).show();
            refresh();
            if(this.cleanupButton != null) {
                cleanupButton.setEnabled(false);
            }
            return;
        }
        confirmDelete(getSelectedItems());
    }

    /**
     * Clearing first keeps items from being added twice when a selection already exists.
     */
    public void selectAll() {
        selectedItems.clear();
        for(FileInfo item : this.host.getAllItems()) {
            item.selected = true;
            selectedItems.add(item);
        }
        host.notifyDataChanged();
    }

    public void toggleSelectAll() {
        if(host.getItemCount() == 0) {
            return;
        }
        // While the static operating flag is set, only a note is shown. Otherwise this selects
        // everything, or clears the selection if everything is already selected, keeping the
        // button and the host flag in step.
        if(FileDeleteTask.operating) {
            Toast.makeText(this.context, R.string.cancel_option_note, Toast.LENGTH_SHORT).show();
        }else {
            if (!this.isAllSelected()) {
                this.selectAll();
                if (this.cleanupButton != null) {
                    this.cleanupButton.setEnabled(true);
                    this.host.setCleanupEnabled(true);
                }
            } else {
                this.clearSelection();
                if (this.cleanupButton != null) {
                    this.cleanupButton.setEnabled(false);
                    this.host.setCleanupEnabled(false);
                }
            }

        }
    }

    public void refresh(){
        clearSelection();
        host.loadPath(currentPath);
    }


    /**
     * Creates a new dialog on every call and replaces the stored one. The dialog is never
     * dismissed by back or by outside taps. cancelable only adds a button that stops the task,
     * reloads the list and clears pendingToast.
     */
    public void showProgress(String titleText, String msgText, boolean cancelable) {
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setTitle(titleText);
        progressDialog.setMessage(msgText);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (cancelable) {
            progressDialog.setButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteTask.cancel();
                    refresh();
                    dialogInterface.cancel();
                    pendingToast = "";
                }
            });
        }
        progressDialog.show();
    }
}
