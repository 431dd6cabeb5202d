package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The parcel write and read are empty, so a MainBlobData sent through a parcel comes back with
 * userProfile null.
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

	}

	public static final Parcelable.Creator<MainBlobData> CREATOR = new Parcelable.Creator<MainBlobData>() {
		public MainBlobData createFromParcel(Parcel in) {
			return new MainBlobData(in);
		}

		public MainBlobData[] newArray(int size) {
			return new MainBlobData[size];
		}
	};

	/**
	 * No fields are read, so even the default UserProfile is not created here.
	 */
	private MainBlobData(Parcel in) {

	}

}
