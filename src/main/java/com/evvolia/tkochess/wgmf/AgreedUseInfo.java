package com.evvolia.tkochess.wgmf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.heavendevils.chess.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Same flow as AgreedPersonInfo, but it uses its own file, so the two consents are tracked
 * independently.
 */
public class AgreedUseInfo {
	private static final String AGREED_FILE = "agreed_use.dat"; // 동의 여부를 저장하는 파일명
	
	// 생성자를 통해 액티비티를 입력 받습니다.
	// openAgreedDialog()를 호출하면 동의 여부를 AlertDialog 창으로 물어봅니다.
	// 따라서 AgreedUseInfo 객체 생성시 액티비티를 입력받습니다.
	private Activity mAct = null;

	private AgreedCallback mAgreedCallback = null; // 콜백 객체
	private AlertDialog mDlgAgree = null; // 동의 여부를 물어보는 AlertDialog
			
	public AgreedUseInfo(Activity activity){
		// 생성자
		mAct = activity;
	}
	
	/**
	 * true means the dialog is open and the caller should wait for the callback. false means
	 * consent exists and the callback already got true.
	 */
	public boolean openAgreedDialog(AgreedCallback callback){
		/*
		 *  리턴값은 true면 AlertDialog를 열어 사용자에게 동의를 물어본 경우,
		 *  false면 이미 동의하여 다시 물어보지 않은 경우.
		 *  
		 *  ex)
		 *    if(openAgreedDialog(callback)) return;
		 */
		boolean r = true;
		
		// When already agreed, the callback runs before this method returns.
		if(checkAgreed(mAct)) {
			// 이미 동의했다면 다시 물어보지 않습니다.
			if(callback != null)
				callback.callbackAgreed(true);
			
			r = false;
		} else {
			// 동의 안했다면 창을 열기
			mAgreedCallback = callback;

			AlertDialog.Builder ad = new AlertDialog.Builder(mAct);

			ad.setIcon(android.R.drawable.ic_dialog_alert); // 아이콘 지정

			ad.setTitle(R.string.agree_title); // 제목
			
			LayoutInflater li = LayoutInflater.from(mAct);
			View agreedView = li.inflate(R.layout.agreed_use, null);
			ad.setView(agreedView); // 레이아웃(XML) 설정

			ad.setPositiveButton(R.string.confirm, new DialogConfirmListener());
			// A cancel without the confirm button counts as refusal.
			ad.setOnCancelListener(new DialogCancelListener());
			ad.setOnKeyListener(new DialogKeyListener());
			
			mDlgAgree = ad.create();
			mDlgAgree.show();
		}
		
		return r;
	}
	
	
	public static boolean openAgreedDialog(Activity activity, AgreedCallback callback){
		/*
		 *  openAgreedDialog()를 호출하여 동의여부를 물어보는
		 *  static 함수 사용 편의를 위해 만듬.
		 *  
		 *  ex)
		 *    if(openAgreedDialog(this, callback)) return;
		 */
		return new AgreedUseInfo(activity).openAgreedDialog(callback);
	}

	
	public void setAgreedCallback(AgreedCallback callback){
		// 전역 콜백 설정.
		mAgreedCallback = callback;
	}
	
	/**
	 * The callback gets true only if this call created the file. If the file already exists, no
	 * callback is made.
	 */
	private void setAgreed(){
		// 동의함. 동의했다면 AGREED_FILE가 생성됨(내부 저장소).

		File cacheFile = mAct.getFileStreamPath(AGREED_FILE);

		if(cacheFile == null || cacheFile.isFile() == false) {
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE writes to the directory that getFileStreamPath reads in
				// checkAgreed.
				fos = mAct.openFileOutput(AGREED_FILE, Context.MODE_PRIVATE);
				// The content is irrelevant; existence is the flag.
				fos.write(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(fos != null) {
					try { fos.close();	} catch(Exception e2) { }
					fos = null;
				}
			}

			// 동의 했으므로 콜백에 동의함 전달.
			if(mAgreedCallback != null)
				mAgreedCallback.callbackAgreed(true);
		}
	}
	
	/**
	 * With no callback, refusal ends the process after finishing the activity.
	 */
	private void setNotAgreed(){
		// 동의 안함 선택.
		
		if(mAgreedCallback != null) {
			mAgreedCallback.callbackAgreed(false);
		} else {
			// 콜백이 없으면 액티비티의 종료
			mAct.finish();
			System.exit(0);
		}
	}
	
	public static boolean checkAgreed(Activity activity){
		/*
		 *  동의를 했는지 유무 검사
		 *  파일명 : AGREED_FILE
		 */

		File cacheFile = activity.getFileStreamPath(AGREED_FILE);

		// A missing path or a directory with this name means not agreed.
		return (cacheFile != null && cacheFile.isFile() == true);
	}

	// 콜백을 공통화하기 위해 인터페이스 AgreedCallback를 만듬.
	// 콜백을 공통화 해야 openAgreedDialog()에서 리턴값을 체크하지 않아도 됨
	//
	// 콜백을 이용하는 경우 callbackAgreed를 구현해야함.
	public interface AgreedCallback {
		//  * callbackAgreed(boolean agreed)는 동의 버튼 클릭시 또는 이미 동의한 경우 true, 취소,거부시 false를 전달.
		public void callbackAgreed(boolean agreed);
	}

	/**
	 * Returning true for BACK stops the dialog's own cancel. dismiss() does not call onCancel, so
	 * refusal is reported once.
	 */
	class DialogKeyListener implements DialogInterface.OnKeyListener{
		/*
		 * 키 조작.
		 * 메뉴, 검색, 뒤로가기 버튼 처리
		 * 뒤로가기 버튼 클릭시 거부로 처리 : 물어보는 창을 닫음
		 */
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = true;
			
			// 검색, 메뉴키 선택처리.
			switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH :
				case KeyEvent.KEYCODE_MENU :
					break;
				// BACK key 선택처리
				case KeyEvent.KEYCODE_BACK :
					// 팝업창 닫음
					if(mDlgAgree != null) mDlgAgree.dismiss();
					// 거부로 처리하므로 콜백 False 전달
					setNotAgreed();
					break;
				default:
					// Unlisted keys fall through to the dialog's normal handling.
					result = false;
							
			}

			return result;
		}		
	}
	
	class DialogCancelListener implements DialogInterface.OnCancelListener{
		// 닫기 취소에 의한 처리 : false 전달

		@Override
		public void onCancel(DialogInterface dialog) {
			// 거부로 처리하므로 콜백 False 전달
			setNotAgreed();
		}

	}
	
	class DialogConfirmListener implements DialogInterface.OnClickListener{
		// 확인 버튼 클릭에 의한 처리 : true 전달
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 동의로 처리하므로 콜백 true 전달
			setAgreed();
		}
	}
}
