package com.pelvarel.kaidanbao.bean;

/**
 * A function of the app: its icon and the Activity that opens it.
 */
public class Function<T> {

    private int imageId;
    private Class<T> c;

    public Function(int imageId, Class<T> c) {
        this.imageId = imageId;
        this.c = c;
    }

    public int getImageId() {
        return imageId;
    }

    public Class<T> getC() {
        return c;
    }
}
