/*
 * Declares get and set pairs for a feedback record's type, integer id and details text.
 */
package io.realm;

public interface FeedbackRealmProxyInterface {
    public String realmGet$feedbackType();
    public void realmSet$feedbackType(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$details();
    public void realmSet$details(String value);
}
