/*
 * Room database with the single limit_record table; it exposes LimitDao. getInstance builds one
 * shared instance lazily. The volatile field lets other threads see a finished build, and the
 * second null check inside synchronized stops two threads from both building. Only the first
 * caller's context is used.
 */
package com.oblevel.sdk.news.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LimitEntity::class], version = 1, exportSchema = false)
abstract class OblevelLimitDatabase : RoomDatabase() {

    abstract fun limitDao(): LimitDao

    companion object {
        private const val DATABASE_NAME = "oblevel-limit"

        @Volatile
        private var instance: OblevelLimitDatabase? = null

        private fun buildDatabase(context: Context): OblevelLimitDatabase {
            return Room.databaseBuilder(context, OblevelLimitDatabase::class.java, DATABASE_NAME)
                .build()
        }

        fun getInstance(context: Context): OblevelLimitDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).apply { instance = this }
            }
        }
    }

}
