/*
 * Persists a single feedback entry in Realm with an id, a type and free-text details.
 */
package com.zalvevo.park.api.http.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Feedback extends RealmObject {

	/**
	 * These are the expected type values, but setFeedbackType accepts any string.
	 */
	public static final String SUGGESTION = "Suggestion";
	public static final String COMMENT = "Comment";
	public static final String BUG = "Bug";

	/**
	 * Realm does not assign ids, so the caller must supply a unique one before saving.
	 */
	@PrimaryKey
	int id;

	String feedbackType;

	String details = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
