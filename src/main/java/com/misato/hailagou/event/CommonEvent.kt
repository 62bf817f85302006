/*
 * Event value pairing a mutable string type tag with an optional untyped payload.
 */
package com.misato.hailagou.event

class CommonEvent(var type: String?, var bundle: Any? = null)
