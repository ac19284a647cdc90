/*
 * Holds the three entrance keys passed from the about screen and the matching page URLs. Each
 * URL's time parameter is taken from the clock once, when the class initializes, so every load in
 * the same process uses the same value.
 */
package com.android.secureguard.ui.my;

public final class LegalLinks {

    public static String userAgreementKey = "user_agreement";
    public static String userAgreementUrl = "http://policy-host.example/policy/mobile_zmsecurity/agree.html?time=" + System.currentTimeMillis();

    public static String privacyStatementKey = "privacy_statement";
    public static String privacyStatementUrl = "http://policy-host.example/policy/mobile_zmsecurity/policy.html?time=" + System.currentTimeMillis();

    public static String qualificationKey = "qualification_certificate";
    public static String qualificationUrl = "https://pages-host.example/activity/fenshen/zizhi.html?time=" + System.currentTimeMillis();

}
