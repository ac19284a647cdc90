/*
 * Rate-limits an action per time window and decides when a captcha check is needed. setup stores
 * the configured rules and seeds one counter row per window length; isExceedLimit then checks
 * those rows and bumps them, while the two clearExceedLimit overloads restart windows. A separate
 * failure count in SharedPreferences drives needBlockRefresh, and clearBlockRefresh zeroes it. The
 * database is seeded and checked only when the captcha classes can be loaded.
 */
package com.oblevel.sdk.news.utils

import android.content.Context
import android.content.SharedPreferences

import com.oblevel.sdk.captcha.CaptchaUtil
import com.oblevel.sdk.news.data.db.LimitDao
import com.oblevel.sdk.news.data.db.LimitEntity
import com.oblevel.sdk.news.data.db.OblevelLimitDatabase
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LimitUtils {
    private const val FAIL_COUNT_KEY = "failCount"

    var ruleList: List<OblevelNewsConfigResponse.Rule>? = emptyList()
    var failCount: Int = 3
    var timeIntervals: List<Int> = emptyList()
    var captchaType: List<String>? = emptyList()

    internal val sharedPreference: SharedPreferences by lazy { SdkAppInstance.applicationContext.getSharedPreferences("oblevel_limit", Context.MODE_PRIVATE) }
    private val sharedPreferenceEditor: SharedPreferences.Editor by lazy { sharedPreference.edit() }
    private val limitDao: LimitDao by lazy { OblevelLimitDatabase.getInstance(SdkAppInstance.applicationContext).limitDao() }

    val captchaAdded: Boolean

    init {
        // The captcha module is optional; it is only usable if its classes can be loaded
        captchaAdded = try {
            CaptchaUtil.confirm()
            true
        } catch (e: Error) {
            false
        }
    }

    fun setup(limitRules: OblevelNewsConfigResponse.LimitRules?) {
        ruleList = limitRules?.rules
        // With null rules this is 0, so needBlockRefresh returns true whenever captcha is
        // available, since any stored count is at least 0.
        failCount = limitRules?.failCount ?: 0
        timeIntervals = ruleList?.map { it.seconds } ?: emptyList()
        captchaType = limitRules?.captchaType
        setupDatabase()
    }

    internal fun clearExceedLimit() {
        val ts = System.currentTimeMillis() / 1000
        val exceedIntervals = limitDao.getLimits(timeIntervals).map { limit ->
            val rule = ruleList?.findLast { it.seconds == limit.timeInterval }
            // Restarts windows that hit their limit or have expired. With limit 5 and count 5, the
            // row restarts at now with count 0. A row with no matching rule uses limit 0, so it
            // always restarts.
            if (limit.count >= (rule?.limit ?: 0) || limit.startTime + limit.timeInterval < ts) {
                LimitEntity(limit.timeInterval, ts, 0)
            } else null
        }.filterNotNull()

        limitDao.updateLimits(exceedIntervals)
    }

    fun clearExceedLimit(intervals: List<Int>) {
        val ts = System.currentTimeMillis() / 1000
        val limits = limitDao.getLimits(timeIntervals).map { limit ->
            if (!intervals.contains(limit.timeInterval) && limit.startTime + limit.timeInterval >= ts) {
                LimitEntity(limit.timeInterval, limit.startTime, limit.count + 1)
            } else {
                LimitEntity(limit.timeInterval, ts, 1)
            }
        }
        limitDao.updateLimits(limits)
    }

    fun setupDatabase() {
        if (!captchaAdded) return
        val ts = System.currentTimeMillis() / 1000
        ruleList?.let {
            val limits = it.map { rule -> LimitEntity(rule.seconds, ts, 0) }

            limitDao.insertLimits(limits)
        }
    }

    /**
     * A single configured type is used as is. Otherwise a random type is picked from the list, or
     * from the two built-in names when the list is null or empty.
     */
    fun getCaptchaType() = if (captchaType?.size == 1) captchaType!![0] else
        (captchaType?.takeUnless { it.isEmpty() } ?: listOf("blockPuzzle", "clickWord")).let {
            it[it.indices.random()]
        }

    fun isExceedLimit(): Pair<Boolean, List<Int>> {
        val ts = System.currentTimeMillis() / 1000
        if (captchaAdded) {
            val exceedIntervals = arrayListOf<Int>()
            val allLimits = limitDao.getLimits(timeIntervals)
            val limits = allLimits.map { limit ->
                val rule = ruleList?.findLast { it.seconds == limit.timeInterval }
                // Inside a window, reaching the limit blocks. After expiry, only a count above the
                // limit blocks. Blocked rows are stored as limit+1, so they stay blocked after
                // expiry until a clearExceedLimit. With limit 3 and count 3 while active, the row
                // is stored as 4. Once expired, 4 > 3 still blocks.
                if (rule != null &&
                    ((limit.startTime + limit.timeInterval > ts && limit.count >= rule.limit) ||
                        (limit.startTime + limit.timeInterval < ts && limit.count > rule.limit))
                ) {
                    exceedIntervals.add(limit.timeInterval)
                    LimitEntity(limit.timeInterval, limit.startTime, rule.limit + 1)
                } else null
            }.filterNotNull()
            // Counters advance only when no window is exceeded. Expired windows restart at now
            // with count 1.
            return if (exceedIntervals.size > 0) {
                limitDao.updateLimits(limits)
                Pair(true, exceedIntervals)
            } else {
                val updatedLimits = allLimits.map { limit ->
                    if (limit.startTime + limit.timeInterval < ts) {
                        LimitEntity(limit.timeInterval, ts, 1)
                    } else {
                        LimitEntity(limit.timeInterval, limit.startTime, limit.count + 1)
                    }
                }
                limitDao.updateLimits(updatedLimits)
                Pair(false, emptyList())
            }
        }
        return Pair(false, emptyList())
    }

    fun needBlockRefresh() = if (!captchaAdded) false else
        sharedPreference.getInt(FAIL_COUNT_KEY, 0).run { this >= failCount }

    fun increaseBlockRefresh() {
        sharedPreferenceEditor.putInt(FAIL_COUNT_KEY, sharedPreference.getInt(FAIL_COUNT_KEY, 0) + 1).commit()
    }

    fun clearBlockRefresh() {
        // The window reset runs in the background. The fail count is zeroed right away without
        // waiting for it.
        GlobalScope.launch(Dispatchers.IO) { clearExceedLimit() }
        sharedPreferenceEditor.putInt(FAIL_COUNT_KEY, 0).commit()
    }
}
