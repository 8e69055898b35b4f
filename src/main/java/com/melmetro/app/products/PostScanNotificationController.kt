/*
 * Keeps post-scan reminders, one per location, each holding a chain, a set of product family ids
 * and one scheduled time, and mirrors each reminder as an alarm keyed by REMINDER_KEY_PREFIX plus
 * the location id. The whole map is Java-serialized, Base64-encoded and stored as the queue item
 * that persistReminders writes; it is read back at construction. addReminder and
 * removeProductFamily cancel the location's alarm, prune expired entries, edit the map, then
 * persist and reschedule if families remain. An uploaded receipt scan drops every reminder of its
 * chain, and an account change drops all of them.
 */
package com.melmetro.app.products

import android.content.Context
import com.melmetro.app.R
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.CrashlyticsLogger
import com.melmetro.app.queue.SKPersistentQueue
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.util.AlarmScheduler
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TypeUtils
import org.bouncycastle.util.encoders.Base64 as Base64Encoder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class PostScanNotificationController(
    context: Context,
    val alarmScheduler: AlarmScheduler,
    val notificationCenter: NotificationCenter,
) : INotificationObserver {

    /**
     * persistReminders resets this queue before enqueueing, so after a save it holds just the
     * encoded reminder map.
     */
    val queue: SKPersistentQueue

    val context: Context
    /**
     * Keyed by location id. The value type admits null, and removeExpired treats a null value as
     * expired and removes it.
     */
    var reminders: HashMap<String, NotificationInfo?> = HashMap<String, NotificationInfo?>()

    init {
        // Only the application context is kept, so the controller does not hold on to a
        // short-lived activity context.
        this.context = context.applicationContext
        this.queue = SKPersistentQueue(context.applicationContext, QUEUE_FILE_NAME,
                SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING)
        notificationCenter.addSyncObserver(this, "EventReceiptScanUploaded")
        notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent")
        // Restores the map from the queue at construction; undecodable data yields an empty map.
        this.loadReminders()
    }

    fun clearQueue() {
        queue.save()
    }

    fun getProductFamilyIds(chainId: String): HashSet<String> {

        val products = HashSet<String>()

        // An empty chain id returns an empty set without pruning.
        if (TypeUtils.isEmpty(chainId)) {
            return products
        }

        // Pruning here changes only the in-memory map; nothing is stored until the next
        // persistReminders call.
        this.removeExpired()

        for (info in reminders.values) {
            if (chainId == info!!.chainId) {
                // Unions the families of every location of the chain, e.g. L1 with {a,b} and L2
                // with {b,c} give {a,b,c}.
                products.addAll(info.getProductFamilyIds())
            }
        }
        return products
    }

    fun getScheduledTime(locationId: String): Long {
        val reminder = reminders[locationId]
        // Returns -1 when the location has no reminder; nothing is pruned here, so an expired
        // entry not yet removed still returns its past time.
        return if (reminder != null) reminder.scheduledTimeMs else -1
    }

    fun hasPendingReminder(locationId: String?, productFamilyId: String?): Boolean {
        if (TypeUtils.isEmpty(locationId) || !reminders.containsKey(locationId)) {
            return false
        }
        val info = reminders[locationId]
        // The time check makes an expired entry count as absent even before it is pruned.
        return info != null && info.containsProductFamily(productFamilyId) && info.scheduledTimeMs > System.currentTimeMillis()
    }

    fun loadReminders() {
        val items = queue.items as ArrayList<String>
        if (items.isEmpty()) {
            reminders = HashMap<String, NotificationInfo?>()
            return
        }
        // Only the first item is read, the one persistReminders leaves after resetting the queue.
        val objString = items[0]
        try {
            reminders =
                    ObjectInputStream(ByteArrayInputStream(Base64Encoder.decode(objString))).readObject() as HashMap<String, NotificationInfo?>
        } catch (e: IOException) {
            reminders = HashMap<String, NotificationInfo?>()
        } catch (e: ClassNotFoundException) {
            reminders = HashMap<String, NotificationInfo?>()
        }
    }

    fun removeExpired() {
        val expired = ArrayList<String>()
        val timestamp = System.currentTimeMillis()
        // Keys are collected first and removed in a second loop, since removing from a HashMap
        // while iterating its entries throws ConcurrentModificationException.
        for (entry in reminders.entries) {
            val locationId = entry.key
            val value = entry.value
            // A time equal to now counts as expired, and an info whose time was never set keeps
            // Long.MIN_VALUE, so it is always expired.
            if (value == null || value.scheduledTimeMs <= timestamp) {
                expired.add(locationId)
            }
        }
        for (id in expired) {
            reminders.remove(id)
        }
    }

    fun clearAllReminders() {
        // Alarms are cancelled by prefix even when the map is empty; the store is rewritten only
        // if entries were removed.
        alarmScheduler.cancelAllWithPrefix(REMINDER_KEY_PREFIX)
        if (!reminders.isEmpty()) {
            reminders.clear()
            persistReminders()
        }
    }

    override fun onNotification(notification: String?, valueMap: HashMap<String, Any>?) {
        if ("EventReceiptScanUploaded" == notification) {
            if (valueMap == null) {
                return
            }
            // The chain id comes from the event's paramChainId value; a missing map or empty id is
            // ignored.
            val chainId = valueMap["paramChainId"] as String?
            if (TypeUtils.isEmpty(chainId)) {
                return
            }
            this.cancelChainReminders(chainId)
        } else if ("UserAccountIdChangedEvent" == notification) {
            this.clearAllReminders()
        }
    }

    /**
     * The alarm is cancelled up front and rescheduled only if families remain, so removing the
     * last family leaves the location with neither entry nor alarm. The map is persisted even when
     * the location had no reminder.
     */
    fun removeProductFamily(locationId: String, productFamilyId: String) {
        // Clear queued alarm.
        alarmScheduler.cancelAlarm(REMINDER_KEY_PREFIX + locationId)

        // Remove any expired reminders if they exist.
        this.removeExpired()

        // Remove the product family.
        val info = reminders[locationId]
        if (info != null) {
            info.removeProductFamily(productFamilyId)
            if (info.isEmpty()) {
                reminders.remove(locationId)
            } else {
                // Reschedule alarm.
                this.scheduleReminder(locationId, info)
            }
        }

        this.persistReminders()
    }

    fun cancelChainReminders(chainId: String?) {
        if (TypeUtils.isEmpty(chainId)) {
            return
        }
        // Create list of locations to remove, since removing from a map at the same time iterating is error-prone.
        val locationsToRemove = HashSet<String>()
        // No pruning happens first, so expired entries of this chain are removed here as well.
        for (locationId in reminders.keys) {
            val info = reminders[locationId]
            if (chainId == info!!.chainId) {
                locationsToRemove.add(locationId)
            }
        }
        if (!locationsToRemove.isEmpty()) {
            for (locationId in locationsToRemove) {
                // Clear queued alarm.
                alarmScheduler.cancelAlarm(REMINDER_KEY_PREFIX + locationId)

                // Remove reminder.
                reminders.remove(locationId)
            }
            // Persisting only when something was removed avoids rewriting the queue and posting
            // UPDATED_EVENT when nothing changed.
            this.persistReminders()
        }
    }

    fun scheduleReminder(locationId: String, reminder: NotificationInfo?) {
        // Nothing is scheduled for a null or family-less reminder; callers cancel the old alarm
        // first, so the location then has none.
        if (reminder == null || reminder.isEmpty()) {
            return
        }

        val title: String = context.getString(R.string.app_name)
        val content: String
        // The plural form follows the family count, e.g. chain name present with 3 families
        // formats the with-chain plural with the name and 3; otherwise only the count is passed.
        if (!TypeUtils.isEmpty(reminder.chainName)) {

            content = context.resources.getQuantityString(R.plurals.offer_post_scan_reminder_pns_content_with_chain, reminder.productFamilyCount, reminder.chainName, reminder.productFamilyCount)
        } else {

            content = context.resources.getQuantityString(R.plurals.offer_post_scan_reminder_pns_content_without_chain, reminder.productFamilyCount, reminder.productFamilyCount)
        }
        // These values travel in the ScreenLink URI given to the alarm, naming the chain, the
        // location and the comma-separated families to preselect.
        val filterParams = HashMap<String, String?>()
        filterParams["chain_id"] = reminder.chainId
        filterParams["location_id"] = locationId
        filterParams["preselected_product_family_ids"] = reminder.productFamilyIdsCsv()
        filterParams["notification_type"] = 5.toString()

        val screenLink = ScreenLink(
            ReceiptScanActivity::class.java,
            ProductSelectorScreen::class.java, filterParams
        )
        // The key matches the one cancelAlarm clears elsewhere, so rescheduling and cancelling
        // target the same per-location alarm.
        alarmScheduler.scheduleAlarmAt(
                REMINDER_KEY_PREFIX + locationId,
                reminder.scheduledTimeMs, title, content, content,
                screenLink.toUriString(), content,
                5
        )
    }

    /**
     * All families of a location share one time: adding b at t2 to a location holding a for t1
     * moves the single alarm to t2, now covering 2 families.
     */
    fun addReminder(chainId: String?, locationId: String, productFamilyId: String, chainName: String?, scheduledTimeStampMs: Long) {
        // Clear queued alarm.
        alarmScheduler.cancelAlarm(REMINDER_KEY_PREFIX + locationId)

        // Remove any expired reminders if they exist.
        this.removeExpired()

        // Find or create the reminder for this location.
        var info = reminders[locationId]
        if (info == null) {
            info = NotificationInfo()
            info.chainId = chainId

            info.chainName = chainName
            reminders.put(locationId, info)
        }

        // If there's any maybe null string, update with new string if available.
        if (TypeUtils.isEmpty(info.chainId) && !TypeUtils.isEmpty(chainId)) {
            info.chainId = chainId
        }
        if (TypeUtils.isEmpty(info.chainName) && !TypeUtils.isEmpty(chainName)) {
            info.chainName = chainName
        }

        // Add new product family to list.
        info.addProductFamily(productFamilyId)
        info.scheduledTimeMs = scheduledTimeStampMs
        reminders.put(locationId, info)

        // Persist the updated reminders.
        this.persistReminders()

        this.scheduleReminder(locationId, info)
    }

    fun persistReminders() {
        // Expired entries are dropped before every save, so the stored map holds only reminders
        // still due as of this call.
        this.removeExpired()
        try {
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)
            oos.writeObject(reminders)
            oos.flush()
            oos.close()
            val saveStr = String(Base64Encoder.encode(baos.toByteArray()))
            // Serialization has already succeeded here, so an IOException from it leaves the
            // stored data untouched; resetting first keeps the new map as the only item
            // loadReminders reads.
            queue.reset()
            queue.enqueue(saveStr)
            // Posted only after a successful write; a failure is recorded and posts nothing.
            notificationCenter.postNotification(UPDATED_EVENT)
        } catch (e: IOException) {
            CrashlyticsLogger.recordException(e)
        }
    }

    /**
     * Serializable because the whole map is written with ObjectOutputStream; changing its fields
     * can make earlier saved data unreadable, and then loadReminders starts empty.
     */
    class NotificationInfo : Serializable {
        var chainId: String? = null
        var chainName: String? = null

        private val productFamilyIds = HashSet<String>()
        /**
         * Long.MIN_VALUE marks an unset time, which removeExpired treats as expired.
         */
        var scheduledTimeMs: Long = Long.MIN_VALUE

        fun addProductFamily(productFamilyId: String) {
            productFamilyIds.add(productFamilyId)
        }

        fun getProductFamilyIds(): HashSet<String> {
            // Returns the live set, not a copy, so a caller that modifies it changes this
            // reminder.
            return productFamilyIds
        }

        fun containsProductFamily(productFamilyId: String?): Boolean {
            return if (productFamilyIds.isEmpty()) false else productFamilyIds.contains(productFamilyId)
        }

        fun productFamilyIdsCsv(): String {
            return StringUtils.join(productFamilyIds, ",")
        }

        fun isEmpty(): Boolean {
            return this.productFamilyCount == 0
        }

        fun removeProductFamily(productFamilyId: String) {
            productFamilyIds.remove(productFamilyId)
        }

        val productFamilyCount: Int
            get() {
                return productFamilyIds.size
            }

        override fun toString(): String {
            return "(" + productFamilyIds + ", " + this.scheduledTimeMs + ")"
        }

        companion object {
            private val serialVersionUID = 1L
        }
    }

    companion object {
        const val UPDATED_EVENT: String = "eventPostScanNotificationUpdated"

        /**
         * Alarm keys are this prefix plus the location id; clearAllReminders cancels by the prefix
         * alone.
         */
        const val REMINDER_KEY_PREFIX: String = "post_scan_reminder_"
        const val QUEUE_FILE_NAME: String = "PostScanReminderQueue.dat"
    }
}
