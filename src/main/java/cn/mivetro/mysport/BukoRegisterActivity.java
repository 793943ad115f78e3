/*
 * Extends the user-center registration screen with a link back to login and the same tappable
 * agreement notice as the login screen, and chooses where to go once registration leads to a login
 * result. The return link, success and failure each start the next activity and finish this one,
 * so registration is not left on the back stack.
 */
package cn.mivetro.mysport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.fxusercenter.module.FxUserCenterRegisterActivity;
import cn.mivetro.mysport.module.user.UserInfoInitActivity;
import cn.mivetro.mysport.module.user.WebViewActivity;

public class BukoRegisterActivity extends FxUserCenterRegisterActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      init();
   }

   private void init()
   {
      findViewById(R.id.fx_usercenter_register_tv_return_login).setOnClickListener(
            new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Starts a new login screen instead of going back to one.
            startActivity(new Intent(BukoRegisterActivity.this,BukoLoginActivity.class));
            finish();
         }
      });
      
      TextView mTvNotice=(TextView)findViewById(R.id.fx_usercenter_register_tv_register_notice);
      SpannableString ss = new SpannableString("登录即表示同意并遵守步客的用户协议和隐私政策");
      // Same span as on login: characters 13 to 21 of the notice, its agreement title, become a
      // white link to WebViewActivity.
      ss.setSpan(new ClickableSpan() {
         
         @Override
         public void onClick(View widget)
         {
            Intent intent = new Intent();
            intent.setClass(BukoRegisterActivity.this, WebViewActivity.class);
            intent.putExtra("title", "用户协议和隐私政策");
            intent.putExtra("url", "http://www.fitband.example/public/useragreement.html");
            startActivity(intent);
         }
      }, 13, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss.setSpan(new ForegroundColorSpan(Color.WHITE), 13, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mTvNotice.setText(ss);
      mTvNotice.setMovementMethod(LinkMovementMethod.getInstance());
   }
   
   @Override
   protected void loginSuccess()
   {
      // On success the user goes on to UserInfoInitActivity instead of the main screen, and this
      // screen closes.
      super.loginSuccess();
      startActivity(new Intent(BukoRegisterActivity.this,UserInfoInitActivity.class));
      finish();
   }
   
   /**
    * A failure shows a toast, then goes to the login screen so the user can log in again.
    */
   @Override
   protected void loginFailed()
   {
      super.loginFailed();
      PubTool.showToast(BukoRegisterActivity.this, "登录失败");
      startActivity(new Intent(BukoRegisterActivity.this,BukoLoginActivity.class));
      finish();
   }
}
