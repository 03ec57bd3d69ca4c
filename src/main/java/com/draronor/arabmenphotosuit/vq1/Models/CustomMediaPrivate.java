package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * A hidden item of the private vault: mediaPath is where it came from (and goes back to),
 * mediaNewPath the hidden copy.
 */
public class CustomMediaPrivate extends CustomMedia {

    private String mediaNewPath;

    public String getMediaNewPath() { return mediaNewPath; }
    public void setMediaNewPath(String mediaNewPath) { this.mediaNewPath = mediaNewPath; }
}
