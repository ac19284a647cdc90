package com.oblevel.sdk.news.provider

/** Finds the city of the device; answers the city's name, or null or blank when it can't. */
interface LocationProvider {
    fun getLocationInfo(callback: ResultCallback)
}

/**
 * Compound suffixes come before the shorter ones they end with, e.g. 哈尼族彝族自治州 before 彝族自治州.
 */
var cityUnit = arrayListOf(
    "市",
    "哈尼族彝族自治州",
    "苗族侗族自治州",
    "土家族苗族自治州",
    "布依族苗族自治州",
    "傣族景颇族自治州",
    "壮族苗族自治州",
    "藏族羌族自治州",
    "黎族苗族自治县",
    "朝鲜族自治州",
    "哈萨克自治州", 
    "傈僳族自治州",
    "柯尔克孜自治州",
    "白族自治州",
    "彝族自治州",
    "傣族自治州",
    "蒙古自治州",
    "回族自治州",
    "藏族自治州",
    "黎族自治县",
    "自治区",
    "地区",
    "盟"
)
