/*
 * Each call loads the whole list from the file, and each change writes the whole list back. The
 * synchronized methods keep those steps from interleaving, and a missing or unreadable file reads
 * as an empty list.
 */
package lib.download.core.db;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.download.core.model.Progress;

/**
 * Part of the stand-in for the outside download library (lib.download): the store of download
 * records, kept in a file of the app's, so the list survives a restart.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private File storeFile() {
        return new File(Utils.getApp().getFilesDir(), "downloads.ser");
    }

    @SuppressWarnings("unchecked")
    private List<Progress> load() {
        File file = storeFile();
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<Progress>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private void store(List<Progress> all) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile()))) {
            out.writeObject(new ArrayList<>(all));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<Progress> getAll() {
        return load();
    }

    /** Every download that has not finished. */
    public synchronized List<Progress> getDownloading() {
        List<Progress> result = new ArrayList<>();
        for (Progress progress : load()) {
            if (progress.status != Progress.FINISH) {
                result.add(progress);
            }
        }
        return result;
    }

    public synchronized List<Progress> getFinished() {
        List<Progress> result = new ArrayList<>();
        for (Progress progress : load()) {
            if (progress.status == Progress.FINISH) {
                result.add(progress);
            }
        }
        return result;
    }

    /** Adds the record, or replaces the one with the same tag. */
    public synchronized void save(Progress progress) {
        List<Progress> all = load();
        all.removeIf(p -> p.tag.equals(progress.tag));
        all.add(progress);
        store(all);
    }

    public synchronized void delete(String tag) {
        List<Progress> all = load();
        all.removeIf(p -> p.tag.equals(tag));
        store(all);
    }
}
