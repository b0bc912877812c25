/*
 * Orders sounding entries by their sounding value, in ascending order.
 */
package com.fendevel.app.data

import com.fendevel.app.model.SoundingEntry

class SoundingEntryComparator : Comparator<SoundingEntry> {
    override fun compare(a: SoundingEntry, b: SoundingEntry) = compareValues(a.sounding, b.sounding)
}
