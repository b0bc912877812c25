/*
 * A fleet entry; size is the category string that screens compare exactly.
 */
package com.fendevel.app.model

data class Vessel(val id: String, val name: String, val type: VesselType, val size: String, val length: Double)
