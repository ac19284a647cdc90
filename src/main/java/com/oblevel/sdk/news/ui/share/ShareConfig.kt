/*
 * Holds the optional QQ and WeChat app ids that enable those share targets.
 */
package com.oblevel.sdk.news.ui.share

data class ShareConfig(val qqAppId: String? = null, val wxAppId: String? = null)
