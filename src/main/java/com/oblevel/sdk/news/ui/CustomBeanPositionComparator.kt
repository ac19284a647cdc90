/*
 * Orders mixed-in custom items by their position, from low to high.
 */
package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.bean.CustomBaseBean
import kotlin.comparisons.compareValues

/** 自定义混排项按 [CustomBaseBean.position] 升序排列。*/
internal class CustomBeanPositionComparator<T : Any?> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Each element must be a CustomBaseBean, or this cast throws ClassCastException.
        val a = (o1 as CustomBaseBean).position
        val b = (o2 as CustomBaseBean).position
        return compareValues(a, b)
    }
}
