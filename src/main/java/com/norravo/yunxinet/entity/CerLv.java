/*
 * Holds the name of one certificate level, read through a getter.
 */
package com.norravo.yunxinet.entity;

/**
 * One certificate level.
 */
public class CerLv {
    private String name;

    public String getName() {
        return name;
    }
}
