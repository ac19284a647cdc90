/*
 * A parcelable news item that holds only display fields and flags.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
open class SimpleNewsBean(
    val id: String,
    val title: String,
    private val summary: String?,
    val source: String,
    val detailUrl: String,
    val shareUrl: String,
    val images: List<String>,
    val isVideo: Boolean = false,
    val isAd: Boolean = false
) : Parcelable {

    /**
     * Exposes the private summary, read-only, under the name abstract.
     */
    val abstract: String?
        get() = summary
}
