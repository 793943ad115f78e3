/*
 * Abstract Activity whose subclasses hold a crop region's position and size, a capture flag and a
 * Handler, exposing them through paired getters and setters, and receive decoded text through
 * handleDecode.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Handler;

public abstract class CaptureFatherActivity extends Activity {

    public abstract int getCropWidth();

    public abstract int getCropHeight();

    public abstract Handler getHandler();

    public abstract void setY(int y);

    public abstract void setX(int x);

    public abstract void setCropHeight(int cropHeight);

    public abstract void setCropWidth(int cropWidth);

    public abstract boolean isNeedCapture();

    public abstract void setNeedCapture(boolean isNeedCapture);

    public abstract int getY();

    public abstract int getX();

    public abstract void handleDecode(String result);
}
