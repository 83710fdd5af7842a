/*
 * Gson model of one category in the details reply, carrying only its name.
 */
package com.app.walper.model;

public class Category {

    public String name;
}
