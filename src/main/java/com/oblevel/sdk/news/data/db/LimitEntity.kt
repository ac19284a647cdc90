package com.oblevel.sdk.news.data.db

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

// 频控表

@Keep
@Entity(tableName = "limit_record")
data class LimitEntity(
    @PrimaryKey
    val timeInterval: Int,
    val startTime: Long,
    val count: Int
)
