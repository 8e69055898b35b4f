/*
 * Wraps the visit DAO so callers can save, observe and prune visits without using it directly; the
 * observe methods return the DAO's flows unchanged.
 */
package com.melmetro.app.location.foursquare

import app.cache.MelmetroVisitDao
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Reads and writes Melmetro visits through [MelmetroVisitDao].
 */
class MelmetroVisitRepository @Inject constructor(
    private val visitDao : MelmetroVisitDao,
) {
    suspend fun  saveVisit(melmetroVisit: MelmetroVisit) {
        visitDao.insert(melmetroVisit)
    }

    fun observeAllVisits() : Flow<List<MelmetroVisit>> {
        return visitDao.getAll()
    }

    fun observeLastVisit() : Flow<MelmetroVisit?> {
        return visitDao.getLast()
    }

    suspend fun deleteVisitsOlderThan(days: Int = 7) {
        // The 24L makes the product a Long, so the default of 7 days subtracts 604,800,000 ms from
        // now.
        val cutoffTimestamp  = Date().time - (days * 24L * 60 * 60 * 1000)
        visitDao.deleteOlderThan(cutoffTimestamp)
    }
}
