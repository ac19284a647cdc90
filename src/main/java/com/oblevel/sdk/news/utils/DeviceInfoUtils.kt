/*
 * Gathers device, battery, network, SIM, screen and app-version facts for the SDK, mostly as
 * direct reads of Android system services and Build fields. The telephony and battery managers are
 * created lazily from SdkAppInstance.applicationContext on first use and shared by later calls, so
 * that context must be set before any method that touches them runs. Two identifiers are cached:
 * the IMEI in mImei once a lookup returns non-null, and the OAID in SdkAppInstance.oaid once the
 * provider returns a non-blank value. Many lookups branch on Build.VERSION.SDK_INT, falling back
 * to older APIs, reflection, sysfs files or a fixed placeholder MAC string, and several swallow
 * failures to return a default.
 */
package com.oblevel.sdk.news.utils

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.net.ConnectivityManagerCompat

import com.oblevel.sdk.news.provider.ResultCallback

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
object DeviceInfoUtils {
    /**
     * Values returned by operatorType: UNKNOWN_OPERATOR covers a missing or empty SIM operator
     * code, and OTHER_OPERATOR covers any code not listed there.
     */
    const val CHINA_MOBILE = 1
    const val CHINA_TELECOM = 2
    const val CHINA_UNICOM = 3
    const val OTHER_OPERATOR = 99
    const val UNKNOWN_OPERATOR = 0
    /**
     * Values returned by getNetWorkState: NETWORK_NONE means no connected active network, and
     * NETWORK_MOBILE is the cellular result when the radio type matches none of the listed
     * generations.
     */
    const val NETWORK_NONE = 2
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 3
    const val NETWORK_3G = 4
    const val NETWORK_4G = 5
    const val NETWORK_5G = 6 // 5g的编号为自定义，实际可能不同
    const val NETWORK_MOBILE = 7

    /**
     * Stays null until a lookup in getImei returns a value, so a null result is retried on every
     * call; once set, it is returned without checking the permission again.
     */
    private var mImei: String? = null

    /**
     * SYNCHRONIZED lazy init lets concurrent first callers share one instance; the nullable cast
     * means a missing service yields null, which every user handles with a safe call.
     */
    private val telephonyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SdkAppInstance.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    }
    private val batteryManager: BatteryManager? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SdkAppInstance.applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
    }

    /**
     * Forces the result to exactly 16 characters: empty or null becomes "", shorter ids are
     * right-padded with '9', longer ones are cut. Example: "abc123" (6 chars) gets ten '9's and
     * becomes "abc1239999999999".
     */
    fun getAndroidId(context: Context): String {
        var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        androidId = if (TextUtils.isEmpty(androidId)) {
            ""
        } else if (androidId.length < 16) {
            val num = 16 - androidId.length
            for (i in 0 until num) {
                androidId += "9"
            }
            androidId
        } else if (androidId.length > 16) {
            androidId.substring(0, 16)
        } else {
            androidId
        }
        return androidId
    }

    /**
     * Result stays 0 when the manager is missing or anything throws; the pre-Lollipop path gives
     * -1 when the level extra is absent and returns the raw level without dividing by the scale
     * extra.
     */
    fun getBattery(): Int {
        var result = 0
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                batteryManager?.let {
                    result = it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                }
            } else {
                val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED) //ACTION_BATTERY_CHANGED：充电状态、电量发生变化
                // Passing a null receiver registers nothing; it only returns the current sticky
                // battery broadcast, or null if there is none.
                val batteryStatusIntent: Intent? = SdkAppInstance.applicationContext.registerReceiver(null, intentFilter)
                batteryStatusIntent?.let {
                    result = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) //获取当前电量
                }
            }
        } catch (e: Exception) {
        }
        return result
    }

    val brand: String
        get() = Build.BRAND

    /**
     * Returns true for charging or full, false for any other status (including -1 when the extra
     * is missing), and null only when no sticky battery intent is available.
     */
    fun getChargeStatus(): Boolean? {
        var result: Boolean? = null
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED) //ACTION_BATTERY_CHANGED：充电状态、电量变化
        val intent: Intent? = SdkAppInstance.applicationContext.registerReceiver(null, intentFilter)
        intent?.let {
            val chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) //EXTRA_STATUS    表示充电状态 正在充电or放电
            result = when (chargeStatus) { //BatteryManager.BATTERY_STATUS_CHARGING  表示充电中
                BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL ->true
                else -> false
            }
        }
        return result
    }

    fun getDisplayMetrics(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }

    /**
     * The permission check here guards only the first successful lookup; getImei(context, manager,
     * slot) checks again on M and later.
     */
    @SuppressLint("HardwareIds")
    fun getImei(context: Context): String? {
        if (mImei != null) {
            return mImei
        }
        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mImei = getImeiInner(context)
        }
        return mImei
    }

    /**
     * runCatching turns any throwable from the subscriber id read, such as a missing permission,
     * into null.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImsi(): String? {
        return runCatching {
            telephonyManager?.subscriberId
        }.getOrNull()
    }

    /**
     * Picks the MAC source by API level: WifiManager below M, the wlan0 sysfs file on M, and
     * NetworkInterface from N on; each source returns the placeholder string on failure.
     */
    fun getMac(context: Context): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getMacDefault(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getMacFromFile()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getMacFromHardware()
        } else {
            "02:00:00:00:00:00"
        }
    }

    val manufacturer: String
        get() = Build.MANUFACTURER

    val model: String
        get() = Build.MODEL

    /**
     * Decision order: no connected active network gives NETWORK_NONE, Wi-Fi gives NETWORK_WIFI,
     * and anything else is classed by cellular radio type.
     */
    fun getNetWorkState(context: Context): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetInfo = connectivityManager?.activeNetworkInfo
        if (activeNetInfo != null && activeNetInfo.isConnected) {
            // Wifi
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later, Wi-Fi counts only if it also has internet and validated
                // capabilities; an unvalidated Wi-Fi network falls through to the cellular mapping
                // below.
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager?.activeNetwork)
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                ) {
                    return NETWORK_WIFI
                }
            } else if (activeNetInfo.isConnected && activeNetInfo.type == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI
            }
            // 蜂窝网络
            val networkType = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkType
            var netWorkState = NETWORK_MOBILE
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD -> netWorkState = NETWORK_3G
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_LTE -> netWorkState =
                    NETWORK_4G
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netWorkState = NETWORK_2G
                TelephonyManager.NETWORK_TYPE_NR -> netWorkState = NETWORK_5G
            }
            return netWorkState
        }
        return NETWORK_NONE
    }

    /**
     * On M and later, true only when the active network has the validated capability, and false
     * when there is no active network. Below M it needs a connected network and a successful ping,
     * which blocks the calling thread until the ping exits.
     */
    fun getNetworkConnected(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val nw = cm?.getNetworkCapabilities(cm.activeNetwork)
            nw?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
        } else {
            isNetWorkConnected(context) && isNetWorkOnline()
        }
    }

    /**
     * Only non-blank provider answers are stored; the function then returns whatever
     * SdkAppInstance.oaid holds, which may still be null or blank if the provider gave nothing
     * usable.
     */
    suspend fun getOaid(): String? =
        if (SdkAppInstance.oaid.isNullOrBlank()) {
            getOaidDirectly()?.takeUnless { it.isBlank() }?.let { SdkAppInstance.oaid = it }
            SdkAppInstance.oaid
        } else {
            SdkAppInstance.oaid
        }

    /**
     * Suspends until the provider's first callback; the function has no timeout, so a provider
     * that never answers keeps the caller suspended.
     */
    private suspend fun getOaidDirectly(): String? = suspendCoroutine { continuation ->
        val resumed = AtomicBoolean(false)
        val oaidProvider = SdkAppInstance.oaidProvider
        if (oaidProvider != null) {
            oaidProvider.getOaid(object : ResultCallback {
                override fun onResult(oaid: String?) {
                    // the provider may answer more than once; resume only on the first answer
                    if (!resumed.getAndSet(true)) {
                        continuation.resume(oaid)
                    }
                }
            })
        } else {
            // With no provider the coroutine resumes at once with null, so getOaid leaves the
            // cached value unchanged.
            continuation.resume(null)
        }
    }

    /**
     * Empty string when the TelephonyManager is unavailable or reports no name.
     */
    val operatorName: String
        get() = telephonyManager?.simOperatorName ?: ""

    /**
     * -- SIM OPERATOR INFORMATION --
     * Returns the ISO country code equivalent of the SIM provider's country code
     * getSimCountryIso: gb
     * Returns the Service Provider Name (SPN).
     * getSimOperatorName: Orange F
     * Returns the MCC+MNC (mobile country code + mobile network code) of the provider of the SIM. 5 or 6 decimal digits.
     * getSimOperator: 23430
     *
     * @return 1:中国移动 2:中国电信 3:中国联通 其他：99
     */
    val operatorType: Int
        get() {
            // Matches the whole MCC+MNC string exactly. Example: "46001" returns CHINA_UNICOM (3);
            // a null operator also ends at UNKNOWN_OPERATOR below.
            val operator: String? = telephonyManager?.simOperator
            if (operator != null) {
                when (operator) {
                    "46000", "46002", "46004", "46007" ->  //TYPE中国移动
                        return CHINA_MOBILE
                    "46001", "46006", "46009" ->  //TYPE_UNICOM中国联通
                        return CHINA_UNICOM
                    "46003", "46005", "46011" ->  //TYPE_TELECOM中国电信
                        return CHINA_TELECOM
                    "" ->  //UNKOWN无卡
                        return UNKNOWN_OPERATOR
                    else ->  //其他情况
                        return OTHER_OPERATOR
                }
            }
            return UNKNOWN_OPERATOR
        }

    val osVersion: String
        get() = Build.VERSION.RELEASE

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * Converts the pixel width from getScreenWidthInPx with Utils.px2dp.
     */
    fun getScreenWidthInDp(context: Context): Int =
        Utils.px2dp(context, getScreenWidthInPx(context))

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * On P and later, longVersionCode is used; older versions widen the int versionCode. Both read
     * this app's own package info.
     */
    fun getVersionCode(context: Context): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
        }
    }

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * Uses the compat metered check on the active network; false when the connectivity service is
     * unavailable.
     */
    fun isConnectionExpensive(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
            ConnectivityManagerCompat.isActiveNetworkMetered(it)
        } ?: false

    @SuppressLint("HardwareIds")
    private fun getImeiInner(context: Context): String? = telephonyManager?.let {
        return@let getImei(context, it, 0)
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getImei(context: Context, manager: TelephonyManager, slotId: Int): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
        }
        var imei: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = getImeiO(manager, slotId)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imei = getImeiByReflect(manager, slotId)
            if (TextUtils.isEmpty(imei) || !TextUtils.isDigitsOnly(imei)) {
                imei = getImeiFromSystemProperties(slotId)
            }
        } else {
            imei = manager.deviceId
            if (TextUtils.isEmpty(imei) || !TextUtils.isDigitsOnly(imei) || manager.phoneType != TelephonyManager.PHONE_TYPE_GSM) {
                imei = null
            }
        }
        return imei
    }

    @TargetApi(Build.VERSION_CODES.O)
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getImeiO(manager: TelephonyManager, slotId: Int): String? {
        return try {
            // Any throwable is printed and mapped to null.
            manager.getImei(slotId)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getImeiByReflect(manager: TelephonyManager?, slotId: Int): String? {
        var cls: Class<*>?
        return try {
            cls = manager?.javaClass
            // Looks up a public getImei(int) on the manager's runtime class; a missing method
            // throws, is caught below, and yields null.
            val method = cls?.getMethod("getImei", Int::class.java)
            return method?.invoke(manager, slotId) as String?
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getImeiFromSystemProperties(slotId: Int): String? {
        var cls: Class<*>?
        return try {
            // Reads the property through reflection with "" as default, splits it on commas and
            // indexes by slot. Example: "111,222" with slot 1 returns "222"; a slot at or past the
            // count returns null.
            cls = Class.forName("android.os.SystemProperties")
            val method = cls.getMethod("get", String::class.java, String::class.java)
            val result = method.invoke(null, "ril.gsm.imei", "") as String
            if (!TextUtils.isEmpty(result)) {
                val imeiArray = result.split(",").toTypedArray()
                if (slotId < imeiArray.size) {
                    return imeiArray[slotId]
                }
            }
            return null
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getMacDefault(context: Context): String {
        // The placeholder is returned when the Wi-Fi service is missing or reading the connection
        // info throws or gives null.
        var mac = "02:00:00:00:00:00"
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        var info: WifiInfo? = null
        try {
            info = wifi?.connectionInfo
        } catch (t: Throwable) {
        }
        if (info == null) {
            return mac
        }
        // Uppercases with an English locale so the result does not depend on the device locale.
        mac = info.macAddress.toUpperCase(Locale.ENGLISH)
        return mac
    }

    private fun getMacFromFile(): String {
        return try {
            // Returns the file's first line; use closes the reader, and a missing or unreadable
            // file gives the placeholder.
            BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).use {
                it.readLine()
            }
        } catch (e: Throwable) {
            "02:00:00:00:00:00"
        }
    }

    @SuppressLint("HardwareIds")
    private fun getMacFromHardware(): String {
        var mac = "02:00:00:00:00:00"
        try {
            // Scans every interface for one named wlan0, compared case-insensitively; a null
            // hardware address returns the placeholder.
            val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (nif.name.equals("wlan0", true)) {
                    val macBytes: ByteArray = nif.hardwareAddress ?: return mac
                    val macText = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon; the formatter
                        // treats negative bytes as unsigned, so bytes 0x0A and 0xFF give "0A:FF:"
                        // before trimming.
                        macText.append(String.format("%02X:", b))
                    }
                    // Removes the trailing colon; an empty hardware address leaves an empty
                    // string, which is returned.
                    if (macText.isNotEmpty()) {
                        macText.deleteCharAt(macText.length - 1)
                    }
                    return macText.toString()
                }
            }
        } catch (t: Throwable) {
            return mac
        }
        // Reached when no interface is named wlan0.
        return mac
    }

    private fun isNetWorkConnected(context: Context): Boolean {
        // Non-null cast, so a missing connectivity service throws here instead of returning false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnected
    }

    private fun isNetWorkOnline(): Boolean {
        // Runs ping with three packets to a fixed host and treats exit code 0 as online; any other
        // code, or an exception such as a missing ping binary, means offline. waitFor blocks until
        // the process ends.
        val r = Runtime.getRuntime()
        val p: Process
        return try {
            p = r.exec("ping -c 3 www.baidu.com")
            val ret = p.waitFor()
            ret == 0
        } catch (t: Throwable) {
            false
        }
    }
}
