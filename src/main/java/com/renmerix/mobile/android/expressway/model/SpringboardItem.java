/*
 * Holds one springboard entry: a key, an icon resource id, and English and Thai titles, all as
 * public mutable fields.
 */
package com.renmerix.mobile.android.expressway.model;

public class SpringboardItem {
	public String mKey;
    public int mIconRes;
    public String title_en;	
    public String title_th;	
    
    public SpringboardItem(String key, int iconRes, String title_en, String title_th) {
        mKey = key;
        mIconRes = iconRes;
        this.title_en = title_en;
        this.title_th = title_th;
    }
}
