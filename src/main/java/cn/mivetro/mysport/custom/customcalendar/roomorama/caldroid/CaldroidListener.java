/*
 * Callback base for the calendar: only onSelectDate must be implemented, while the long-click,
 * month-change, view-created and month-click hooks do nothing unless overridden.
 */
package cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * 
 * 继承该类，实现Caldroid中的关键回调函数
 * 
 */
public abstract class CaldroidListener {
    
	
	/**
	 * 当选择日期时回调的方法
	 */
    public abstract void onSelectDate(Date date, View view);
    
    /**
     * 当进行长点击 日期的操作 所需要进行的回调函数
     * 
     */
    public void onLongClickDate(Date date, View view) {

    }
    
    /**
     * 当所显示月份的改变时 ，回调的方法
     * 
     */
    public void onChangeMonth(int month, int year) {

    }
    /**
     * 当管理所有的Views及其可见性 的CaldroidFragment　View　已经创建时 所进行的的方法
     * 
     */
    public void onCaldroidViewCreated() {
    	
    }

    /**
     * Receives year and month as strings, unlike the ints passed to onChangeMonth.
     */
    public void onMonthClick(String year, String month){
    	
    }
    
}
