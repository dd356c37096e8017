/*
 * Shows no layout; every creation, rotation included, calls AdhanScheduler.scheduleNext once.
 */
package com.jaldeza.app

import android.app.Activity
import android.os.Bundle

// Lanceur : planifie le prochain adhan.
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdhanScheduler.scheduleNext(this)
    }
}
