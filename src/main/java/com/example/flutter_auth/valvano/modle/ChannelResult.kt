/*
 * Holds a generic result with an optional status, payload, success flag and message, all of which
 * default to null.
 */
package com.example.flutter_auth.valvano.modle

data class ChannelResult<T>(
    val status: String? = null,
    val data: T? = null,
    val success: Boolean? = null,
    val message: String? = null
)
