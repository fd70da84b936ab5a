/*
 * A single callback that receives a context and a screenshot bitmap.
 */
package com.brivatia.sunlogin.manager.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface IScreenShotListener {
    void screenShot(Context mContext,Bitmap bitmap);
}
