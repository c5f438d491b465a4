package com.welnetro.androidbaike.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Carries one Serializable object through an Intent: an Article, a List (ArrayList) of ArticleId
 * or a CommentThread.
 */
public class AppParcelable implements Parcelable {
	private final Object info;

	public AppParcelable(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable((Serializable) info);
	}

	public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
		@Override
		public AppParcelable createFromParcel(Parcel source) {
			return new AppParcelable(source.readSerializable());
		}

		@Override
		public AppParcelable[] newArray(int size) {
			return new AppParcelable[size];
		}
	};
}
