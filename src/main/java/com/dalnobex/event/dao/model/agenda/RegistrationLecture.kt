package com.dalnobex.event.dao.model.agenda

/** Result type of the session list's agenda task. */
class RegistrationLecture
