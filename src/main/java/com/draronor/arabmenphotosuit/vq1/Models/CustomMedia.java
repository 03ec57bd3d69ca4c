/*
 * A plain mutable holder for one media entry's fields. The empty constructor is for filling the
 * fields through setters, and the full constructor sets all seven at once. No field is checked or
 * derived from another.
 */
package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * One image or video of the media store, or a favourite row of the database.
 */
public class CustomMedia {

    private int mediaId;
    private int mediaType;
    /**
     * mediaTakenMilli holds the time as a number and mediaTakenTime holds it as text. Nothing here
     * keeps the two in step.
     */
    private long mediaTakenMilli;
    private String mediaTakenTime;
    private String mediaBucketId;
    private String mediaParent;
    private String mediaPath;

    /**
     * Leaves the ints and the long at 0 and the strings null until they are set.
     */
    public CustomMedia() {
    }

    /**
     * Arguments are assigned in order. The compiler cannot catch swapped string arguments, since
     * all four are String.
     */
    public CustomMedia(int mediaId, int mediaType, long mediaTakenMilli, String mediaTakenTime, String mediaBucketId, String mediaParent, String mediaPath) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaTakenMilli = mediaTakenMilli;
        this.mediaTakenTime = mediaTakenTime;
        this.mediaBucketId = mediaBucketId;
        this.mediaParent = mediaParent;
        this.mediaPath = mediaPath;
    }

    public int getMediaId() { return mediaId; }
    public void setMediaId(int mediaId) { this.mediaId = mediaId; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public long getMediaTakenMilli() { return mediaTakenMilli; }
    public void setMediaTakenMilli(long mediaTakenMilli) { this.mediaTakenMilli = mediaTakenMilli; }
    public String getMediaTakenTime() { return mediaTakenTime; }
    public void setMediaTakenTime(String mediaTakenTime) { this.mediaTakenTime = mediaTakenTime; }
    public String getMediaBucketId() { return mediaBucketId; }
    public void setMediaBucketId(String mediaBucketId) { this.mediaBucketId = mediaBucketId; }
    public String getMediaParent() { return mediaParent; }
    public void setMediaParent(String mediaParent) { this.mediaParent = mediaParent; }
    public String getMediaPath() { return mediaPath; }
    public void setMediaPath(String mediaPath) { this.mediaPath = mediaPath; }
}
