package com.dalnobex.event.networking.response.syncresponse.interfaces

/**
 * Marks the models the user changes on the device and sync uploads; their rows with status 3 are
 * removals waiting for the upload, so local lists leave them out.
 */
interface SyncRequired
