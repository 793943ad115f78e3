/*
 * Test screen that sends single commands to the band, one per button, through the
 * GlobalBluetoothService returned by getInstance. onCreate routes eighteen buttons to this
 * activity's onClick, which picks the command from the clicked view's id.
 */
package cn.mivetro.mysport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.mivetro.mysport.module.ble.GlobalBluetoothService;

/**
 * 蓝牙测试Activity
 */
public class BleCommandTest extends Activity implements View.OnClickListener
{
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_ble_command_test);
      
      // Every button shares this activity as its listener, so all the dispatching happens in
      // onClick's switch.
      findViewById(R.id.ble_command_btn_closeVibrate).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_ennableDisconnectedVibrate).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_ennableScreenAlwaysLight).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getAlarmData).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getTarget).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getTime).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getTraceData).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getUserInfo).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_getVersion).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setAlarm).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setEnergy).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setTarget).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setTargetVibrateType).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setTime).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setTimeMode).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_setUserInfo).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_showData).setOnClickListener(this);
      findViewById(R.id.ble_command_btn_vibrate).setOnClickListener(this);
      
      
   }

   @Override
   public void onClick(View v)
   {
      // The service is fetched through getInstance on each click rather than kept in a field.
      GlobalBluetoothService mService = GlobalBluetoothService.getInstance();
      // Only four ids have a case, each calling one service method, with fixed arguments such as
      // getAlarmClock(0) and getDay(2); the other fourteen buttons reach default and send nothing.
      switch (v.getId())
      {
         case R.id.ble_command_btn_getTarget:
            mService.closeVibrate();
            break;
         case R.id.ble_command_btn_ennableDisconnectedVibrate:
            mService.getUserInfo();
            break;
         case R.id.ble_command_btn_closeVibrate:
            mService.getAlarmClock(0);
            break;
         case R.id.ble_command_btn_ennableScreenAlwaysLight:
            mService.getDay(2);
            break;
         default:
            break;
      }
   }
}
