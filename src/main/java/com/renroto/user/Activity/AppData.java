/*
 * Plain data holder for an integer version number and two boolean flags.
 */
package com.renroto.user.Activity;

public class  AppData {
    public int playstoreVersion;
    public boolean mustUpdate;
    public boolean showAds;


}
