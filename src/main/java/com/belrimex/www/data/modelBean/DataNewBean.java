/*
 * Holds one picker entry with a name, an id and a selected flag.
 */
package com.belrimex.www.data.modelBean;

/**
 * 单列选择器的一项：名称、编号与是否默认选中
 */
public class DataNewBean {
    private String name;
    private String id;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The flag can only be set; no getter reads it here.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
