/*
 * Gathers a support request through setters only, with no getters in this class. registrationId is
 * a boxed Integer, so it stays null when never set, while editionId and eventId fall back to 0.
 */
package com.dalnobex.event.dao.model.support;

/** A support request sent from the support screen. */
public class PostAppSupportRequest {
    private int editionId;
    private int eventId;
    private String type;
    private String email;
    private Integer registrationId;
    private String message;

    public void setEditionId(int editionId) {
        this.editionId = editionId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRegistrationId(Integer registrationId) {
        this.registrationId = registrationId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
