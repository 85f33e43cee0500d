/*
 * Describes a navigation layout: ten string settings for a raised menu button, the bottom bar,
 * scroll hiding, and text and background colours, plus a list of ItemsBean entries that each carry
 * a name, two icons, a url and an active marker. Every value is stored as a String, including the
 * ones that read like on/off switches, so callers compare text and no parsing or range check
 * happens here. Fields are plain setter-filled state with no defaults, so anything not set reads
 * as null.
 */
package com.belrimex.www.data.modelBean;

import java.util.List;

public class AppInfoItemsModel {

    private String bulgeMenu;
    private String bulgeMenuPic;
    private String bulgeMenuLink;
    private String bottomNav;
    private String scrollHide;
    private String displayText;
    /**
     * The four colour fields hold whatever text is set; their format is not checked here.
     */
    private String textColor;
    private String activeTextColor;
    private String navBgcolor;
    private String activeNavBgcolor;


    public String getBulgeMenu() {
        return bulgeMenu;
    }

    public void setBulgeMenu(String bulgeMenu) {
        this.bulgeMenu = bulgeMenu;
    }

    public String getBulgeMenuPic() {
        return bulgeMenuPic;
    }

    public void setBulgeMenuPic(String bulgeMenuPic) {
        this.bulgeMenuPic = bulgeMenuPic;
    }

    public String getBulgeMenuLink() {
        return bulgeMenuLink;
    }

    public void setBulgeMenuLink(String bulgeMenuLink) {
        this.bulgeMenuLink = bulgeMenuLink;
    }

    public String getBottomNav() {
        return bottomNav;
    }

    public void setBottomNav(String bottomNav) {
        this.bottomNav = bottomNav;
    }

    public String getScrollHide() {
        return scrollHide;
    }

    public void setScrollHide(String scrollHide) {
        this.scrollHide = scrollHide;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getActiveTextColor() {
        return activeTextColor;
    }

    public void setActiveTextColor(String activeTextColor) {
        this.activeTextColor = activeTextColor;
    }

    public String getNavBgcolor() {
        return navBgcolor;
    }

    public void setNavBgcolor(String navBgcolor) {
        this.navBgcolor = navBgcolor;
    }

    public String getActiveNavBgcolor() {
        return activeNavBgcolor;
    }

    public void setActiveNavBgcolor(String activeNavBgcolor) {
        this.activeNavBgcolor = activeNavBgcolor;
    }

    /**
     * Declared after the accessors but part of the same state; null until setItems runs.
     */
    private List<ItemsBean> items;

    /**
     * Returns the stored list itself, so changes made through it are seen by this model.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One entry of the list; active is kept as text, 1 in the sample, and icon and activeIcon are
     * separate strings with no rule tying them.
     */
    public static class ItemsBean {
        /**
         * active : 1
         * name : 首页
         */

        private String active;
        private String name;
        private String icon;
        private String activeIcon;
        private String url;

        public String getActive() {
            return active;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getActiveIcon() {
            return activeIcon;
        }

        public void setActiveIcon(String activeIcon) {
            this.activeIcon = activeIcon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
