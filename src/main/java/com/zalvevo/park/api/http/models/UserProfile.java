/*
 * Realm-stored user profile keyed by id. Gson fills the name, email and phone number fields from
 * JSON, and each of them defaults to an empty string. Two flags, for finished setup and finished
 * tutorial, start false and are changed only through their setters. The id field has no getter, no
 * setter and no SerializedName name.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserProfile extends RealmObject {

    @PrimaryKey
    String id;

    @SerializedName("FirstName")
    String firstName = "";
    @SerializedName("LastName")
    String lastName = "";
    @SerializedName("Email")
    String email = "";
    @SerializedName("PhoneNumber")
    String phoneNumber = "";
    /**
     * Neither of these two flags has a SerializedName, so Gson would match them only by their
     * field names.
     */
    boolean setupFinished = false;
    boolean tutorialFinished = false;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSetupFinished() {
        return setupFinished;
    }

    public void setSetupFinished(boolean setupFinished) {
        this.setupFinished = setupFinished;
    }

    public boolean isTutorialFinished() {
        return tutorialFinished;
    }

    public void setTutorialFinished(boolean tutorialFinished) {
        this.tutorialFinished = tutorialFinished;
    }
}
