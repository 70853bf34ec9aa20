/*
 * Plays three kinds of sound from files supplied by AppStorage: background music on one
 * MediaPlayer, short effects on a SoundPool, and voices on up to three MediaPlayers chosen by
 * priority. Music and voices are prepared synchronously, and playback itself begins in onPrepared.
 * Nothing starts while the view lacks window focus. In that case the BGM is instead flagged as
 * paused, and onPause and onResume use the flag to stop the music and later reload, re-prepare and
 * restart the same file. Effect stream IDs are kept in a small ring so they can later be stopped
 * or given a new volume.
 */
package syronor.wws.soo;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import java.util.HashMap;

public class AppSound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	//------------------------------------------------------------------------------
	// 定数定義
	//------------------------------------------------------------------------------

	//効果音の同時再生数
	private static final int SE_STREAM_MAX = 3;
	//ボイスの同時再生数
	private static final int VOICE_PLAYER_MAX = 3;

	//------------------------------------------------------------------------------
	// 変数定義
	//------------------------------------------------------------------------------

	//View
	private View view;

	//ファイルストレージ
	private AppStorage storage;

	//BGMプレーヤ
	private MediaPlayer bgmPlayer;
	/**
	 * Name of the BGM currently loaded into bgmPlayer, or null; onResume reloads the music from
	 * this name.
	 */
	private String bgmFileName;
	/**
	 * Loop flag from the last playBGM call; onPause keeps only looping music for resumption, and
	 * onResume applies the flag again.
	 */
	private boolean bgmLoop;
	/**
	 * True when BGM should be playing but is not, because focus was missing or the app was paused;
	 * isBGMPlaying counts this as playing.
	 */
	private boolean isBGMPause;

	//SEプレーヤ
	private SoundPool sePlayer;
	/**
	 * Maps a file name without extension to the sound ID that SoundPool returned, and a name
	 * present here counts as loaded.
	 */
	private HashMap<String, Integer> seID;
	/**
	 * Holds the last SE_STREAM_MAX stream IDs started, with 0 marking an empty slot;
	 * seStreamIDCurrent is the next slot to overwrite.
	 */
	private int[] seStreamID;
	private int seStreamIDCurrent;

	//ボイスプレイヤ
	private MediaPlayer[] voicePlayer;
	/**
	 * The priority each voice slot was started with, compared against new requests in playVoice.
	 */
	private int[] voicePriority;

	//------------------------------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------------------------------

	public AppSound(View view, AppStorage storage) {

		int i;

		//Viewを設定します
		this.view = view;

		//ファイルストレージを設定します
		this.storage = storage;

		//メディアプレーヤ(BGM)の初期化
		bgmPlayer = new MediaPlayer();
		//メディアプレーヤのOnPreparedリスナを設定します
		bgmPlayer.setOnPreparedListener(this);
		//ファイル名はなし（未ロード）
		bgmFileName = null;
		//ループ有りに設定
		bgmLoop = true;
		//BGM再生状態を設定します（通常は停止状態）
		isBGMPause = false;

		//サウンドプール(SE)の初期化
		sePlayer = new SoundPool(SE_STREAM_MAX, AudioManager.STREAM_MUSIC, 0);
		//SEのIDを管理するMapを初期化します
		seID = new HashMap<String, Integer>();
		//SEのStreamIDを初期化します
		seStreamID = new int[SE_STREAM_MAX];
		for (i = 0; i < SE_STREAM_MAX; i++) {
			seStreamID[i] = 0;
		}
		//SEの現在StreamIDのIndexを設定します
		seStreamIDCurrent = 0;

		//メディアプレーヤ(ボイス)の初期化
		voicePlayer = new MediaPlayer[VOICE_PLAYER_MAX];
		//ボイス再生優先度
		voicePriority = new int[VOICE_PLAYER_MAX];
		//ボイス再生状態の初期化
		for (i = 0; i < VOICE_PLAYER_MAX; i++) {
			voicePlayer[i] = null;
			voicePriority[i] = 0;
		}

	}

	//------------------------------------------------------------------------------
	// 管理関数
	//------------------------------------------------------------------------------

	/**
	 * 引数：音楽ファイル名
	 * 
	 * 指定したBGMファイルをロードします.
	 * 
	 * @param fileName BGMファイル名
	 * @return true:成功、false:失敗
	 */
	private boolean loadBGM(String fileName) {

		//ファイルからデータを取得します
		AssetFileDescriptor fd = storage.getFileDescriptor(fileName, AppStorage.FILETYPE_BGM);
		// A null descriptor means the BGM file was not found, so the current BGM is kept and false
		// is returned.
		if (fd != null) {
			//既存のBGMを解放します
			releaseBGM();
			// The player is reset first because setDataSource needs an idle MediaPlayer, so a
			// failure here leaves no BGM loaded.
			try {
				//メディアプレーヤにBGMファイルを設定します
				bgmPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				//読み込んだファイル名を設定します
				bgmFileName = fileName;
				//BGMのロードに成功
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The descriptor is closed once setDataSource has returned, whether it
					// succeeded or failed.
					fd.close();
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

	/**
	 * BGMを解放します.
	 * 
	 */
	private void releaseBGM() {
		//再生中なら停止します
		try {
			// isPlaying can throw in some player states, so errors are ignored and the reset below
			// still runs.
			if (bgmPlayer.isPlaying()) {
				bgmPlayer.stop();
			}
		} catch (Exception e) {
		}
		//リセットします
		bgmPlayer.reset();
		//ファイル名を消去します
		bgmFileName = null;
		//BGM再生状態を設定します
		isBGMPause = false;
	}

	/**
	 * 引数：ループ、音量
	 * 
	 * ロードしたBGMを再生します.
	 * 
	 * @param loop 音楽ループフラグ(true：ループ、false：ループしない)
	 * @param volume 音量
	 * @return true：再生、false：再生失敗
	 */
	private boolean playBGM(boolean loop, float volume) {

		//戻り値
		boolean ret = true;
		//BGMの停止
		stopBGM();
		//BGMファイル名を取得します
		if (bgmFileName != null) {
			//BGMポーズフラグをOFFに
			isBGMPause = false;
			//ループフラグを設定します
			bgmLoop = loop;
			// Without focus nothing is prepared; only the volume is set, and the pause flag makes
			// onResume load and start this file later.
			if (view.hasWindowFocus()) {
				// After stopBGM the player must be prepared again, and playback then begins in
				// onPrepared.
				try {
					//BGMループを設定します
					bgmPlayer.setLooping(loop);
					//BGM音量を設定します
					bgmPlayer.setVolume(volume, volume);
					//再生を準備します
					bgmPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
			} else {
				//BGM音量を設定します
				bgmPlayer.setVolume(volume, volume);
				//BGMポーズフラグをONにします
				isBGMPause = true;
			}
		}

		// True is also returned when no BGM is loaded, in which case nothing plays.
		return ret;
	}

	/**
	 * BGMを停止します.
	 * 
	 */
	private void stopBGM() {
		//再生中なら処理を停止します
		try {
			if (bgmPlayer.isPlaying()) {
				bgmPlayer.stop();
			}
		} catch (Exception e) {
		}
		// Clearing the flag means a BGM that was stopped on purpose is not restarted by onResume.
		isBGMPause = false;
	}

	/**
	 * BGMの再生ステータスを取得します.
	 * 
	 * @return 再生中：true、停止中：false
	 */
	private boolean isBGMPlaying() {

		return bgmPlayer.isPlaying() || isBGMPause;

	}

	/**
	 * BGMの音量を設定します.
	 * 
	 * @param volume 音量
	 */
	private void setBGMVolume(float volume) {

		bgmPlayer.setVolume(volume, volume);

	}

	/**
	 * 引数：ファイル名
	 * 
	 * 指定したSEファイルをロードします.
	 * 
	 * @param fileName ファイル名
	 * @return true：ロード成功、false：ロード失敗
	 */
	private boolean loadSE(String fileName) {

		boolean ret = true;

		// A name that is already loaded returns true without being loaded again.
		if (!seID.containsKey(fileName)) {

			//ファイルからデータを取得します
			AssetFileDescriptor fd = storage.getFileDescriptor(fileName, AppStorage.FILETYPE_SE);
			if (fd != null) {
				try {
					//サウンドプールにデータを設定し、そのIDを取得します
					if (sePlayer != null) {
						int id = sePlayer.load(fd, 1);
						//MapにこのIDを記録します
						seID.put(fileName, id);
					} else {
						ret = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				} finally {
					try {
						fd.close();
					} catch (Exception e) {
					}
				}
			} else {
				ret = false;
			}

		}

		return ret;

	}

	/**
	 * 登録された全てのSEデータをロードします.
	 * 
	 */
	private void loadSEAll() {

		//登録されたデータの一覧を取得します
		String[] files = storage.getFileNameList(AppStorage.FILETYPE_SE);
		//ファイル数分繰り返します
		for (String file : files) {
			//指定されたファイルをロードします
			loadSE(AppStorage.getFileNameWithoutExtension(file));
		}

	}

	/**
	 * 指定したSEを解放します.
	 * 
	 */
	private boolean releaseSE(String fileName) {

		if (sePlayer != null && seID != null) {
			//指定されたＳＥをｍａｐから取得し、解放を行います
			if (seID.containsKey(fileName)) {
				//解放を行います
				sePlayer.unload(seID.get(fileName));
				//このＩＤをＭａｐからも削除します
				seID.remove(fileName);
				return true;
			}
		}

		return false;

	}

	/**
	 * すべてのSEを解放します.
	 * 
	 */
	private void releaseSE() {

		if (sePlayer != null && seID != null) {
			//すべてを解放します
			sePlayer.release();
			seID.clear();
		}

	}

	/**
	 * 引数：ファイル名、音量、優先度、再生レート
	 * 
	 * 指定したSEを再生します.
	 * 
	 * @param fileName ファイル名
	 * @param rate 再生レート
	 */
	private boolean playSE(String fileName, float leftVolume, float rightVolume, int priority, float rate) {

		// Effects are dropped while the window lacks focus, and false is returned.
		if (!view.hasWindowFocus()) {
			return false;
		}

		boolean ret = false;

		if (sePlayer != null && seID != null) {
			if (seID.containsKey(fileName)) {
				try {
					//SEの再生を開始します
					int streamID = sePlayer.play(seID.get(fileName), leftVolume, rightVolume, priority, 0, rate);
					//SEのStreamIDが0でなければ、StreamIDのIndexを加算します
					if (streamID != 0) {
						// A stream ID of 0 means SoundPool did not start the sound, so only
						// nonzero IDs are recorded.
						seStreamID[seStreamIDCurrent] = streamID;
						// The ring index wraps around: with SE_STREAM_MAX 3, storing into slot 2
						// moves the index to 3, which resets to 0, so the fourth effect overwrites
						// the oldest ID.
						if (++seStreamIDCurrent >= SE_STREAM_MAX) {
							seStreamIDCurrent = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns true for any known name, even when play threw or returned 0.
				ret = true;
			}
		}

		return ret;

	}

	/**
	 * すべてのSEを停止します.
	 * 
	 */
	private void stopSE() {

		if (sePlayer != null) {
			//すべてのＳＥを止める
			for (int i = 0; i < SE_STREAM_MAX; i++) {
				// Only IDs still held in the ring are stopped, and each stopped slot is cleared.
				if (seStreamID[i] != 0) {
					sePlayer.stop(seStreamID[i]);
					seStreamID[i] = 0;
				}
			}
		}

	}

	/**
	 * SEの音量を変更します.
	 * 
	 * @param leftVolume 左の音量
	 * @param rightVolume 右の音量
	 */
	private void setSEVolume(float leftVolume, float rightVolume) {

		if (sePlayer != null) {
			//すべての効果音を引数通りの音量へ
			for (int i = 0; i < SE_STREAM_MAX; i++) {
				// Only streams still recorded in the ring change volume; later effects use the
				// volume given to playSE.
				if (seStreamID[i] != 0) {
					sePlayer.setVolume(seStreamID[i], leftVolume, rightVolume);
				}
			}
		}

	}

	/**
	 * ファイル名、音量、優先度を指定する
	 * 
	 * 指定したボイスを再生します.
	 * 
	 * @param fileName ファイル名
	 * @param volume 音量
	 * @param priority ボイス再生優先度
	 * @return true：再生開始または再生対象なし、false：再生失敗
	 */
	private boolean playVoice(String fileName, float volume, int priority) {

		if (!view.hasWindowFocus()) {
			return false;
		}

		//ファイルからデータを取得します
		AssetFileDescriptor fd = storage.getFileDescriptor(fileName, AppStorage.FILETYPE_VOICE);
		// A missing file gives a null descriptor, and the method returns false.
		if (fd != null) {

			//再生状態のVoicePlayerを検査します
			int playerPriority = priority;
			int playerPosition = 0;
			int index = -1;
			// The first empty or idle slot is taken at once. Otherwise a busy slot qualifies when
			// its priority is at least the requested one; the highest priority wins, and a tie
			// goes to the slot that has played longer. For example, a request with priority 1 and
			// busy slots (1, 500 ms), (2, 100 ms), (2, 300 ms) picks slot 0, then slot 1, then
			// slot 2. If every busy slot has a lower priority, index stays -1.
			for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
				// A slot whose player throws during this check is skipped.
				try {
					if (voicePlayer[i] != null && voicePlayer[i].isPlaying()) {
						//再生中のプレイヤの優先度を比較します
						if (voicePriority[i] > playerPriority) {
							//優先度と再生経過時間からインデックスを決めます
							playerPriority = voicePriority[i];
							playerPosition = voicePlayer[i].getCurrentPosition();
							index = i;
						} else if (voicePriority[i] == playerPriority) {
							//再生経過時間が長いものを選びます
							if (voicePlayer[i].getCurrentPosition() > playerPosition) {
								playerPosition = voicePlayer[i].getCurrentPosition();
								index = i;
							}
						}
					//空いているプレイヤが見つかった場合はこの時点で終了します
					} else {
						index = i;
						break;
					}
				} catch (Exception e) {
				}
			}
			//該当するVoiceインデックスが取得できた場合のみ再生を開始します
			if (index != -1) {
				try {
					//既存のVoicePlayerがある場合は停止＆リセットします
					if (voicePlayer[index] != null) {
						try {
							if (voicePlayer[index].isPlaying()) {
								voicePlayer[index].stop();
							}
							voicePlayer[index].reset();
						} catch (Exception e) {
						}
					}
					//VoicePlayerの初期化
					if (voicePlayer[index] == null) {
						voicePlayer[index] = new MediaPlayer();
						voicePlayer[index].setOnPreparedListener(this);
						voicePlayer[index].setOnCompletionListener(this);
					}
					//VoicePlayer音量を設定します
					voicePlayer[index].setVolume(volume, volume);
					//ループなしを設定します
					voicePlayer[index].setLooping(false);
					//VoicePlayerに再生ファイルを設定します
					voicePlayer[index].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					//再生を準備します
					voicePlayer[index].prepare();
					//再生優先度を設定します
					voicePriority[index] = priority;
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the method returns false, and the slot keeps its old
					// priority.
					return false;
				} finally {
					try {
						fd.close();
					} catch (Exception e) {
					}
				}
			//該当しなかった場合は再生せずに終了します
			} else {
				// No slot could be taken, so the voice is skipped but true is still returned.
				try {
					//ボイスファイルクローズ
					fd.close();
				} catch (Exception e) {
				}
			}
			return true;

		}

		return false;

	}

	/**
	 * すべてのボイス再生を停止します.
	 * 
	 */
	private void stopVoice() {

		for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
			if (voicePlayer[i] != null) {
				try {
					if (voicePlayer[i].isPlaying()) {
						voicePlayer[i].stop();
					}
					voicePlayer[i].release();
				} catch (Exception e) {
				} finally {
					// The slot is set to null even if stop or release threw, so playVoice treats
					// it as free.
					voicePlayer[i] = null;
				}
			}
		}

	}

	/**
	 * ボイスが再生中かどうかを返します.
	 * 
	 * @return 再生中:true,停止中:false
	 */
	private boolean isVoicePlaying() {

		for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
			try {
				if (voicePlayer[i] != null && voicePlayer[i].isPlaying()) {
					return true;
				}
			} catch (Exception e) {
			}
		}

		return false;

	}

	/**
	 * ボイスの音量を設定します.
	 * 
	 * @param volume 音量
	 */
	private void setVoiceVolume(float volume) {

		for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
			try {
				if (voicePlayer[i] != null && voicePlayer[i].isPlaying()) {
					voicePlayer[i].setVolume(volume, volume);
				}
			} catch (Exception e) {
			}
		}

	}

	//------------------------------------------------------------------------------
	// 補助関数
	//------------------------------------------------------------------------------

	//すべての音を消音にします
	private void stop() {
		stopBGM();
		stopSE();
		stopVoice();
	}

	//------------------------------------------------------------------------------
	// 割り込み関数
	//------------------------------------------------------------------------------

	//メディアプレイヤリスナ
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The BGM player and the voice players share this listener, so the source is told apart by
		// identity.
		if (mp.equals(bgmPlayer)) {
			//再生開始
			try {
				// Without focus, the start is put off until onResume by setting the pause flag.
				if (!bgmPlayer.isPlaying()) {
					//ウィンドウにフォーカスがあるか確認します
					if (view.hasWindowFocus()) {
						//再生を開始します
						bgmPlayer.start();
					//ウィンドウにフォーカスが無い場合
					} else {
						//BGM再生状態を更新
						isBGMPause = true;
					}
				}
			} catch (Exception e) {
			}
		} else {
			for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
				if (mp.equals(voicePlayer[i])) {
					try {
						if (!voicePlayer[i].isPlaying()) {
							voicePlayer[i].start();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	//再生完了した際に解放を行います
	@Override
	public void onCompletion(MediaPlayer mp) {
		for (int i = 0; i < VOICE_PLAYER_MAX; i++) {
			// A finished voice is released and its slot set to null, which frees the slot for
			// playVoice.
			if (mp.equals(voicePlayer[i])) {
				try {
					if (voicePlayer[i].isPlaying()) {
						voicePlayer[i].stop();
					}
					voicePlayer[i].release();
				} catch (Exception e) {
				} finally {
					voicePlayer[i] = null;
				}
			}
		}
	}

	//------------------------------------------------------------------------------
	// 公開関数
	//------------------------------------------------------------------------------

	//アプリがバックグランドに回ります
	void onPause() {
		//すべての音を消音にします
		stopSE();
		stopVoice();
		//BGM再生中の場合のみ一時停止処理を行います
		if (bgmPlayer != null) {
			//BGM再生状態を更新
			if (bgmPlayer.isPlaying() && !isBGMPause && bgmLoop) {
				// Only looping BGM that is actually playing is marked for resumption, so a
				// one-shot track stays stopped when the app returns.
				isBGMPause = true;
			}
			//再生中の場合は停止処理を行います
			if (bgmPlayer.isPlaying()) {
				try {
					// Stopping rather than pausing means onResume has to reload and prepare the
					// file again.
					bgmPlayer.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	//アプリがフォアグランドに回ります
	void onResume() {
		//すべての音を消音にします
		stopSE();
		// Effects and voices are not resumed; only the flagged BGM is.
		stopVoice();
		//ウィンドウにフォーカスがあるか確認します
		if (view.hasWindowFocus()) {
			//BGM再生状態を更新します
			if (isBGMPause) {
				//BGMポーズフラグをOFFにします
				isBGMPause = false;
				//BGMのロードを試みます
				if (loadBGM(bgmFileName)) {
					// loadBGM resets the player, so the loop flag is set again; prepare then leads
					// to onPrepared, which starts the music.
					try {
						//BGMループを設定します
						bgmPlayer.setLooping(bgmLoop);
						//再生を準備します
						bgmPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				//ロードに失敗した場合は、メディアプレーヤーを初期化します
			    } else {
					//既存のBGMを解放します
					releaseBGM();
			    }
			}
		}
	}

}
