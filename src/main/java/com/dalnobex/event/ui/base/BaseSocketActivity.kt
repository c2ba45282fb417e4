package com.dalnobex.event.ui.base

/** A screen that keeps the chat socket (SocketConnector) open; socket callbacks run on its UI thread. */
abstract class BaseSocketActivity : BaseActivity()
