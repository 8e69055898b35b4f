package com.melmetro.common.device

import android.accounts.AccountManager
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.telephony.TelephonyManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Hands the device's system services to injection, all taken from the application context.
 */
@Module
@InstallIn(SingletonComponent::class)
object DeviceModule {
    @Provides
    fun accountManager(@ApplicationContext context: Context): AccountManager = AccountManager.get(context)

    @Provides
    fun activityManager(@ApplicationContext context: Context): ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    @Provides
    fun contentResolver(@ApplicationContext context: Context): ContentResolver = context.contentResolver

    @Provides
    fun packageManager(@ApplicationContext context: Context): PackageManager = context.packageManager

    @Provides
    fun resources(@ApplicationContext context: Context): Resources = context.resources

    @Provides
    fun telephonyManager(@ApplicationContext context: Context): TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
}
