/*
 * Holds one album's bucket id and name, cover path, media type, time and item count. Only the
 * count can change after construction.
 */
package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * One album (a media-store bucket), with its cover (the newest media) and its count.
 */
public class ImageAlbum {

    private String mediaBucketId;
    private String mediaBucketName;
    private String mediaPath;
    /**
     * The only mutable field. Nothing here checks it against the bucket's contents or keeps it
     * non-negative.
     */
    private int count;
    private int mediaType;
    private long mediaTakenMilli;

    public ImageAlbum(String mediaBucketId, String mediaBucketName, String mediaPath, int count, int mediaType, long mediaTakenMilli) {
        this.mediaBucketId = mediaBucketId;
        this.mediaBucketName = mediaBucketName;
        this.mediaPath = mediaPath;
        this.count = count;
        this.mediaType = mediaType;
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public String getMediaBucketId() { return mediaBucketId; }
    public String getMediaBucketName() { return mediaBucketName; }
    public String getMediaPath() { return mediaPath; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getMediaType() { return mediaType; }
    public long getMediaTakenMilli() { return mediaTakenMilli; }
}
