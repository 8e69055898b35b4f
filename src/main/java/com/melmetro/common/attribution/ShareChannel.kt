/*
 * Lists the five channels through which content can be shared.
 */
package com.melmetro.common.attribution

enum class ShareChannel {
    NATIVE,
    FACEBOOK,
    EMAIL,
    SMS,
    COPY_TO_CLIPBOARD
}
