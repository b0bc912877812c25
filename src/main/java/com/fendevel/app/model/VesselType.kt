/*
 * Kind of vessel; only BARGE entries appear as categories.
 */
package com.fendevel.app.model

enum class VesselType { BARGE, TUGBOAT }
