package com.melmetro.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.melmetro.common.coroutines.IoDispatcher
import com.melmetro.datastore.MelmetroDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Reports whether the permissions the banners ask for are granted, read from the system at the
 * time the flow is collected.
 */
class PermissionsRepository @Inject constructor(
    @ApplicationContext val context: Context,
    val dataStore: MelmetroDataStore,
    @IoDispatcher private val dispatcher: CoroutineDispatcher
) {
    /**
     * Below Android 10 there is no separate background permission, so fine location stands for it.
     */
    fun backgroundLocationPermissionFlow(): Flow<Boolean> = flow {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        emit(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
    }.flowOn(dispatcher)

    fun pushNotificationPermissionFlow(): Flow<Boolean> = flow {
        emit(NotificationManagerCompat.from(context).areNotificationsEnabled())
    }.flowOn(dispatcher)
}
