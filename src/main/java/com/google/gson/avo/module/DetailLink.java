package com.google.gson.avo.module;

import java.io.Serializable;

/** A page that tells more about a workout list: its address and a second one handed to the page. */
public class DetailLink implements Serializable {

    public String url;

    public String url2;
}
