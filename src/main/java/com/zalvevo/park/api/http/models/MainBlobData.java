/*
 * Gson maps the Main section into a wallet, a user profile and favourite areas.
 */
package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Only the user profile goes into the parcel; the wallet and favourite areas are lost.
 */
public class MainBlobData implements Parcelable {

	@SerializedName("Wallet")
	Object wallet;

	@SerializedName("UserProfile")
	UserProfile userProfile = new UserProfile();

	@SerializedName("DriverFavoriteAreas")
	Object driverFavoriteAreas;

	public MainBlobData() {

	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the profile as one JSON string; a null profile is written as "null".
		out.writeString(new Gson().toJson(userProfile));
	}

	public static final Parcelable.Creator<MainBlobData> CREATOR = new Parcelable.Creator<MainBlobData>() {
		public MainBlobData createFromParcel(Parcel in) {
			return new MainBlobData(in);
		}

		public MainBlobData[] newArray(int size) {
			return new MainBlobData[size];
		}
	};

	private MainBlobData(Parcel in) {
		// Parses the single JSON string back into a UserProfile; the string "null" yields a null
		// profile, and the wallet and favourite areas stay null.
		userProfile = new Gson().fromJson(in.readString(), UserProfile.class);
	}

}
