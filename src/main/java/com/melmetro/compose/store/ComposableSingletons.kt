/*
 * Holds shared composable blocks that draw ScanTile with sample data from InviteRepository. Each
 * odd block is passed to the next block's Surface by reading its field when that Surface block
 * runs, so reassigning an odd field also changes its wrapper.
 */
package com.melmetro.compose.store

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import invites.InviteRepository
import app.model.kickrate.KickRateStatus

// Shared composable blocks: each odd lambda shows one ScanTile, the following one wraps it in a Surface.
internal object `ComposableSingletons$ScanTileKt` {
    @JvmField
    var `lambda-1`: @Composable () -> Unit = {
        ScanTile(InviteRepository.scanTilePreview())
    }

    /**
     * The Surface colour comes from MaterialTheme.colors.surface, so it follows whichever theme is
     * active during composition.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-1`
        )
    }

    @JvmField
    var `lambda-3`: @Composable () -> Unit = {
        ScanTile(InviteRepository.secondScanTilePreview())
    }

    @JvmField
    var `lambda-4`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-3`
        )
    }

    @JvmField
    var `lambda-5`: @Composable () -> Unit = {
        ScanTile(InviteRepository.thirdScanTilePreview())
    }

    @JvmField
    var `lambda-6`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-5`
        )
    }

    /**
     * copy changes only kickRateStatus and keeps every other preview field. Comparing it with
     * lambda-9 shows Completed and Idle on the same sample.
     */
    @JvmField
    var `lambda-7`: @Composable () -> Unit = {
        ScanTile(
            InviteRepository.kickRateScanTilePreview().copy(
                kickRateStatus = KickRateStatus.Completed
            )
        )
    }

    @JvmField
    var `lambda-8`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-7`
        )
    }

    @JvmField
    var `lambda-9`: @Composable () -> Unit = {
        ScanTile(
            InviteRepository.kickRateScanTilePreview().copy(
                kickRateStatus = KickRateStatus.Idle
            )
        )
    }

    @JvmField
    var `lambda-10`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-9`
        )
    }

    /**
     * This uses the same Idle status as lambda-9 but a second kick-rate sample, so any visible
     * difference comes from the data rather than the status.
     */
    @JvmField
    var `lambda-11`: @Composable () -> Unit = {
        ScanTile(
            InviteRepository.secondKickRateScanTilePreview().copy(
                kickRateStatus = KickRateStatus.Idle
            )
        )
    }

    @JvmField
    var `lambda-12`: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.surface,
            content = `lambda-11`
        )
    }
}
