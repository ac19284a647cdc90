/*
 * Room access to limit_record rows, keyed by timeInterval. getLimits reads the rows for the given
 * intervals, largest interval first. Both insert methods ignore rows whose key already exists, so
 * changing an existing row needs updateLimit or updateLimits. clearLimits instead overwrites rows
 * that share a key.
 */
package com.oblevel.sdk.news.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class LimitDao {

    @Query("SELECT * FROM limit_record WHERE timeInterval IN (:intervals) ORDER BY timeInterval DESC")
    abstract fun getLimits(intervals: List<Int>): List<LimitEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertLimit(limitEntity: LimitEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertLimits(limitEntityList: List<LimitEntity>)

    @Update
    abstract fun updateLimit(limitEntity: LimitEntity)

    @Update
    abstract fun updateLimits(limitEntityList: List<LimitEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun clearLimits(limitEntityList: List<LimitEntity>)

}
