/*
 * Records completed quiz ids per user in a persistent string queue named from the user id, and
 * broadcasts each completion with the id under UPDATE_QUIZ_ID_KEY. The queue is built at
 * construction and rebuilt on UserAccountIdChangedEvent. With no user id it stays null, so
 * containsQuiz returns false and a completion is only broadcast, not stored.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2

import android.content.Context
import com.melmetro.app.account.UserAccount
import com.melmetro.app.queue.SKPersistentQueue
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import java.util.HashMap

class QuizQueueManager(
    val notificationCenter: NotificationCenter,
    val context: Context,
    val userAccount: UserAccount
) : INotificationObserver {
    var queue: SKPersistentQueue? = null

    init {
        userAccount.userId?.let {
            queue = SKPersistentQueue(
                context,
                userAccount.userId + QUEUE_NAME_SUFFIX,
                SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING
            )
        }
    }

    fun containsQuiz(quizId: String?): Boolean {
        return queue?.contains(quizId) ?: false
    }

    fun markQuizCompleted(quizId: String) {
        // Enqueued before posting, so an observer that calls containsQuiz on the event sees the
        // id.
        queue?.enqueue(quizId)
        val updateQuizIdMap = HashMap<String, Any>()
        updateQuizIdMap[UPDATE_QUIZ_ID_KEY] = quizId
        notificationCenter.postNotificationWithParams(QUIZ_COMPLETE_EVENT, updateQuizIdMap)
    }

    override fun onNotification(event: String?, params: HashMap<String, Any>?) {

        if ("UserAccountIdChangedEvent" == event) {
            // Replaces the queue outright; a null user id sets it to null, so containsQuiz returns
            // false from then on.
            queue = userAccount.userId?.let {
                SKPersistentQueue(
                    context,
                    it + QUEUE_NAME_SUFFIX,
                    SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING
                )
            }
        }
    }

    companion object {
        /* Notification fired when quiz is completed */
        const val QUIZ_COMPLETE_EVENT = "quiz_complete_state_updated"
        /* key to get quiz id */
        const val UPDATE_QUIZ_ID_KEY = "updateQuizId"
        /**
         * Appended directly to the user id, so user 42 gives 42quiz_queue.
         */
        const val QUEUE_NAME_SUFFIX = "quiz_queue"
    }
}
