/*
 * Packs a video's title and url into a Parcel so they can travel between screens. writeToParcel
 * writes the title and then the url, and the private Parcel constructor reads them back in that
 * same order.
 */
package cn.zenmerio.peixun.wspx.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video handed to the players in the intent extra "videoInfo": its title and media url.
 */
public class VideoInfo implements Parcelable {

	private String title;
	private String url;

	public VideoInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}

	/**
	 * Reads in the order writeToParcel wrote. Reordering only one side would swap the title and
	 * the url.
	 */
	private VideoInfo(Parcel in) {
		title = in.readString();
		url = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
	}

	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
