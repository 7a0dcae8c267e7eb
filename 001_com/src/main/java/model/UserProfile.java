/*
 * Holds four optional text fields of a profile as a plain mutable bean, and each setter stores its
 * argument unchanged.
 */
package model;

/**
 * The editable part of the user's profile.
 */
public class UserProfile {

    /**
     * Every field starts null until its setter runs, so readers must allow for a missing value.
     */
    private String firstName;
    private String lastName;
    private String title;
    private String phoneNumber;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
