/*
 * Holds a user's profile as private fields read through getters. Only the matchmaking criteria and
 * the interested product categories have setters, so they are the only values code here can
 * replace once the object exists. The nested static classes each wrap one value in its own object,
 * so reading one takes two calls, such as getJobTitle().getName(), and either step can give null
 * when that part is absent.
 */
package com.dalnobex.event.dao.model.profile;

import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail;
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking;

import java.util.List;

/** A user's registration profile as the backend gives it at login and after profile updates. */
public class ProfileDetail {
    private String firstName;
    private String lastName;
    private String entityName;
    private String categoryAlias;
    private String dtcmCode;
    private String b2bProfileImage;
    /**
     * These int fields read 0 when never filled, so a caller cannot tell 0 apart from no value.
     */
    private int b2bProfileStatus;
    private int b2bStatus;
    private int boothAvailability;
    private int canGoOnline;
    private int meetingId;
    /**
     * Object and list fields stay null when never filled; for the lists, absent means null, not an
     * empty list.
     */
    private Salutation salutation;
    private Named jobTitle;
    private IndustryJobFunction industryJobFunction;
    private Country country;
    private ProfileCompletion profileCompletion;
    private List<RegistrationItem> registrationItems;
    private List<Named> registrationOptions;
    private List<CpdCertificate> cpdCertificates;
    private List<MatchMaking> b2bMatchmakingCriteria;
    private List<ProductCategoryDetail> interestedProductCategories;

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEntityName() { return entityName; }
    public String getCategoryAlias() { return categoryAlias; }
    public String getDtcmCode() { return dtcmCode; }
    public String getB2bProfileImage() { return b2bProfileImage; }
    public int getB2bProfileStatus() { return b2bProfileStatus; }
    public int getB2bStatus() { return b2bStatus; }
    public int getBoothAvailability() { return boothAvailability; }
    public int getCanGoOnline() { return canGoOnline; }
    public int getMeetingId() { return meetingId; }
    public Salutation getSalutation() { return salutation; }
    public Named getJobTitle() { return jobTitle; }
    public IndustryJobFunction getIndustryJobFunction() { return industryJobFunction; }
    public Country getCountry() { return country; }
    public ProfileCompletion getProfileCompletion() { return profileCompletion; }
    /**
     * The getters return the stored list itself, so a caller that changes it changes this profile.
     */
    public List<RegistrationItem> getRegistrationItems() { return registrationItems; }
    public List<Named> getRegistrationOptions() { return registrationOptions; }
    public List<CpdCertificate> getCpdCertificates() { return cpdCertificates; }
    public List<MatchMaking> getB2bMatchmakingCriteria() { return b2bMatchmakingCriteria; }
    /**
     * Stores the given list reference as it is, null included.
     */
    public void setB2bMatchmakingCriteria(List<MatchMaking> b2bMatchmakingCriteria) { this.b2bMatchmakingCriteria = b2bMatchmakingCriteria; }
    public List<ProductCategoryDetail> getInterestedProductCategories() { return interestedProductCategories; }
    public void setInterestedProductCategories(List<ProductCategoryDetail> interestedProductCategories) { this.interestedProductCategories = interestedProductCategories; }

    /**
     * One name wrapper serves the job title, each registration option and the item inside each
     * RegistrationItem.
     */
    public static class Named {
        private String name;
        public String getName() { return name; }
    }

    public static class Salutation {
        private String salutation;
        public String getSalutation() { return salutation; }
    }

    public static class IndustryJobFunction {
        private String jobFunction;
        public String getJobFunction() { return jobFunction; }
    }

    public static class Country {
        private String country;
        public String getCountry() { return country; }
    }

    public static class ProfileCompletion {
        private int completion;
        public int getCompletion() { return completion; }
    }

    /**
     * The name of a registration item takes three calls:
     * getRegistrationItems().get(i).getItem().getName().
     */
    public static class RegistrationItem {
        private Named item;
        public Named getItem() { return item; }
    }

    /**
     * A file path is reached as getCpdCertificates().get(i).getCertificates().get(j).getPath(),
     * and each list on that path may be null.
     */
    public static class CpdCertificate {
        private List<Certificate> certificates;
        public List<Certificate> getCertificates() { return certificates; }
    }

    public static class Certificate {
        private String path;
        public String getPath() { return path; }
    }
}
