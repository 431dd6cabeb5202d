/*
 * Holds a timestamped blob that Gson maps from the keys TimeStamp, Main, android, ios and www, and
 * can cross Android component boundaries as a Parcelable. The parcel carries only the timestamp
 * and the Main section; the three platform sections come back null after unparcelling.
 */
package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BlobData implements Parcelable {

	@SerializedName("TimeStamp")
	String timeStamp = "";

	@SerializedName("Main")
	MainBlobData mainBlobData = new MainBlobData();

	/**
	 * Platform sections are kept as untyped objects and are never written to the parcel.
	 */
	@SerializedName("android")
	Object android;
	@SerializedName("ios")
	Object ios;
	@SerializedName("www")
	Object www;

	public BlobData() {
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public MainBlobData getMainBlobData() {
		return mainBlobData;
	}

	public void setMainBlobData(MainBlobData mainBlobData) {
		this.mainBlobData = mainBlobData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(timeStamp);
		out.writeParcelable(mainBlobData, flags);
	}

	public static final Parcelable.Creator<BlobData> CREATOR = new Parcelable.Creator<BlobData>() {
		public BlobData createFromParcel(Parcel in) {
			return new BlobData(in);
		}

		public BlobData[] newArray(int size) {
			return new BlobData[size];
		}
	};

	/**
	 * Must read in the same order writeToParcel writes: the timestamp string first, then the
	 * nested MainBlobData, using its class loader.
	 */
	private BlobData(Parcel in) {
		timeStamp = in.readString();
		mainBlobData = in.readParcelable(MainBlobData.class.getClassLoader());
	}
}
