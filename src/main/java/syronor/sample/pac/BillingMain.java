/*
 * Checks a user's purchase state against a server and routes the outcome to the empty hook
 * methods. start_Billing records the item code and calls payInfo, which requests the state through
 * httpres using the package name and a stored user ID. dataLoad parses the colon-separated reply
 * and hands it to pay_result, which calls item_Get, notBilling or access_Activity; failures reach
 * biillingError through payInfo_error. http_flag carries over between checks, so the first empty
 * result opens the purchase screen and the next one reports notBilling.
 */
package syronor.sample.pac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.sample.pac.http.httpres;
import syronor.sample.pac.inapp.syronorBillingAct;
import syronor.sample.pac.inapp.savePreData;

/**
 * かんたん課金サンプル用のコンポーネント  
 */
public class BillingMain {

   private  httpres http;
   private  Activity act;

   private  String dlContent;

   /**
    * False only after payInfo or pay_result has opened the purchase screen; every other outcome
    * sets it back to true.
    */
   private  boolean http_flag;

   /**
    * アプリのパッケージ名
    */
   private String pacName;
   /**
    * 取得するアイテムコード
    */
   private String item;

   /**
    * かんたん支払いクラスの初期化
    * @param _activity 呼び出し元アクティビティ
    * @param dl_code ダウンロードコンテンツのコード
    */
   public BillingMain(Activity _activity, String dl_code){
      act = _activity;
      http_flag = true;
      dlContent = dl_code;
      pacName = act.getPackageName();
   }

   /**
    * 支払決済完了後に呼び出されるメソッド（成功時）
    * 
    * 必要に応じて処理を追加、または記述した部分（super等）を削除してください。
    * 
    * @param Point		消費したポイント数
    * @param Item		ユーザーの保有するダウンロードコンテンツのコードリスト
    * @param ItemRes	ユーザーの保有するダウンロードコンテンツのコードリストテキスト
    * @param flag		ユーザーのフラグコードリスト
    */
   public void item_Get(int Point, String[] Item, String ItemRes, String flag[])
   {
   }

   /**
    * 未購入時に呼び出されるメソッド
    */
   public void notBilling()
   {
   }

   /**
    * 支払完了後に呼び出されるメソッド（失敗時）
    * 
    * @param err_code エラーコード
    */
   public void biillingError(String err_code)
   {

   }

   /**
    * 支払処理の開始
    * 
    * @param item_code 支払いを行うアイテムのコード
    */
   public void start_Billing(String item_code){
      //取得アイテムコードのセット
      item = item_code;

      payInfo();
   }
   /**
    * ユーザーのアイテム取得状況の収集処理
    */
   public void payInfo(){

      // Releases the previous request so that only one httpres is held.
      if(http != null)
      {
         http.free_httpres();
         http = null;
      }

      savePreData dat = new savePreData(this.act, this.pacName);
      String uid = dat.resUuid();

      String url = "http://android.mobile-publisher.example/app/item/paymentcheck.php?";
      url += "pname=" + this.pacName + "&" + "u_id=" + uid;

      //ネットワーク接続の確認
      ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo nInfo = cm.getActiveNetworkInfo();
      // With no active connected network, the error hook receives NOTACCESS.
      if( null != nInfo && nInfo.isConnected()){
         //ユーザーコードの空文字確認
         if(!uid.equals("")){
            http = new httpres(this.act, url,false){

               public void dataLoad(String resStr) {

                  // Splitting with limit 0 drops trailing empty fields, so a reply of 0:: yields
                  // only the points field.
                  String[] payDat = resStr.split(":",0);
                  int len = payDat.length;

                  //デフォルト値のセット、フラグ初期化
                  int   data0 = -1;
                  String    data1 = "", data2 = "";
                  boolean resultFlag = true;

                  //ポイントデータの参照
                  data0 = payPoint_re(payDat[0]);
                  // A non-numeric points field, and also a literal -1, is reported as an error
                  // that carries the whole reply.
                  if(data0 == -1){
                     resultFlag = false;
                     payInfo_error(resStr);
                  }
                  else{
                     // With DATAOK1 in field 1, any third field must contain DATAOK2 or the reply
                     // is an error; with DATAOK2 in field 1, later fields are not examined.
                     if(len > 1){
                        //商品データ１のチェック
                        if(payDat[1].indexOf("DATAOK1") != -1){
                           data1 = payDat[1];
                           if(len >2){
                              //商品データ２のチェック
                              if(payDat[2].indexOf("DATAOK2") != -1){
                                 data2 = payDat[2];
                              }
                              else{
                                 //商品データ２のエラー表示
                                 resultFlag = false;
                                 payInfo_error(resStr);
                              }
                           }
                        }
                        else if(payDat[1].indexOf("DATAOK2") != -1){
                           data2 = payDat[1];
                        }
                        else{
                           //商品データ１のエラー表示
                           resultFlag = false;
                           payInfo_error(resStr);
                        }
                     }
                  }
                  if(resultFlag){
                     pay_result(data0, data1, data2);
                  }
               }
            };
            this.http.execute(new String[] { "start" });
         }
         else{
            // An empty user ID skips the server check and opens the purchase screen at once,
            // leaving http_flag false for the next check.
            this.http_flag = false;
            this.access_Activity();
         }
      }
      else{
         //ネットワークが接続されていないことを表示
         this.payInfo_error("NOTACCESS");
      }
   }

   /**
    *  支払いを行ったユーザーが所有しているポイントを数値型に変換
    *  
    * @param code 変換元のコード
    * @return 変換された数値
    */
   public int payPoint_re(String code){

      String result_code = code;
      int point = -1;

      try{
         // Stays -1 when the code is not a whole number, for example 12a.
         point = Integer.parseInt(result_code);
      }
      catch(NumberFormatException e){

      }
      return point;
   }

   /**
    * 支払完了後に呼び出されるメソッド
    * 
    *  支払いが行われていた場合は、item_Get()を
    *  行われていないようなら、notBilling()を呼び出す
    *  
    * @param point ユーザーが所有しているポイント
    * @param dataItem 取得したアイテムコードのリスト（０）
    * @param flagItem 取得したアイテムコードのリスト（１）
    */
   public void pay_result(int point, String dataItem, String flagItem){

      int Point = point;
      String dlitem = dataItem;
      String flagitem = flagItem;

      // A zero-point reply whose item field equals dlContent exactly and has no DATAOK2 field
      // counts as not purchased; the first such reply opens the purchase screen, and the next
      // calls notBilling.
      if(Point == 0 && dlitem.equals(this.dlContent)&& flagitem.equals("")){
         if(this.http_flag){
            this.http_flag = false;

            this.access_Activity();
         }
         else{
            this.http_flag = true;

            //未購入メッセージ
            this.notBilling();
         }
      }
      else{
         // A reply of 3:DATAOK1a,b leads to item_Get(3, [DATAOK1a, b], DATAOK1a,b, [""]), because
         // splitting an empty string gives one empty element.
         String[] dataok1 = dlitem.split(",",0);
         String[] dataok2 = flagitem.split(",",0);

         this.http_flag = true;

         this.item_Get(Point, dataok1, dlitem, dataok2);

      }
   }
   /**
    * 支払いエラーに陥った場合の処理
    * 
    * @param code 支払いエラーコード
    */
   public void payInfo_error(String code){

      // Resetting the flag makes the next empty result open the purchase screen again.
      this.http_flag = true;

      this.biillingError(code);
   }
   /**
    * 支払い画面を呼び出す
    */
   public void access_Activity(){
      Intent intent = new Intent(
            this.act.getApplicationContext(), syronorBillingAct.class);
      // item is set only by start_Billing, so this extra is null if payInfo was called first.
      intent.putExtra("SYRONOR_ITEM_ID", this.item);
      // Request code 0; the result comes back to the calling Activity.
      this.act.startActivityForResult(intent,0);
   }
}
