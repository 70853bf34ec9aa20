package syronor.sample.pac.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ユーザーIDをアプリのプリファレンスに保存するコンポーネント
 */
public class savePreData {

   private SharedPreferences pref;

   /**
    * @param context コンテキスト
    * @param pacName プリファレンス名（アプリのパッケージ名）
    */
   public savePreData(Context context, String pacName){
      pref = context.getSharedPreferences(pacName, Context.MODE_PRIVATE);
   }

   /**
    * 保存されたユーザーIDを返します
    * 
    * @return ユーザーID、未保存なら空文字
    */
   public String resUuid(){
      return pref.getString("UUID", "");
   }

   /**
    * ユーザーIDを保存します
    * 
    * @param uuid ユーザーID
    */
   public void saveUuid(String uuid){
      pref.edit().putString("UUID", uuid).commit();
   }
}
