package com.belrimex.www.zww

/**
 * EventBus event posted when the main screen leaves the foreground: players stop playing.
 */
class PlayPermission
