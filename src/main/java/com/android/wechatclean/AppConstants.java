/*
 * Holds one shared integer constant whose value is zero.
 */
package com.android.wechatclean;

public class AppConstants {

    public static final int ZERO = 0;
}
