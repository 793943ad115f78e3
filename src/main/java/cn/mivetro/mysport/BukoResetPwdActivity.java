/*
 * Reuses the user-center password reset screen, setting its title text and making the title-bar
 * back button finish it; a successful reset also finishes it, while a failure leaves the user on
 * the form after the parent's handling.
 */
package cn.mivetro.mysport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.fxusercenter.module.FxUserCenterResetPswActivity;

public class BukoResetPwdActivity extends FxUserCenterResetPswActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      TextView mTvContent=(TextView)findViewById(R.id.layout_pub_title_content);
      mTvContent.setText("找回密码");
      findViewById(R.id.layout_pub_title_back).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            finish();
         }
      });
   }

   @Override
   public void resetSucess()
   {
      super.resetSucess();
      finish();
   }

   @Override
   public void resetFailed()
   {
      super.resetFailed();
   }
}
