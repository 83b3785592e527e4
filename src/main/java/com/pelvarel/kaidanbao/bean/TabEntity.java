/*
 * Feeds one tab's title and its selected and unselected icon ints to the FlycoTabLayout tab bar
 * through the CustomTabEntity getters. The setters change those values in place, and the fields
 * are package-private.
 */
package com.pelvarel.kaidanbao.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {
    String tabTitle;
    int tabSelectIcon;
    int tabUnSelectIcon;

    /**
     * The arguments go straight into the fields with no checks, so a null title is stored as null.
     */
    public TabEntity(String tabTitle, int tabSelectIcon, int tabUnSelectIcon) {
        this.tabTitle = tabTitle;
        this.tabSelectIcon = tabSelectIcon;
        this.tabUnSelectIcon = tabUnSelectIcon;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public void setTabSelectIcon(int tabSelectIcon) {
        this.tabSelectIcon = tabSelectIcon;
    }

    public void setTabUnSelectIcon(int tabUnSelectIcon) {
        this.tabUnSelectIcon = tabUnSelectIcon;
    }

    @Override
    public String getTabTitle() {
        return tabTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return tabSelectIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return tabUnSelectIcon;
    }
}
