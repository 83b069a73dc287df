package app.repository

import app.core.SmartApplication
import app.data.remote.util.DudeLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InHouseAdsRepository(val application: SmartApplication) {

    /**
     * The load runs inside withContext(Dispatchers.Default), so the caller suspends until DudeLoader returns.
     */
    suspend fun getCampaign() = withContext(Dispatchers.Default) {
        DudeLoader.load(application)
    }
}
