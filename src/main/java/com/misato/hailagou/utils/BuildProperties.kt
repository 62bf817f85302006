package com.misato.hailagou.utils

import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.util.Properties

/**
 * The system's build.prop, read once; empty where it cannot be read.
 */
class BuildProperties private constructor() {

    private val properties = Properties()

    init {
        try {
            FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
        } catch (e: Exception) {
            properties.clear()
        }
    }

    /**
     * MIUI V6 and later give ui version code 4 or more; other systems have no such property.
     */
    fun isAfterMiUiV6(): Boolean {
        val code = properties.getProperty("ro.miui.ui.version.code")?.trim()?.toIntOrNull() ?: return false
        return code >= 4
    }

    companion object {
        private val properties by lazy { BuildProperties() }

        fun getInstance(): BuildProperties = properties
    }
}
