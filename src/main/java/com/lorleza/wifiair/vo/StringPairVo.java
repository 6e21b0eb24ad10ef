package com.lorleza.wifiair.vo;

/**
 * 字符串对象，存在两个属性.
 *
 */
public final class StringPairVo {

    // key
    public String key;
    // value
    public String value;
}
