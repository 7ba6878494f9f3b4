package com.dravivan.component.img;

/**
 * Where SubsamplingScaleImageView takes its picture from: a file path or a drawable resource.
 */
public final class ImageSource {

    final String path;
    final int resource;

    private ImageSource(String path, int resource) {
        this.path = path;
        this.resource = resource;
    }

    /**
     * A picture file, by its absolute path.
     */
    public static ImageSource uri(String path) {
        return new ImageSource(path, 0);
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, resId);
    }
}
