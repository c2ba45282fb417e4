/*
 * Collects the edition, token, meeting link and availability value for a booth status change
 * through setters only. Nothing here reads the fields back, and ints that are never set stay 0
 * while the strings stay null.
 */
package com.dalnobex.event.dao.model.profile;

/** Sets whether an exhibitor's booth is available for online meetings. */
public class UpdateBoothStatus {
    private int editionId;
    private String token;
    private String zoomLink;
    private int boothAvailability;

    public void setEditionId(int editionId) {
        this.editionId = editionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setZoomLink(String zoomLink) {
        this.zoomLink = zoomLink;
    }

    public void setBoothAvailability(int boothAvailability) {
        this.boothAvailability = boothAvailability;
    }
}
