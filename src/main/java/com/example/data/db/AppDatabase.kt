/*
 * Builds the single shared database on first request and hands back that same instance afterwards.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's one database; Room's builder loads AppDatabase_Impl for it.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun gymnasticsDao(): GymnasticsDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The outer check skips the lock once the instance exists. The second check inside the
         * lock stops two racing callers from each building a database. Using applicationContext
         * means no Activity is held.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "gymnastics.db")
                .build()
                .also { instance = it }
        }
    }
}
