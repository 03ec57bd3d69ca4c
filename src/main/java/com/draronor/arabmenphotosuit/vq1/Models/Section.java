package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * One moment: the media taken in one month ("MMMM yyyy"), with its cover and count.
 */
public class Section {

    private String timestamp;
    private String cover;
    private int itemCount;
    private long mediaTakenMilli;

    public Section(String timestamp, String cover, int itemCount, long mediaTakenMilli) {
        this.timestamp = timestamp;
        this.cover = cover;
        this.itemCount = itemCount;
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public String getTimestamp() { return timestamp; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }
}
