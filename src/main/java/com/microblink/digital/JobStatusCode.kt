package com.microblink.digital

import androidx.annotation.Keep

/**
 * The enumeration of possible results status codes of a job.
 *
 * @property NONE = no response body
 * @property NO_PROVIDER = invalid/missing provider id (providerId)
 * @property INVALID_PROVIDER = invalid/missing password credential id (passwordCredentialsId) or id mismatch
 * @property NO_CREDENTIALS = missing credentials (password)
 * @property CANT_OBTAIN_TOKEN = we were not able to acquire MS Graph token
 * @property INVALID_CREDENTIALS = we're unable to login with the supplied credentials, either we can't authenticate with the provided password or the account needs to grant permission
 * @property EXPIRED_TOKEN = ms graph token can't be reused
 * @property NO_CLIENT_CONFIGURATION = we were not able to find client directory
 * @property BAD_INPUT = bad input data
 * @property TIMEOUT = request timeout
 * @property IMAP_NO_BOXES = there are no folders associated with the ms graph account, or empty imap
 * @property INVALID_RECEIPT_IDS = no receipts provided on configuration, default fetch-extract features do not contain any receipts
 * @property CLIENT_ENDPOINT_ERRORS = client endpoint error (all client endpoints calls failed)
 * @property JOB_IN_PROGRESS = feature currently has an active job
 * @property IMAP_FAILED_CONNECTION = The IMAP service was unable to connect to the email mailbox via IMAP (could be either wrong credentials or timeout)
 * @property UNKNOWN = unknown error cause
 */
@Keep
enum class JobStatusCode(val code: Int) {
    /**
     * NONE is also the default code of JobResults, so it covers results that never got a status.
     */
    NONE(0),
    NO_PROVIDER(1),
    INVALID_PROVIDER(2),
    NO_CREDENTIALS(3),
    CANT_OBTAIN_TOKEN(4),
    INVALID_CREDENTIALS(5),
    EXPIRED_TOKEN(6),
    NO_CLIENT_CONFIGURATION(7),
    BAD_INPUT(8),
    TIMEOUT(9),
    IMAP_NO_BOXES(10),
    INVALID_RECEIPT_IDS(11),
    CLIENT_ENDPOINT_ERRORS(12),
    JOB_IN_PROGRESS(13),
    /**
     * Codes 14 and 15 are unused; values must stay fixed because they are matched by number, not
     * by position.
     */
    IMAP_FAILED_CONNECTION(16),
    /**
     * UNKNOWN uses 999, well apart from the specific codes, so new codes can be added below it.
     */
    UNKNOWN(999)
}
