/*
 * Holds one area record from the city data, its name, code and first letter, filled through the
 * setters and printed by toString().
 */
package com.belrimex.www.data;

/**
 * 省市区数据（city.json 的一个节点）
 */
public class AreaModel {
    private String name;
    private String code;
    /** 首字母（字段名沿用数据中的 firatchar） */
    private String firatchar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The first letter has no getter; it is only set here and shown by toString().
     */
    public void setFiratchar(String firatchar) {
        this.firatchar = firatchar;
    }

    @Override
    public String toString() {
        return "AreaModel{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", firatchar='" + firatchar + '\'' +
                '}';
    }
}
