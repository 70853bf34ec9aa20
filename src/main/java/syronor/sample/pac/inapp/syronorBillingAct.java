/*
 * Shows the billing layout and makes sure a user ID is saved in preferences, creating a random
 * UUID the first time. It then sends one GET carrying the package name, that ID and the
 * SYRONOR_ITEM_ID extra. When the reply, or HTTPERROR, arrives, the screen finishes with RESULT_OK
 * and puts that text in the RESPONS extra.
 */
package syronor.sample.pac.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import syronor.sample.pac.http.httpres;
import syronor.wws.soo.R;

/**
 * 支払い画面
 * 
 * 支払い要求をサーバーに送り、その応答をRESPONSとして呼び出し元に返す
 */
public class syronorBillingAct extends Activity {

   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      setContentView(R.layout.billing);

      //ユーザーコードが無ければ作成して保存
      savePreData dat = new savePreData(this, getPackageName());
      String uid = dat.resUuid();
      // savePreData returns an empty string when no ID is stored, so the ID is generated once and
      // reused by later purchases.
      if(uid.equals("")){
         uid = UUID.randomUUID().toString();
         dat.saveUuid(uid);
      }

      String url = "http://android.mobile-publisher.example/app/item/payment.php?";
      url += "pname=" + getPackageName() + "&" + "u_id=" + uid + "&" + "item=" + getIntent().getStringExtra("SYRONOR_ITEM_ID");

      httpres http = new httpres(this, url, false){

         public void dataLoad(String resStr) {
            //サーバーの応答を返して終了
            Intent intent = new Intent();
            intent.putExtra("RESPONS", resStr);
            setResult(RESULT_OK, intent);
            finish();
         }
      };
      http.execute(new String[] { "start" });
   }
}
