package com.fendevel.app.model

/** One row of a barge's hydrostatic table: draft in m, displacement in t. */
data class HydrostaticEntry(val draft: Double, val displacement: Double)
