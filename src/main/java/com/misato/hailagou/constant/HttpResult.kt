package com.misato.hailagou.constant

/**
 * The envelope of every server answer: code 200 is success, any other code a failure whose reason
 * is in message; data holds the payload, and GsonType builds its types on this class.
 */
class HttpResult<T>(var code: Int = 0, var message: String? = null, var data: T? = null)
