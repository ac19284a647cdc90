/*
 * Robolectric tests for the cache-cleaning screen opened from the first home-grid entry. Before
 * each test three apps are installed, and two of them get a single cache file under external
 * storage of 1024 and 512 bytes, so a scan should list exactly those two. Each test starts the
 * screen through scanned(), which waits for the list's adapter. The list is then laid out before
 * row() looks up rows by their title text. The checks cover the listed sizes and total, the
 * select-all toggle, and which cache folders a clean empties.
 */
package com.android.secureguard.ui.clear;

import static com.android.secureguard.AppTestSupport.installApp;
import static com.android.secureguard.AppTestSupport.laidOut;
import static com.android.secureguard.AppTestSupport.startFromHomeGrid;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ClearTest {

    /**
     * Cache folders of alpha and beta (the cache directory itself, not img), kept so tests can
     * count what a clean leaves in them.
     */
    private File cacheA;
    private File cacheB;

    /**
     * Writes a zero-filled f.bin of the given size into the package's cache/img folder and returns
     * the cache folder one level above img; a clean that removes img leaves that folder with no
     * entries.
     */
    private static File cacheWith(String packageName, int bytes) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache/img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f.bin"))) {
            out.write(new byte[bytes]);
        }
        return dir.getParentFile();
    }

    @Before
    public void setUp() throws IOException {
        installApp("com.example.alpha", "Alpha", false);
        installApp("com.example.beta", "Beta", false);
        // The empty package gets no cache folder, so a scan leaves it out of the list.
        installApp("com.example.empty", "Empty", false);
        cacheA = cacheWith("com.example.alpha", 1024);
        cacheB = cacheWith("com.example.beta", 512);
    }

    private ClearActivity scanned() {
        ClearActivity activity = startFromHomeGrid(0, ClearActivity.class).get();
        // Tests read rows and totals only after the list has an adapter.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.clear_list)).getAdapter() != null);
        return activity;
    }

    private static String text(ClearActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans only the list's attached child views, so it finds nothing until the list has been laid
     * out; a title with no matching row fails the test with an AssertionError.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (((TextView) holder.itemView.findViewById(R.id.title)).getText().toString().equals(title)) {
                return holder;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void scanListsAppsWithCacheAndTotal() {
        ClearActivity activity = scanned();
        RecyclerView list = laidOut(activity, R.id.clear_list);

        // Two rows, since the empty package has no cache. 1024 bytes shows as 1.00 KB, and the
        // total of 1024 + 512 = 1536 bytes shows as 1.50 KB, split into a number view and a unit
        // view.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1.00 KB", ((TextView) row(list, "Alpha").itemView.findViewById(R.id.hint)).getText().toString());
        // Rows start checked after a scan.
        assertTrue(((CheckBox) row(list, "Beta").itemView.findViewById(R.id.checkbox)).isChecked());
        assertEquals("1.50", text(activity, R.id.cache_size));
        assertEquals("KB", text(activity, R.id.cache_size_unit));
        assertEquals("扫描垃圾文件: 扫描完成", text(activity, R.id.cache_path));
        assertEquals("一键清理", text(activity, R.id.clear_btn_text));
        assertTrue(activity.findViewById(R.id.select_all).isClickable());
    }

    @Test
    public void selectAllAndRowCheckbox() {
        ClearActivity activity = scanned();
        RecyclerView list = laidOut(activity, R.id.clear_list);
        // With both rows checked, select-all clears them; the list is laid out again so the rows
        // show the new state.
        activity.findViewById(R.id.select_all).performClick();
        laidOut(activity, R.id.clear_list);
        assertFalse(((CheckBox) row(list, "Alpha").itemView.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, "Beta").itemView.findViewById(R.id.checkbox)).isChecked());

        // Checking Alpha alone and cleaning removes its row, leaving one.
        row(list, "Alpha").itemView.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.clear_button).performClick();
        laidOut(activity, R.id.clear_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cleanEmptiesSelectedCachesAndDropsRows() {
        ClearActivity activity = scanned();
        RecyclerView list = laidOut(activity, R.id.clear_list);
        // Clicking Beta's checkbox unchecks it, so the clean affects only Alpha.
        row(list, "Beta").itemView.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.clear_button).performClick();
        laidOut(activity, R.id.clear_list);

        // Alpha's cache folder still exists but is empty, so the img subfolder went with its file,
        // while Beta's keeps img. The remaining total is Beta's 512 bytes, shown in bytes rather
        // than KB.
        assertEquals(0, cacheA.list().length);
        assertEquals(1, cacheB.list().length);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("512.00", text(activity, R.id.cache_size));
        assertEquals("B", text(activity, R.id.cache_size_unit));
    }
}
