/*
 * Holds the ad's image address and link, both empty strings until filled.
 */
package com.bean;

/** The single-book ad from /book/single/advertisement: its image and the page it opens. */
public class AdInfo {
    public String Cover = "";
    public String Url = "";
}
