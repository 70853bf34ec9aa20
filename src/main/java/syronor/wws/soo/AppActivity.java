/*
 * Hosts a full-screen AppView and connects it to an in-app billing helper. Lifecycle and key
 * events are forwarded to the view. Billing uses one shared BillingResult: startBilling resets it
 * to Process and returns it at once, and the BillingMain callbacks later overwrite it with the
 * outcome and notify the registered callback. The payment screen's answer arrives through
 * onActivityResult and is passed to BillingMain on the UI thread. A download string received on
 * success is saved to private preferences and given to BillingMain on the next launch.
 */
package syronor.wws.soo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import syronor.sample.pac.BillingMain;

public class AppActivity extends Activity {

	public enum BillingResultCode {
		//処理中
		Process(0),
		//成功
		Succeed(1),
		//課金拒否
		NotBilling(-2),
		//エラー
		Error(-1),
		//未決済
		NotStarted(-3);

		private int value;
		
		private BillingResultCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
	}

	/**
	 * Only one instance exists per activity and it is reused for every purchase, so an object
	 * returned by startBilling keeps changing as later results arrive.
	 */
	public class BillingResult {
		//課金ステータス
		public BillingResultCode result;
		//課金確認ポイント
		public int points;
		//失敗の場合のエラーコード
		public String errorCode;
		//callback.
		public BillingResultCallback callback;
	}
	
	public interface BillingResultCallback {
		
		/**
		 * 課金結果を取得します.
		 * 
		 * @param result
		 */
		public void billingResult(BillingResult result);
		
	}
	
	//画面
	private AppView view;
	//課金オブジェクト
	private BillingMain billingMain;
	//課金ステータス
	private BillingResult billingResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ステータスバーとタイトルバーを非表示にします
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // requestWindowFeature must run before setContentView, because the platform rejects a
      // feature request once content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
		//音量コントロールを設定します
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
		//画面を構築します
      view = new AppView(this);
      setContentView(view);
      //課金オブジェクトの初期化
      initBilling();
	}

	/** Activityが無効になります */
	@Override
	protected void onPause() {
        super.onPause();
        view.onPause();
        if (isFinishing()) {
        	view.onFinising();
        }
    }

	/** Activityが有効になります */
    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

	/** システムにより空きメモリが不足しています */
	@Override
	public void onLowMemory() {
        super.onLowMemory();
        view.onLowMemory();
	}

    @Override
   	protected void onDestroy() { 
           super.onDestroy();
           // Ends the whole process once the activity is destroyed, so no static state carries
           // over to the next launch.
           android.os.Process.killProcess(android.os.Process.myPid());
   	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	view.onKeyDownEvent(keyCode, event);
    	// The view sees every key first, then Back and Menu are reported as handled so the default
    	// Back behaviour never finishes the activity.
    	return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) ? true:super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	view.onKeyUpEvent(keyCode, event);
    	return super.onKeyUp(keyCode, event);
    }

	/**
	 * 課金オブジェクトを初期化します.
	 * 
	 */
	private void initBilling() {
		//課金オブジェクトの作成
		billingResult = new BillingResult();
		final SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// The saved "DLDATA" string, or an empty string on first run, seeds BillingMain, and
		// item_Get replaces it after each successful purchase.
		billingMain = new BillingMain(this, pref.getString("DLDATA", "")) {
			
			@Override
			public void item_Get(int points, String[] itemIds,
			        String downLoadURL, String flags[]) {
				Log.i(AppActivity.this.getPackageName(), "item_Get");
				billingResult.result = AppActivity.BillingResultCode.Succeed;
				billingResult.points = points;
				billingResult.errorCode = null;
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("DLDATA", downLoadURL);
				// commit writes synchronously, so the new value is stored before the callback
				// runs.
				editor.commit();
				// Without a callback, the outcome is visible only through the object that
				// startBilling returned.
				if (billingResult.callback != null) {
					billingResult.callback.billingResult(billingResult);
				}
			}

			@Override
			public void notBilling() {
				Log.i(AppActivity.this.getPackageName(), "notBilling");
				billingResult.result = AppActivity.BillingResultCode.NotBilling;
				billingResult.points = 0;
				billingResult.errorCode = null;
				if (billingResult.callback != null) {
					billingResult.callback.billingResult(billingResult);
				}
			}

			@Override
			public void biillingError(String errorCode) {
				Log.i(AppActivity.this.getPackageName(), "biillingError:" + errorCode);
				billingResult.result = AppActivity.BillingResultCode.Error;
				billingResult.points = 0;
				billingResult.errorCode = errorCode;
				if (billingResult.callback != null) {
					billingResult.callback.billingResult(billingResult);
				}
			}
			
		};
	}
	
	/**
	 * 課金処理を開始します.
	 * 
	 * @param itemID アイテムID
	 * @return 結果
	 */
	public BillingResult startBilling(final String itemID, BillingResultCallback callback) {
		
		//課金ステータスを処理中に
		billingResult.result = BillingResultCode.Process;
		billingResult.points = 0;
		billingResult.errorCode = null;
		billingResult.callback = callback;
		// Posting to the UI thread lets callers start billing from any thread, and the status
		// stays Process until a BillingMain callback replaces it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//アイテムID指定の処理開始
				if (itemID != null) {
					billingMain.start_Billing(itemID);
				//アイテムID無しの処理開始
				} else {
					// A null item ID is passed on as an empty string.
					billingMain.start_Billing("");
				}
			}
		});
		
		return billingResult;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		Log.v(getPackageName(), "onActivityResult(" + requestCode + "," + resultCode + "," + data +")");
		switch ( requestCode ) 
		{
			// Only request code 0 is handled, and any other code is just logged.
			case 0:
			{
				final Intent re = data;
				if(re != null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							
							String res = re.getStringExtra("RESPONS");
							//決済結果確認に成功
							if (res.equals("RESULT")){
								billingMain.payInfo();
							}else{
								billingMain.payInfo_error(res);
							}
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() 
						{
							// A missing result Intent is reported with the error text "NULL".
							billingMain.payInfo_error("NULL");
						}
					});
				}
			}
		}
	}
	
}
