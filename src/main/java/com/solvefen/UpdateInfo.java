/*
 * Serializable so that it can travel as an Intent extra under the key data, from the tip screen to
 * the update services.
 */
package com.solvefen;

import java.io.Serializable;

/** An app release or resource pack the server offers (/AppUpgrade, /updateresource). */
public class UpdateInfo implements Serializable {

    public String desc;
    public String md5;
    public String path;
    public String version;
    public boolean forced;
    /** Bytes. */
    public long size;
    /** Seconds. */
    public long time;
}
