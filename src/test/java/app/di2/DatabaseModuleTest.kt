package app.di2

import app.lookbook.model.InvitedFriend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room database as the DI module opens it, through one of its generated DAOs (off the main thread, as Room requires). */
@RunWith(RobolectricTestRunner::class)
class DatabaseModuleTest {
    @Test
    fun invitedFriendsAreStoredAndClearedThroughTheDao() = runBlocking(Dispatchers.IO) {
        val module = DatabaseModule()
        val database = module.provideDatabase(RuntimeEnvironment.getApplication())
        val dao = module.provideInvitedFriendDao(database)
        dao.insert(InvitedFriend("u1", "Ann", 500, true, 0, 1L), InvitedFriend("u2", null, 250, false, 1000, 2L))
        assertEquals(listOf("u1", "u2"), dao.getAll().first().map { it.userId }.sorted())
        dao.clear()
        assertEquals(0, dao.getAll().first().size)
        database.close()
    }
}
