/*
 * Subclass of the platform Application class that adds no behaviour of its own.
 */
package cn.mivetro.fxusercenter.pub;

import android.app.Application;

public class FxUserCenterApplication extends Application {
}
