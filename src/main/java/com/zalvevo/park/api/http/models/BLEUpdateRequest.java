package com.zalvevo.park.api.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * JSON post data for BLE update requests.
 */
public class BLEUpdateRequest extends PostRequest implements Parcelable {

    /**
     * The BLE point; it is written to the parcel first and must be read back first.
     */
    @SerializedName("Point")
    private ZalveVoPoint point;

	@SerializedName("RSSI")
	private String rssi;

	@SerializedName("Raw")
	private String rawString;

	/**
	 * Gson and callers fill this object through the setters.
	 */
	public BLEUpdateRequest() {
	}

    public void setPoint(ZalveVoPoint point) {
        this.point = point;
    }

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	/* Parcelable stuff */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here, point, RSSI, then raw, must match the order in the Parcel
        // constructor, or the values shift when read back.
        dest.writeParcelable(point, flags);
        dest.writeString(rssi);
		dest.writeString(rawString);
    }

    /**
     * Parcelable.Creator that instantiates BLEUpdateRequest objects
     */
    public static final Parcelable.Creator<BLEUpdateRequest> CREATOR
            = new Parcelable.Creator<BLEUpdateRequest>() {

        public BLEUpdateRequest createFromParcel(Parcel in) {
            return new BLEUpdateRequest(in);
        }

        public BLEUpdateRequest[] newArray(int size) {
            return new BLEUpdateRequest[size];
        }
    };

    /**
     * Private constructor for Parcelable creation
     * @param in
     */
    private BLEUpdateRequest(Parcel in) {
        // The class loader from ZalveVoPoint is needed to rebuild the nested Parcelable.
        this.point = in.readParcelable(ZalveVoPoint.class.getClassLoader());
		this.rssi = in.readString();
		this.rawString = in.readString();
    }

}
