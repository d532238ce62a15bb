package com.telvoria.ethicalhacking.dto

import android.os.Parcel
import android.os.Parcelable

class ContentDto : Parcelable {

    var title: String? = null

    /**
     * Set Path
     *
     * @param path path of storage
     */
    var path: String? = null

    // true once the file is found in the downloads directory
    var isDownload: Boolean = false

    /**
     *
     * @param title Title
     * @param path Path
     * @param isDownload Is Download
     */
    constructor(title: String?, path: String?, isDownload: Boolean) {
        this.title = title
        this.path = path
        this.isDownload = isDownload
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: title, path, then one byte
     * where any nonzero value means downloaded.
     */
    constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readByte() != 0.toByte()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(path)
        writeByte((if (isDownload) 1 else 0).toByte())
    }


    /**
     * Parcelable looks up a static field named CREATOR, which is why the companion carries that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<ContentDto> {
        override fun createFromParcel(source: Parcel): ContentDto = ContentDto(source)
        override fun newArray(size: Int): Array<ContentDto?> = arrayOfNulls(size)
    }
}
