/*
 * Severity levels for messages, passed to GeneralMessageDialog.
 */
package com.dalnobex.event.utils

enum class MessageType {
    INFORMATION, WARNING, ERROR
}
