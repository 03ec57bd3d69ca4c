package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * An entry of the editor's filter strip: its thumbnail and its label.
 */
public class Filter {

    private int image;
    private String name;

    public Filter(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() { return image; }
    public String getName() { return name; }
}
