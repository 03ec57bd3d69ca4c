package com.draronor.arabmenphotosuit.vq1.Models;

/**
 * A crop ratio x:y with its button image and label.
 */
public class Crop {

    private int image;
    private String name;
    private int x;
    private int y;

    public Crop(int image, String name, int x, int y) {
        this.image = image;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public int getImage() { return image; }
    public String getName() { return name; }
    public int getX() { return x; }
    public int getY() { return y; }
}
