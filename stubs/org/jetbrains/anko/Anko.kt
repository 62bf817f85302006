// Stand-in for the few Anko helpers the app calls (Anko is not served here): toast, find, ctx, intents.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import java.io.Serializable

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

val Context.ctx: Context
    get() = this

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        fillIntentArguments(Intent(this, T::class.java), params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(intentFor<T>(*params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(intentFor<T>(*params), requestCode)

/** Puts each pair into the intent as an extra of its value's type, so getXxxExtra reads it back. */
@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        // Char and Short values have no case of their own here, so they go in as Serializable
        // extras, unlike Anko, which puts them as char and short extras; a value of an unlisted
        // type throws IllegalArgumentException here, where Anko throws AnkoException.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is ByteArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String?>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable?>)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence?>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}
