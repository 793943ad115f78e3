/*
 * Animates the background colour of one or more views from a start colour to an end colour. An
 * ObjectAnimator drives the holder's "color" property from 0 to 1. On each frame it calls
 * setColor, which blends the two colours with ArgbEvaluator and paints every view.
 */
package cn.mivetro.mysport.tools;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

public abstract class ColorUtils {

    /**
     * 渐变方法
     */
    public static void colorChange(int startColor, int endColor, View... view) {
        ViewColorHolder colorHolder = new ViewColorHolder(startColor, endColor, view);
        // ObjectAnimator finds setColor(float) by reflection from the property name "color", so
        // renaming that method stops the animation.
        Animator anim = ObjectAnimator.ofFloat(colorHolder, "color", 0, 1);
        // Fixed length of 2000 milliseconds. The overload below lets the caller choose the
        // duration.
        anim.setDuration(2000);
        anim.start();
    }

    public static void colorChange(int startColor, int endColor, long duration, View... view) {
        ViewColorHolder colorHolder = new ViewColorHolder(startColor, endColor, view);
        Animator anim = ObjectAnimator.ofFloat(colorHolder, "color", 0, 1);
        anim.setDuration(duration);
        anim.start();
    }

    public static class ViewColorHolder {

        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        private View views[];
        private int colorStart;
        private int colorEnd;

        public ViewColorHolder(int colorStart, int colorEnd, View... view) {
            views = view;
            this.colorStart = colorStart;
            this.colorEnd = colorEnd;
        }

        public void setColor(float fraction) {
            // Fraction 0 gives colorStart, 1 gives colorEnd, and 0.5 gives each ARGB channel
            // halfway between the two.
            int color = (Integer) argbEvaluator.evaluate(fraction, colorStart, colorEnd);
            // With no views passed, the animation runs but changes nothing.
            for (View view : views) {
                view.setBackgroundColor(color);
            }
        }

    }

}
