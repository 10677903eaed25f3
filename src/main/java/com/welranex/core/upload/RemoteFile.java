/*
 * Carries the server's record of one uploaded file between Android components as a Parcelable. The
 * constructor fills the eight server fields, while the local path is set afterwards through
 * setFileLocalPath and travels through the parcel as well. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and types; adding, removing or
 * reordering a field on one side only shifts every later value.
 */
package com.welranex.core.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传到服务器后的文件信息。字段名与服务器返回的 JSON 一致（id, contentLength, contentType, fileName,
 * uploadTime, md5, url, index）；fileLocalPath 是本地原文件路径，只在本机使用。
 */
public class RemoteFile implements Parcelable {

    private String id;
    private long contentLength;
    private String contentType;
    private String fileName;
    private String uploadTime;
    private String md5;
    private String url;
    private int index;
    /**
     * Not a constructor argument, so it stays null until setFileLocalPath is called.
     */
    private String fileLocalPath;

    public RemoteFile(String id, long contentLength, String contentType, String fileName, String uploadTime,
                      String md5, String url, int index) {
        this.id = id;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.fileName = fileName;
        this.uploadTime = uploadTime;
        this.md5 = md5;
        this.url = url;
        this.index = index;
    }

    protected RemoteFile(Parcel in) {
        id = in.readString();
        // readLong here and readInt for index must match writeLong and writeInt below, or every
        // later field is misread.
        contentLength = in.readLong();
        contentType = in.readString();
        fileName = in.readString();
        uploadTime = in.readString();
        md5 = in.readString();
        url = in.readString();
        index = in.readInt();
        fileLocalPath = in.readString();
    }

    public static final Creator<RemoteFile> CREATOR = new Creator<RemoteFile>() {
        @Override
        public RemoteFile createFromParcel(Parcel in) {
            return new RemoteFile(in);
        }

        @Override
        public RemoteFile[] newArray(int size) {
            return new RemoteFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(contentLength);
        dest.writeString(contentType);
        dest.writeString(fileName);
        dest.writeString(uploadTime);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeInt(index);
        // Written last to match the last read in the Parcel constructor.
        dest.writeString(fileLocalPath);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }
}
