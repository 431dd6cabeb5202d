/*
 * Declares get and set pairs for a user profile: a string id, first and last name, email and phone
 * number, plus two boolean flags for whether setup and the tutorial are finished.
 */
package io.realm;

public interface UserProfileRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public boolean realmGet$setupFinished();
    public void realmSet$setupFinished(boolean value);
    public boolean realmGet$tutorialFinished();
    public void realmSet$tutorialFinished(boolean value);
}
