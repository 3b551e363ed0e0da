/*
 * Result of a send, either success or an error marked permanent or transient.
 */
package com.example

sealed class SendResult {
    object Success : SendResult()
    data class PermanentError(val detail: String) : SendResult()
    data class TransientError(val detail: String) : SendResult()
}
