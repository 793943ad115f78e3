package com.handmark.pulltorefresh.library.baoyz.swipemenulistview;

/**
 * Used to create menu.
 */
public interface SwipeMenuCreator {

    /**
     * Fills the supplied menu in place; the method returns nothing, so results go into menu.
     */
    public void create(SwipeMenu menu);
}
