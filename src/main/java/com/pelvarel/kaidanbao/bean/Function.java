package com.pelvarel.kaidanbao.bean;

/**
 * A function of the app: its icon and the Activity that opens it.
 */
public class Function<T> {

    private int iamgeId;
    private Class<T> c;

    public Function(int iamgeId, Class<T> c) {
        this.iamgeId = iamgeId;
        this.c = c;
    }

    public int getIamgeId() {
        return iamgeId;
    }

    public Class<T> getC() {
        return c;
    }
}
