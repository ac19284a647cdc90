package com.adroi.polyunion.bean;

/**
 * Part of the stand-in for Adroi's ad SDK (no registry serves it): the networks an ad comes from.
 */
public enum AdSource {
    ADROI("adroi"), BAIDU("baidu"), GDT("gdt"), SOUGOU("sougou"), TOUTIAO("toutiao"), KUAISHOU("kuaishou");

    private final String sourceName;

    AdSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getName() {
        return sourceName;
    }
}
