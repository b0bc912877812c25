/*
 * Sorts hydrostatic entries into ascending draft order by comparing their draft values.
 */
package com.fendevel.app.data

import com.fendevel.app.model.HydrostaticEntry

class HydrostaticDraftFromListComparator : Comparator<HydrostaticEntry> {
    override fun compare(a: HydrostaticEntry, b: HydrostaticEntry) = compareValues(a.draft, b.draft)
}
