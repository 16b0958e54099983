package com.garlano.gamesapi.repository.events

/**
 * What the repository queues for its events loop, one event at a time.
 */
internal sealed interface GameEvents
