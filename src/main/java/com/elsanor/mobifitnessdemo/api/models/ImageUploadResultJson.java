package com.elsanor.mobifitnessdemo.api.models;

/**
 * Reply to an image upload: the address under which the server keeps the image.
 */
public class ImageUploadResultJson {
    public String url;
}
