package com.lorleza.wifiair.vo;

/**
 * 字符串对象，存在三个属性.
 *
 */
public final class ThreeStringVo {

    // first
    public String first;
    // second
    public String second;
    // third
    public String third;
}
