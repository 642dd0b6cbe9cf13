package com.cyteza.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One image folder: its name and the paths of the images in it.
 */
public class FileTraversal implements Parcelable {
	public String folderName;
	public List filePaths = new ArrayList();

	public static final Parcelable.Creator CREATOR = new FileTraversalCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	// Same order as FileTraversalCreator.readFromParcel reads.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(folderName);
		dest.writeList(filePaths);
	}
}
