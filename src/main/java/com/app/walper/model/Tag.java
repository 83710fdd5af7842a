/*
 * Gson model of one tag in the details reply, carrying only its name.
 */
package com.app.walper.model;

public class Tag {

    public String name;
}
