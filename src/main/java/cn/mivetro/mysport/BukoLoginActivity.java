/*
 * Extends the user-center login screen with this app's navigation: the register and
 * forgot-password links, a tappable agreement notice, and where to go after login or on back. init
 * runs after the parent's onCreate, so the views it looks up already exist in the parent's layout.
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

import cn.mivetro.fxusercenter.module.FxUserCenterLoginActivity;
import cn.mivetro.mysport.module.user.WebViewActivity;
import cn.mivetro.mysport.pub.GlobalVar;

public class BukoLoginActivity extends FxUserCenterLoginActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      init();
   }

   private void init()
   {
      findViewById(R.id.fx_usercenter_login_btntoRegist).setOnClickListener(
            new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            Intent intent = new Intent(BukoLoginActivity.this,BukoRegisterActivity.class);
            // The extras tell the register screen that login opened it and which class did so;
            // this screen then finishes, so pressing back from registration does not return here.
            intent.putExtra("FromLogin", true);
            intent.putExtra("ClassName", BukoLoginActivity.this.getClass().getName());
            startActivity(intent);
            finish();
         }
      });
     
      findViewById(R.id.fx_usercenter_login_tv_forgetpassword).setOnClickListener(new View.OnClickListener()
      {
         
         @Override
         public void onClick(View v)
         {
            // Unlike registration, reset opens on top of this screen, which stays on the stack and
            // shows again when reset finishes.
            startActivity(new Intent(BukoLoginActivity.this,BukoResetPwdActivity.class));
         }
      }); 
      
      TextView mTvNotice=(TextView)findViewById(R.id.fx_usercenter_login_tv_login_notice);
      SpannableString ss = new SpannableString("登录即表示同意并遵守步客的用户协议和隐私政策");
      // Indexes 13 to 22 cover the last nine characters of the 22-character notice, which are the
      // agreement title; the click span opens it in WebViewActivity, and the color span below
      // turns the same range white.
      ss.setSpan(new ClickableSpan() {
         
         @Override
         public void onClick(View widget)
         {
            Intent intent = new Intent();
            intent.setClass(BukoLoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", "用户协议和隐私政策");
            intent.putExtra("url", "http://www.fitband.example/public/useragreement.html");
            startActivity(intent);
         }
      }, 13, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss.setSpan(new ForegroundColorSpan(Color.WHITE), 13, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mTvNotice.setText(ss);
      // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
      mTvNotice.setMovementMethod(LinkMovementMethod.getInstance());
   }

   @Override
   protected void loginSucess()
   {
      // After the parent's success handling, the main screen opens with the from extra set to
      // Splash; this screen does not finish itself here.
      super.loginSucess();
      Intent intent = new Intent(this,BukoMainActivity.class);
      intent.putExtra("from", "Splash");
      startActivity(intent);
   }

   @Override
   protected void loginFailed()
   {
      super.loginFailed();

   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      // Leaving login with back also calls GlobalVar.exit(true), after the default back handling.
      GlobalVar.exit(true);
   }
   
   
}
