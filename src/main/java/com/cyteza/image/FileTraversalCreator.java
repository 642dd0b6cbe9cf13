/*
 * Rebuilds FileTraversal objects from a Parcel and creates typed arrays of them for the Parcelable
 * framework.
 */
package com.cyteza.image;

import android.os.Parcel;
import android.os.Parcelable;

class FileTraversalCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel source) {
		return readFromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newFileTraversalArray(size);
	}

	public FileTraversal[] newFileTraversalArray(int size) {
		return new FileTraversal[size];
	}
		
	/**
	 * Reads the folder name first and then the path list, so the parcel must hold them in that
	 * order.
	 */
	public FileTraversal readFromParcel(Parcel source) {
		FileTraversal f = new FileTraversal();
		f.folderName = source.readString();
		f.filePaths = source.readArrayList(FileTraversal.class.getClassLoader());
		return f;
	}
}
