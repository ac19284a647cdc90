/*
 * Empty class with no fields or methods.
 */
package com.android.secureguard.ui.appmanager.apkmanager;

public class ApkPlaceholder {
}
