package com.android.secureguard.libcommon;

public class SizeFormatter {

    /**
     * A size in bytes as text with a 1024-based unit and two decimals, e.g. "1.50 KB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.2f %s", value, units[unit]);
    }
}
