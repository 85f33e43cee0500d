package com.belrimex.www.actupload;

/**
 * One row of the upload screen: the file, how to send it and how far it has got. upload turns true
 * once its upload has started, so a rebound row does not start it again.
 */
public class UploadBeen {
    private final String name;
    private final String path;
    private final boolean isCompress;
    /**
     * progress and upload are the only fields that change after construction.
     */
    private int progress;
    private final String mediaType;
    private final String count;
    private boolean upload;

    /**
     * upload starts false. progress is the starting value, so a row can be built with progress
     * already made.
     */
    public UploadBeen(String name, String path, boolean isCompress, int progress, String mediaType, String count) {
        this.name = name;
        this.path = path;
        this.isCompress = isCompress;
        this.progress = progress;
        this.mediaType = mediaType;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompress() {
        return isCompress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean getUpload() {
        return upload;
    }

    /**
     * Set to true when the upload starts; the field is never reset, so a finished row stays
     * marked.
     */
    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
