// Stand-in for Anko's support-fragment helper `ctx` (Anko is not served here).
package org.jetbrains.anko.support.v4

import android.content.Context
import android.support.v4.app.Fragment

val Fragment.ctx: Context
    get() = requireActivity()
