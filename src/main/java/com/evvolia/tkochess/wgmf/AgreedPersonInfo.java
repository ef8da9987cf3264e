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
 * Consent is recorded only by this file existing in app-private storage; its contents are never
 * read.
 */
public class AgreedPersonInfo {
	private static final String AGREEDPERSON_FILE = "agreed_person.dat"; // 동의 여부를 저장하는 파일명
	
	// 생성자를 통해 액티비티를 입력 받습니다.
	// openAgreedDialog()를 호출하면 동의 여부를 AlertDialog 창으로 물어봅니다.
	// 따라서 AgreedPersonInfo 객체 생성시 액티비티를 입력받습니다.
	private Activity mAct = null;

	private AgreedCallback mAgreedCallback = null; // 콜백 객체
	private AlertDialog mDlgAgree = null; // 동의 여부를 물어보는 AlertDialog
	
	public AgreedPersonInfo(Activity activity){
		// 생성자
		mAct = activity;
	}
	
	/**
	 * Returns true when the dialog was shown and the answer arrives later through the callback.
	 * Returns false when consent already exists, after the callback has been called with true.
	 */
	public boolean openAgreedDialog(AgreedCallback callback){
		/*
		 *  openAgreedDialog()는
		 *  내부에서 checkAgreed를 호출하여 동의를 하지 않았다면 AlertDialog를 열어서 동의를 물어봅니다.
		 *  callback 이 null이 아니면, 동의 여부를 callback의 함수를 호출하여 전달합니다.
		 *  callback 이 null이면, 동의를 하지 않았을 경우 종료합니다.
		 *  
		 *  리턴값 true : AlertDialog를 열어 동의를 물어본 경우.
		 *  리턴값 false : 이미 동의한 경우.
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

			ad.setTitle(R.string.agreeperon_title); // 제목
			
			LayoutInflater li = LayoutInflater.from(mAct);
			View agreedView = li.inflate(R.layout.agreed_person, null);
			ad.setView(agreedView); // 레이아웃(XML) 설정
			
			// 확인 버튼 클릭시 동의로 처리
			ad.setPositiveButton(R.string.confirm, new DialogConfirmListener());

			// Closing the dialog without the confirm button, for example by touching outside it,
			// counts as refusal.
			ad.setOnCancelListener(new DialogCancelListener());
			ad.setOnKeyListener(new DialogKeyListener());
			
			mDlgAgree = ad.create();
			mDlgAgree.show();
		}
		
		return r;
	}
	
	
	/**
	 * The instance is not kept by the caller. The dialog listeners are inner classes, so they keep
	 * it reachable while the dialog is open.
	 */
	public static boolean openAgreedDialog(Activity activity, AgreedCallback callback){
		/*
		 *  openAgreedDialog()를 호출하여 동의여부를 물어보는
		 *  static 함수 사용 편의를 위해 만듬.
		 *  창을 열었으면 true, 이미 동의했으면 false를 리턴하고
		 *  동의 여부는 callback을 통해 알려줌
		 */
		
		return new AgreedPersonInfo(activity).openAgreedDialog(callback);
	}

	
	public void setAgreedCallback(AgreedCallback callback){
		// 전역 콜백 설정.
		mAgreedCallback = callback;
	}

	/**
	 * The callback gets true only when the file was absent and this call created it. If the file
	 * already exists, no callback is made.
	 */
	private void setAgreed(){
		// 동의함. 동의했다면 AGREEDPERSON_FILE가 생성됨(내부 저장소).

		File cacheFile = mAct.getFileStreamPath(AGREEDPERSON_FILE);

		if(cacheFile == null || cacheFile.isFile() == false) {
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE writes to the same internal files directory that getFileStreamPath
				// resolves, so checkAgreed finds this file.
				fos = mAct.openFileOutput(AGREEDPERSON_FILE, Context.MODE_PRIVATE);
				// One byte is enough because only the file's existence matters.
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
	 * With no callback, refusing finishes the activity and ends the whole process.
	 */
	private void setNotAgreed(){
		// 동의 안함 선택.
		
		if(mAgreedCallback != null) {
			mAgreedCallback.callbackAgreed(false);
		} else {
			mAct.finish();
			System.exit(0);
		}
	}
	
	/**
	 * A missing path, or a directory with this name, counts as not agreed.
	 */
	public static boolean checkAgreed(Activity activity){
		/*
		 *  동의를 했는지 유무 검사
		 *  파일명 : AGREEDPERSON_FILE
		 */

		File cacheFile = activity.getFileStreamPath(AGREEDPERSON_FILE);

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
	 * Only BACK means refusal. Search and menu are swallowed, and every other key goes to the
	 * dialog's default handling.
	 */
	class DialogKeyListener implements DialogInterface.OnKeyListener{
		/*
		 * 키 조작.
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
					// dismiss() does not call the cancel listener, and returning true stops the
					// dialog's own BACK cancel, so setNotAgreed runs once here and not also from
					// onCancel.
					break;
				default:
					// false lets the dialog handle keys that are not listed.
					result = false;
							
			}

			return result;
		}		
	}
	
	/**
	 * Any cancel, such as touching outside the dialog, is treated as refusal.
	 */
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
