/*
 * Runs one GET of the URL given to the constructor on a background thread through AsyncTask. The
 * body, decoded as UTF-8, goes to the subclass's dataLoad on the UI thread. A non-200 status or
 * any exception sends the HTTPERROR marker instead. The execute arguments are never read; the URL
 * and the cache flag come only from the constructor. free_httpres cancels the task, and AsyncTask
 * then skips onPostExecute, so dataLoad is not called.
 */
package syronor.sample.pac.http;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 指定したURLをGETし、その本文をdataLoadに渡すコンポーネント
 */
public abstract class httpres extends AsyncTask<String, Void, String> {

   /**
    * 通信に失敗した場合にdataLoadへ渡す文字列
    */
   private static final String HTTPERROR = "HTTPERROR";

   private String url;
   private boolean useCaches;

   /**
    * @param _activity 呼び出し元アクティビティ（未使用）
    * @param _url 取得するURL
    * @param _useCaches キャッシュを使うかどうか
    */
   public httpres(Activity _activity, String _url, boolean _useCaches){
      url = _url;
      useCaches = _useCaches;
   }

   /**
    * 取得した本文（失敗時はHTTPERROR）を受け取るメソッド（UIスレッド）
    * 
    * @param resStr 取得した本文
    */
   public abstract void dataLoad(String resStr);

   @Override
   protected String doInBackground(String... params){
      HttpURLConnection con = null;
      try{
         con = (HttpURLConnection)new URL(url).openConnection();
         con.setUseCaches(useCaches);
         // Any status other than 200, such as a redirect or 204, is reported as HTTPERROR before
         // the body is read.
         if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
            return HTTPERROR;
         }
         InputStream in = con.getInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int len;
         // Copies the body in 1024-byte chunks until read returns -1 at end of stream; a zero-byte
         // body gives an empty string, which is distinct from HTTPERROR.
         while((len = in.read(buf)) != -1){
            out.write(buf, 0, len);
         }
         in.close();
         return out.toString("UTF-8");
      }
      catch(Exception e){
         // A bad URL, a failed connection and a read error all end here, so the caller gets the
         // marker string rather than an exception.
         return HTTPERROR;
      }
      finally{
         // Runs on every path, including the early HTTPERROR returns, so the connection is always
         // disconnected.
         if(con != null){
            con.disconnect();
         }
      }
   }

   @Override
   protected void onPostExecute(String result){
      dataLoad(result);
   }

   /**
    * 通信を中止します。以後dataLoadは呼ばれません
    */
   public void free_httpres(){
      cancel(true);
   }
}
