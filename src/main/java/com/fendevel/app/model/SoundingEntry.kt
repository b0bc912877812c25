package com.fendevel.app.model

/** One row of a tank's sounding table: sounding in cm, volume in litres. */
data class SoundingEntry(val sounding: Double, val volume: Double)
