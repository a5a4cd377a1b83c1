package com.pelnora.selfcare.model;

/** One name/value row of a details list (HtmlDetailsAdapter shows the name as title, the value under it). */
public class Details {
    private final String name;
    private final String value;

    public Details(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
