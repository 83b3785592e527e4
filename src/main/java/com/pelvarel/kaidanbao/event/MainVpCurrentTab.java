package com.pelvarel.kaidanbao.event;

/**
 * Asks MainActivity to show the page at position.
 */
public class MainVpCurrentTab {

    private int position;

    public MainVpCurrentTab(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
