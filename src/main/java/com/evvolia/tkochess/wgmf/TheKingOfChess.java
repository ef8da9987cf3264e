/*
 * Hosts the Cocos2d-x game view and links the native chess game to Google Play Games real-time
 * multiplayer, saved-game snapshots, Mobile Ads and Analytics. Native code calls the static do*
 * methods, which post MSG_* codes to mHandler so the work runs on the main thread. Results go back
 * through the native done* methods, mostly as 13-byte arrays whose first byte is a J_ code. A
 * match runs in this order: startQuickGame creates an auto-matched room, the room callbacks open
 * the waiting room and start workThread, broadcastBlackWhite trades random bytes to pick colours,
 * and broadcastStart confirms the start, after which pings keep the link alive. Win/lose totals
 * are stored as one comma-separated string in SharedPreferences and in a cloud snapshot, and a
 * load keeps the larger of each value.
 */
package com.evvolia.tkochess.wgmf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.heavendevils.chess.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TheKingOfChess extends Cocos2dxActivity implements RealTimeMessageReceivedListener,RoomStatusUpdateListener,RoomUpdateListener {

	// Set when the waiting room is closed from code
	boolean mWaitRoomDismissedFromCode = false;
	
	// Request code of the waiting room activity
	final static int RC_WAITING_ROOM = 10002;
	
	private static final int OUR_STATE_KEY = 0;
	
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult has no case for
	 * it, so their results are ignored.
	 */
	final static int RC_UNUSED = 5001; 
	
	// Participants of the current room
	ArrayList<Participant> mParticipants = null;
	
	// MyID
	String mMyId = null;
	
	// Room ID where the currently active game is taking place; null if we're not playing.
    String mRoomId = null;

    /**
     * Top banner. It stays null when neither banner size fits the height budget computed in
     * onCreate.
     */
    public static AdView adView = null;
    /**
     * Medium-rectangle ad, created only when mDlgDH > 0.
     */
    private AdView adHalfView = null;
    public InterstitialAd interstitial = null;
    /**
     * Set by InterstitialAdListener when an interstitial has loaded, and cleared when it closes;
     * MSG_FULLAD shows the ad only while this is true.
     */
    public boolean mbInterAdReady = false;
    /**
     * Instance assigned at the end of onCreate; the static do* entry points and workThread reach
     * all activity state through it.
     */
    public static TheKingOfChess mAct = null;
	
    /**
     * Set by doGameCall. Both are read when MSG_MOREGAMES is handled: the image name labels the
     * analytics event, and mstrPid picks the store product.
     */
    public String mstrImgFile = null;
    public String mstrPid = null;
    
    /**
     * Phase that workThread polls every 100 ms; it holds one of the THREAD_* values.
     */
    public int mThreadType = 0;
	
    final static int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    /**
     * Snapshot name used by both the load task and the save task.
     */
    String currentSaveName = "snapshotChess";
    
    // Codes reported to the native side through doneGooPlayMessage
    public final byte J_BACK = 98;              // 0x62
    public final byte J_CONFIRM = 99;           // 0x63
    public final byte J_DISCONNECT = 100;       // 0x64
    public final byte J_ERROR = 101;            // 0x65
    /**
     * Sent with mJniMsg[1] = 1 after sign-in succeeds, and with 0 on sign-in failure or logout.
     */
    public final byte J_GOO = 103;              // 0x67
    public final byte J_LEAVE = 108;            // 0x6c
    public final byte J_MOVE = 109;             // 0x6d
    public final byte J_OTHER_L = 111;          // 0x6f
    public final byte J_PROMOTION = 112;        // 0x70
    public final byte J_START = 115;            // 0x73
    public final byte J_WAIT = 119;             // 0x77
    
    // Handler message codes
    public final int MSG_MOREGAMES = 103;
    public final int MSG_PREMIUM = 102;
    public final int MSG_RECOMMAND = 101;
    public final int MSG_FULLAD = 104;
    public final int MSG_GOOLOGIN = 105;
    public final int MSG_MULTI = 106;
    public final int MSG_CHANNEL = 107;
    public final int MSG_BROADCASTSTART = 108;
    public final int MSG_GAMESTART = 109;
    public final int MSG_GAMEEND = 110;
    public final int MSG_PIECEMOVE = 111;
    public final int MSG_PROMOTION = 112;
    public final int MSG_GAMERESULT = 113;
    public final int MSG_PING = 114;
    public final int MSG_LEADERBOARD = 115;
    public final int MSG_ACHIEVEMENT = 116;
    public final int MSG_GOOLOGOUT = 117;
    public final int MSG_BANNER_ON = 121;
    public final int MSG_BANNER_OFF = 122;
    public final int MSG_MIDDLEAD_ON = 124;
    public final int MSG_MIDDLEAD_OFF = 125;
    public final int MSG_CROSSBANNER = 126;
    public final int MSG_HOME = 150;

    // Packet types exchanged with the peer
    public final byte P_CONFIRM = 67;       // 0x43
    public final byte P_START = 83;         // 0x53
    public final byte P_PROMOTION = 80;     // 0x50
    public final byte P_MOVE = 77;          // 0x4d
    public final byte P_PING = 87;          // 0x57
    
    /**
     * Any mThreadType other than the values 1 to 4, this one included, makes workThread stop on
     * its next tick.
     */
    public final int THREAD_NONE = 0;       // 기본상태
    public final int THREAD_CH_CHANGE = 1;  // Channel 을 바꿀때
    public final int THREAD_FIRST_WH = 2;   // 처음 BW를 결정할때
    public final int THREAD_GAME_START = 3; // BW결과로 부터 게임 시작 까지
    public final int THREAD_GAME_ING = 4;   // 게임 진행 Ping 구간
    
    /**
     * Passed as the room variant in startQuickGame, so auto-matching pairs only players who picked
     * the same channel.
     */
    public final int CHESS_CHANNEL_1 = 11;
    public final int CHESS_CHANNEL_2 = 12;
    public final int CHESS_CHANNEL_3 = 13;
    public final int CHESS_CHANNEL_4 = 14;
    public final int CHESS_CHANNEL_5 = 15;
    
    /**
     * Sent to native as mJniMsg[1] with J_CONFIRM to tell the local player which colour they play.
     */
    public final byte W_PIECE = 0;
    public final byte B_PIECE = 6;
    
    // Indices into m_aCount / m_aTotalCnt
    public final int CNT_CHECK = 0;
    public final int CNT_PAWN = 1;
    public final int CNT_KNIGHT = 2;
    public final int CNT_BISHOP = 3;
    public final int CNT_ROOK = 4;
    public final int CNT_QUEEN = 5;
    public final int CNT_ENPASS = 6;
    public final int CNT_CAST = 7;
    public final int CNT_PROM = 8;
    public final int CNT_STALEM = 9;
    public final int CNT_DRAW = 10;
    
    boolean mAlreadyLoadedState = false;

    /**
     * Counts for the last finished game, indexed by the CNT_* constants (11 entries).
     * doMutiPlayResult rebuilds them each game.
     */
    public int[] m_aCount = new int[CNT_DRAW+1];
    /**
     * Running totals, one per CNT_* index. They are persisted after the win, lose and vs values.
     */
    public int[] m_aTotalCnt = new int[CNT_DRAW+1];
    public boolean m_bFastWin = false;
    public int mDraw = 0;
	public int mWin = 0;
	public int mLose = 0;
	public int mVs = 0;
	public int mStraightWin = 0;
	public int mStalemate = 0;
	public boolean m_bPerfectWin = false;
	public boolean m_bPerfectLose = false;
    
    /**
     * Number of 50-tick ping windows passed without any received packet. Every known packet type
     * resets it, and workThread reports a disconnect once it passes 5.
     */
    public int mPingTimer = 0;
    /**
     * Vertical offset for the mid-screen ad, passed to native through doneMiddleAdLoc. A value of
     * 0 means no medium rectangle is created or shown.
     */
    public int mDlgDH = 0;
	
	/**
	 * Packet layout: byte 0 is the type. Bytes 1..4 hold the colour-pick random bytes or the move
	 * coordinates. Bytes 5..8 and 9..12 hold the sender's win and lose counts, big-endian.
	 */
	final int MESSAGE_LEN = 13;
	
	/**
	 * Outgoing packet buffer. broadcastBlackWhite fills all 13 bytes, while broadcastStart and
	 * broadcastPing overwrite only byte 0, so the other bytes keep their earlier values.
	 */
	public byte[] mSendMsg = new byte[MESSAGE_LEN];
	/**
	 * Staging buffer filled by doPieceMove and doPromotion; the handler copies it whole into
	 * mSendMsg on the main thread before sending.
	 */
	public byte[] mTmpSendMsg = new byte[MESSAGE_LEN];
	/**
	 * Copy of the latest 13-byte packet received, whatever its type.
	 */
	public byte[] mRecvMsg = new byte[MESSAGE_LEN];
	/**
	 * Handshake flags: mbSendConfirm is set after our confirm or start packet goes out, and
	 * mbRecvConfirm when the peer's arrives. workThread acts only when both are true, then clears
	 * both.
	 */
	boolean mbSendConfirm = false;
	boolean mbRecvConfirm = false;
	public byte mMyPiece = 0;
	/**
	 * Sent as the room variant when a quick game is created.
	 */
	public int mCurrentChannel = CHESS_CHANNEL_1;
	/**
	 * Set by doMutiPlayResult when a reported win count exceeds the one held here.
	 */
	public boolean mbUpdateWin = false;
	
    public final static String GAMEID = "1099";
    /**
     * Static stop flag for workThread. Errors, room exits, disconnects, ping timeouts and
     * onStop/onDestroy set it; only showWaitingRoom clears it, just before it starts a new thread.
     */
    public static boolean mbThreadEnd = false;
    
    /**
     * Used as both the SharedPreferences file name and the key of the stats string.
     */
    String mPackageName = "";
    
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attributes) {
    	return super.onCreateView(parent, name, context, attributes);
    }
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet  attributes) {
    	return super.onCreateView(name, context, attributes);
    }
    

    // Analytics trackers ===================================================================================================
    public enum TrackerName {
        APP_TRACKER, 
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
  
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
  
    /**
     * Creates each tracker at most once and caches it. APP_TRACKER is built from the property id,
     * GLOBAL_TRACKER from its XML config, and any other key from the ecommerce XML. It is
     * synchronized so two threads asking at the same time cannot both create one.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
  
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(PROPERTY_ID);
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else 
            	t = analytics.newTracker(R.xml.ecommerce_tracker);
  
            mTrackers.put(trackerId, t);
  
        }
        return mTrackers.get(trackerId);
    }
    // ===================================================================================================================
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Zero the per-game counters and the running totals before any stored totals are loaded.
    	for (int i = 0 ; i < CNT_DRAW+1 ; i++) {
    		m_aCount[i] = 0;
    		m_aTotalCnt[i] = 0;
    	}
        try {
            // For the network country "kr", native gets code 1 and the two agreement dialogs open;
            // any other country gets 0. If the lookup throws (for example, a missing telephony
            // service or country), the exception is only printed and no code is reported.
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if( tm.getNetworkCountryIso().equals("kr")) {
		    	doneCountryCode(1);
		    	AgreedPersonInfo.openAgreedDialog(TheKingOfChess.this, null);
		    	AgreedUseInfo.openAgreedDialog(TheKingOfChess.this, null);
            } else {
            	doneCountryCode(0);
            }
        } catch (Exception e) {
            System.out.println("Exception : " + e.getMessage());
        }
        
        try {
            // Expected format is "win,lose,vs,t0,...,t10", the same string MSG_GAMERESULT and
            // setUserWinLose write. A parse error stops the loading silently, so fields parsed
            // before the error keep their new values, and native is told the win/lose only after a
            // full parse.
            String totalCnt = this.getSharedPreferences(mPackageName, Context.MODE_PRIVATE).getString(mPackageName, "");
            if( totalCnt.length() > 0 ) {
	    		String[] totalCntAry = totalCnt.split(",");
	    		mWin = Integer.parseInt(totalCntAry[0]);
	    		mLose = Integer.parseInt(totalCntAry[1]);
	    		mVs = Integer.parseInt(totalCntAry[2]);
	    		for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
	    			m_aTotalCnt[i] = Integer.parseInt(totalCntAry[i+3]);
	    		}
	    		doneGooPlayWinLose(mWin, mLose);
            }
        } catch (Exception e) {
        }
        
        super.setRequestedClients(11);
        super.onCreate(savedInstanceState);
        // Keep Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Set Audio Mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Raw pixel height. It picks the vertical offset for the mid-screen ad; 0 means
        // screens up to 700 px get no medium rectangle.
        float heightPixels = metrics.heightPixels;
        // Worked values: a 700 px screen gives 0 (no mid ad), 720 px gives 200, 1280 px gives 170,
        // and 1920 px gives 140.
        if( heightPixels <= 700 ) {
        	mDlgDH = 0;
        } else if( heightPixels < 1000 ) {
        	mDlgDH = 200;
        } else if( heightPixels < 1281 ) {
        	mDlgDH = 170;
        } else {
        	mDlgDH = 140;
        }
        doneMiddleAdLoc(mDlgDH);
        
        mThreadType = THREAD_NONE;
        mbSendConfirm = false;
        mbRecvConfirm = false;
        mbUpdateWin = false;
        mPingTimer = 0;
		
		adView = null;
		adHalfView = null;
		interstitial = null;
		mbBannerAdReady = false;
		mbInterMiddleAdReady = false;
		mbInterAdReady = false;
	    try {
			// Pixel heights of the two candidate banner sizes on this device, compared below
			// against a budget scaled from an 800 px reference screen.
			int bannerAdHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
			int fullAdHeight = AdSize.BANNER.getHeightInPixels(this);
			
			// Height relative to 800 px; for example, 1280 px gives 1.6, so a banner may be up to
			// 128 px tall.
			float sFactorV = heightPixels / 800;
			
			// Use the largest banner that fits in 80px of an 800px high screen
			if( bannerAdHeight <= 80 * sFactorV ) {
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
			} else if( fullAdHeight <= 80 * sFactorV ) {
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
			}
	    	
			if( adView != null ) {
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				
				// Prepare Banner
			    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
			              LayoutParams.WRAP_CONTENT,
			              LayoutParams.WRAP_CONTENT, 
			              Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			    addContentView(adView, adParams);
			    
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);				
				adView.setAdListener(new BannerAdListener());
				adView.setVisibility(View.VISIBLE);
				// The banner ends hidden; only MSG_BANNER_ON or MSG_MIDDLEAD_OFF makes it visible.
				adView.setVisibility(View.GONE);
			}
			
			if( mDlgDH > 0 ) {
				// Half Banner
				adHalfView = new AdView(this);
				adHalfView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				adHalfView.setAdUnitId(MY_AD_MIDDLE_UNIT_ID);
				FrameLayout.LayoutParams adParams2 = new FrameLayout.LayoutParams(
			              LayoutParams.WRAP_CONTENT,
			              LayoutParams.WRAP_CONTENT, 
			              Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			    addContentView(adHalfView, adParams2);
				if( adHalfView != null ) {
					adHalfView.refreshDrawableState();
				    AdRequest adRequest2 = new AdRequest.Builder().build();
				    adHalfView.loadAd(adRequest2);
				    adHalfView.setAdListener(new MiddleAdListener());
				    adHalfView.setVisibility(View.GONE);
				}
			}
			// The interstitial is always created and preloaded; InterstitialAdListener marks it
			// ready once it loads.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
			AdRequest adRequest3 = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest3);
			interstitial.setAdListener(new InterstitialAdListener());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    // Assigned last; the static entry points and workThread dereference mAct.
	    mAct = this;
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TheKingOfChess should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
         
        return glSurfaceView;
    }
    
    /**
     * Shared buffer for messages to native. Most senders overwrite only the first byte or bytes,
     * so the rest keep values from earlier messages.
     */
    public byte[] mJniMsg = new byte[MESSAGE_LEN];
    
    @Override
    public void onSignInFailed() {
    	mJniMsg[0] = J_GOO;
    	mJniMsg[1] = 0x00;
    	doneGooPlayMessage(mJniMsg);
    	// Cleared so that the next successful sign-in loads the snapshot again.
    	mAlreadyLoadedState = false;
    }

    @Override
    public void onSignInSucceeded() {
    	mJniMsg[0] = J_GOO;
    	mJniMsg[1] = 0x01;
    	doneGooPlayMessage(mJniMsg);
    	
    	// The snapshot loads once per sign-in; setUserWinLose sets mAlreadyLoadedState, so later
    	// sign-ins skip the load.
    	if( !mAlreadyLoadedState ) {
    		loadFromSnapshot();
    	}
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // A failed join stops workThread and reports J_ERROR; a successful join opens the waiting
        // room.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
        	mbThreadEnd = true;
        	mJniMsg[0] = J_ERROR;
        	doneGooPlayMessage(mJniMsg);          
        } else {
            // show waiting room UI
	    	showWaitingRoom(room);
        }
     }
    
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    	// Stops workThread, drops the participant list and tells native the room was left.
    	mbThreadEnd = true;
    	mJniMsg[0] = J_LEAVE;
    	mParticipants = null;
    	doneGooPlayMessage(mJniMsg);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
        	mbThreadEnd = true;
        	mJniMsg[0] = J_ERROR;
        	doneGooPlayMessage(mJniMsg);
        } else {
        	// The opponent's name is reported only when a room id is known, from onRoomCreated or
        	// onConnectedToRoom. The loop skips our own id and reports the first joined
        	// participant; getBytes uses the platform default charset.
        	mParticipants = room.getParticipants();
        	
        	if( mRoomId != null ) {
        		// Report the name of the first joined opponent
	        	for (Participant p : mParticipants) {
	              String thisId = p.getParticipantId();
	              if (thisId.equals(mMyId))
	                  continue;
	              if( p.getStatus() == Participant.STATUS_JOINED ) {
	        		  doneGooPlayOthername(p.getDisplayName().getBytes());
	        		  break;
	              }
	        	}
        	}
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
        	mbThreadEnd = true;
        	mJniMsg[0] = J_ERROR;
        	doneGooPlayMessage(mJniMsg);        		
        } else {
        	// The stored id is what broadcastMessage and leaveRoom later use.
        	mRoomId = room.getRoomId();
            // show the waiting room UI
            showWaitingRoom(room);
        }
    }
    
    @Override public void onConnectedToRoom(Room room) {
        // get room ID, participants and my ID:
    	mRoomId = room.getRoomId();
		mParticipants = room.getParticipants();
		// Our own participant id in this room; broadcastMessage and onRoomConnected use it to skip
		// ourselves.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
    }
    
    @Override public void onDisconnectedFromRoom(Room room) {
    	// Clearing mRoomId makes any later broadcastMessage report J_ERROR instead of sending.
    	mbThreadEnd = true;
        mRoomId = null;
        mJniMsg[0] = J_DISCONNECT;
    	doneGooPlayMessage(mJniMsg);
    }
    
    @Override
    public void onP2PConnected(String participantId) {
    }
    
    @Override
    public void onP2PDisconnected(String participantId) {
    }
    
    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
    }
    
    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
    }
    
    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
    }
    
    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
    	// The opponent left: stop workThread and report J_OTHER_L.
    	mbThreadEnd = true;
    	mJniMsg[0] = J_OTHER_L;
        doneGooPlayMessage(mJniMsg);
    }
    
    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
    }
    
    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {
    }
    
    @Override
    public void onRoomConnecting(Room room) {
    }
    
    @Override public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        // Packets of any length other than 13 are dropped. An accepted packet is copied to
        // mRecvMsg before dispatch, so workThread later reads the opponent's win/lose from
        // whatever packet arrived last. An unknown first byte is stored but changes nothing else
        // and does not reset mPingTimer.
        byte[] buf = rtm.getMessageData();
        if( buf.length != MESSAGE_LEN ) return;
        System.arraycopy(buf, 0, mRecvMsg, 0, MESSAGE_LEN);
    	
    	switch (buf[0]) {
	    	case P_CONFIRM :
	    		mAct.mPingTimer = 0;
	    		// Peer's colour-pick packet; workThread compares its bytes 1..4 with ours once our
	    		// own send flag is also set.
	    		mbRecvConfirm = true;
	    	break;
    		case P_START :
	    		mAct.mPingTimer = 0;
	    		// The peer's start may arrive before we send ours; moving to THREAD_GAME_START
	    		// here lets workThread finish the handshake as soon as our broadcastStart sets
	    		// mbSendConfirm.
	    		mThreadType = THREAD_GAME_START;
	    		mbRecvConfirm = true;
	        break;
        	case P_PROMOTION :
        		mAct.mPingTimer = 0;
	    		mJniMsg[0] = J_PROMOTION;
	    		mJniMsg[1] = buf[1];
	    		doneGooPlayMessage(mJniMsg);
        	break;
        	case P_PING :
        		mAct.mPingTimer = 0;
        	break;
        	case P_MOVE:
        		mAct.mPingTimer = 0;
        		mJniMsg[0] = J_MOVE;
	    		// Bytes 1..4 are from-x, from-y, to-x and to-y, as staged by doPieceMove on the
	    		// sending side.
	    		System.arraycopy(buf, 1, mJniMsg, 1, 4);
	    		doneGooPlayMessage(mJniMsg);
        	break;
        }
    }
    
    @Override
    protected void onStop() {
    	// Runs on every stop, even outside a room: any room is left, workThread is stopped and
    	// native gets J_DISCONNECT.
    	leaveRoom();
    	mbThreadEnd = true;
    	mRoomId = null;
    	mJniMsg[0] = J_DISCONNECT;
    	doneGooPlayMessage(mJniMsg);
        super.onStop();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        switch (requestCode) {
        	case RC_WAITING_ROOM :
            	// A result is ignored when dismissWaitingRoom closed the screen from code.
            	if (!mWaitRoomDismissedFromCode) {
                    if (responseCode == Activity.RESULT_OK) {
                        // ready to start playing
                    	mThreadType = THREAD_FIRST_WH;
                    	broadcastBlackWhite();
                    } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                        // player indicated that they want to leave the room
                    	mbThreadEnd = true;
                    	leaveRoom();
                    	mJniMsg[0] = J_BACK;
                    	doneGooPlayMessage(mJniMsg);
                    } else if (responseCode == Activity.RESULT_CANCELED) {
                        // Dialog was cancelled (user pressed back key, for instance).
                        // This means leaving the room too.
                    	mbThreadEnd = true;
                        // Cancelling also leaves the room, returns native to the menu with J_BACK
                        // and asks for an interstitial.
                        leaveRoom();
                        mJniMsg[0] = J_BACK;
                    	doneGooPlayMessage(mJniMsg);
                        try {
	                        mHandler.sendMessage(mHandler.obtainMessage(MSG_FULLAD));
                        } catch (Exception e) {}
                    }
                }
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
		// The banners are destroyed and nulled, and workThread is told to stop.
		if( adView != null ) adView.destroy();
		adView = null;
		if( adHalfView != null ) adHalfView.destroy();
		adHalfView = null;
		mbThreadEnd = true;
    	super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
  
        // Resume the AdView.
        if (adView != null) {
        	// Resume and pause the banners with the activity.
        	adView.resume();
        }
 
        if( adHalfView != null ) {
        	adHalfView.resume();
        }
    }
 
    @Override
    protected void onPause() {
        // Pause the AdViews.
        if (adView != null) {
        	adView.pause();
        }
 
        if( adHalfView != null ) {
        	adHalfView.pause();
        }
        super.onPause();
    }
  
    /**
     * Polls every 100 ms until mbThreadEnd is set. THREAD_CH_CHANGE idles, THREAD_FIRST_WH settles
     * colours, THREAD_GAME_START waits for both start packets, and THREAD_GAME_ING only keeps the
     * link alive. Every 50 ticks (about 5 s), mPingTimer rises and a ping is sent. With no packet
     * received, the sixth increment (about 30 s) reports J_DISCONNECT and ends the loop.
     */
    class workThread extends Thread {
      final int MAX_PING = 50;
      final int MAX_WAIT = 200;
      int nCnt = 0;
      
      public void run() {
	    while(!TheKingOfChess.mbThreadEnd) {
			try {
				sleep(100);
				if( TheKingOfChess.this.mThreadType == THREAD_CH_CHANGE ) {
				    // nothing to do while the waiting room is shown
				} else if( TheKingOfChess.this.mThreadType == THREAD_FIRST_WH ) {
					if( TheKingOfChess.mAct.mbRecvConfirm && TheKingOfChess.mAct.mbSendConfirm ) {
						// the side with the larger random bytes plays white
						int result = TheKingOfChess.mAct.checkBlackWhite();
						if (result > 0) {
							TheKingOfChess.mAct.mbRecvConfirm = false;
							TheKingOfChess.mAct.mbSendConfirm = false;
				            TheKingOfChess.mAct.mThreadType = THREAD_GAME_START;
				            TheKingOfChess.mAct.mJniMsg[0] = J_CONFIRM;
				            TheKingOfChess.mAct.mJniMsg[1] = W_PIECE;
				            TheKingOfChess.mAct.mPingTimer = 0;
				            nCnt = 0;
				            // The opponent's win and lose counts are rebuilt from packet bytes
				            // 5..8 and 9..12.
				            TheKingOfChess.doneGooPlayOtherScore(TheKingOfChess.mAct.mJniMsg, con_makeint(TheKingOfChess.mAct.mRecvMsg[5], TheKingOfChess.mAct.mRecvMsg[6], TheKingOfChess.mAct.mRecvMsg[7], TheKingOfChess.mAct.mRecvMsg[8]), con_makeint(TheKingOfChess.mAct.mRecvMsg[9], TheKingOfChess.mAct.mRecvMsg[10], TheKingOfChess.mAct.mRecvMsg[11], TheKingOfChess.mAct.mRecvMsg[12]));
						} else if( result < 0 ) {
							TheKingOfChess.mAct.mbRecvConfirm = false;
							TheKingOfChess.mAct.mbSendConfirm = false;
				            TheKingOfChess.mAct.mThreadType = THREAD_GAME_START;
				            TheKingOfChess.mAct.mJniMsg[0] = J_CONFIRM;
				            TheKingOfChess.mAct.mJniMsg[1] = B_PIECE;
				            TheKingOfChess.mAct.mPingTimer = 0;
				            nCnt = 0;
				            // On the black side the opponent's raw win/lose bytes are also copied
				            // into mJniMsg[2..9] before the call.
				            System.arraycopy(TheKingOfChess.mAct.mRecvMsg, 5, TheKingOfChess.mAct.mJniMsg, 2, 8);
				            TheKingOfChess.doneGooPlayOtherScore(TheKingOfChess.mAct.mJniMsg, con_makeint(TheKingOfChess.mAct.mRecvMsg[5], TheKingOfChess.mAct.mRecvMsg[6], TheKingOfChess.mAct.mRecvMsg[7], TheKingOfChess.mAct.mRecvMsg[8]), con_makeint(TheKingOfChess.mAct.mRecvMsg[9], TheKingOfChess.mAct.mRecvMsg[10], TheKingOfChess.mAct.mRecvMsg[11], TheKingOfChess.mAct.mRecvMsg[12]));
						} else {
							// On a tie both sides clear their flags and send fresh random bytes;
							// broadcastBlackWhite sets mbSendConfirm again, so the loop waits for
							// the peer's new packet.
							mAct.mbRecvConfirm = false;
							mAct.mbSendConfirm = false;
							TheKingOfChess.mAct.broadcastBlackWhite();
						}
					}
				} else if( TheKingOfChess.this.mThreadType == THREAD_GAME_START ) {
					// Both start packets are in, so the game begins: the phase moves to pinging
					// and native gets J_START.
					if( TheKingOfChess.mAct.mbRecvConfirm && TheKingOfChess.mAct.mbSendConfirm ) {
						TheKingOfChess.mAct.mThreadType = THREAD_GAME_ING;
						TheKingOfChess.mAct.mPingTimer = 0;
						nCnt = 0;
						TheKingOfChess.mAct.mbRecvConfirm = false;
						TheKingOfChess.mAct.mbSendConfirm = false;
            			TheKingOfChess.mAct.mJniMsg[0] = J_START;
            			doneGooPlayMessage(mJniMsg);
					} else {
					    // The same timeout as the game phase applies while waiting for the peer's
					    // start packet.
					    if( ++nCnt >= MAX_PING ) {
					    	nCnt = 0;
					    	TheKingOfChess.mAct.mPingTimer++;
					    	if( TheKingOfChess.mAct.mPingTimer > 5 ) {
	 				    		TheKingOfChess.mAct.mPingTimer = 0;
				    			byte[] msg = new byte[MESSAGE_LEN];
				    			TheKingOfChess.mbThreadEnd = true;
				    			msg[0] = J_DISCONNECT;
				    	    	TheKingOfChess.doneGooPlayMessage(msg);
					    	} else {
					    		TheKingOfChess.mAct.mHandler.sendMessage(TheKingOfChess.mAct.mHandler.obtainMessage(MSG_PING));
					    	}
					    }
					}
				} else if( TheKingOfChess.this.mThreadType == THREAD_GAME_ING ) {
					if( ++nCnt >= MAX_PING ) {
						nCnt = 0;
						TheKingOfChess.mAct.mPingTimer++;
				    	if( TheKingOfChess.mAct.mPingTimer > 5 ) {
 				    		TheKingOfChess.mAct.mPingTimer = 0;
			    			byte[] msg = new byte[MESSAGE_LEN];
			    			TheKingOfChess.mbThreadEnd = true;
			    			msg[0] = J_DISCONNECT;
			    	    	TheKingOfChess.doneGooPlayMessage(msg);
				    	} else {
				    		TheKingOfChess.mAct.mHandler.sendMessage(TheKingOfChess.mAct.mHandler.obtainMessage(MSG_PING));
				    	}
					}
				} else {
					// An unknown phase or any exception ends the loop; after the loop the phase is
					// reset to THREAD_NONE.
					TheKingOfChess.mAct.mThreadType = THREAD_NONE;
					TheKingOfChess.mbThreadEnd = true;
				}
			} catch (Exception e) {
				TheKingOfChess.mAct.mThreadType = THREAD_NONE;
				TheKingOfChess.mbThreadEnd = true;
			}
	    }
	    TheKingOfChess.mAct.mThreadType = THREAD_NONE;
	  }
    }
  
	/**
	 * Compares our bytes 1..4 with the peer's in order, and the first differing byte decides.
	 * Example: ours {10,40,..} against theirs {10,30,..} gives 1 at byte 2. All four equal gives
	 * 0. The values come from nextInt(127), so they lie in 0..126 and the signed byte compare
	 * matches numeric order.
	 */
	int checkBlackWhite() {
		int nWinFlag = 0;
		// 이제 4색의 색을 비교하여 첫번째 한쪽이 큰 색으로 결정
		if (mSendMsg[1] > mRecvMsg[1]) {
			nWinFlag = 1;
		} else if (mSendMsg[1] == mRecvMsg[1]) {
			if (mSendMsg[2] > mRecvMsg[2]) {
				nWinFlag = 1;
			} else if (mSendMsg[2] == mRecvMsg[2]) {
				if (mSendMsg[3] > mRecvMsg[3]) {
					nWinFlag = 1;
				} else if (mSendMsg[3] == mRecvMsg[3]) {
					if (mSendMsg[4] > mRecvMsg[4]) {
						nWinFlag = 1;
					} else if (mSendMsg[4] == mRecvMsg[4]) {
						nWinFlag = 0;
					} else {
						nWinFlag = -1;
					}
				} else {
					nWinFlag = -1;
				}
			} else {
				nWinFlag = -1;
			}
		} else {
			nWinFlag = -1;
		}
		return nWinFlag;
	}

	/**
	 * 4바이트형 정수를 만든다. (java.nio.ByteBuffer 에 이미 구현되어 있다)
	 */
	static final int con_makeint(byte b3, byte b2, byte b1, byte b0) {
		// b3 이 most significant byte
		return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
	}

	/**
	 * 정수를 4개의 바이트로 전환 (java.nio.ByteBuffer 에 이미 구현되어 있다)
	 */
	static final byte[] con_tobyte(int i) {
		// Big-endian split; for example, 300 (0x12C) becomes {0, 0, 1, 44}. The unsigned shift
		// keeps the top byte free of sign bits.
		byte b[] = new byte[4];
		b[0] = (byte) ((i & 0xFF000000) >>> 24);
		b[1] = (byte) ((i & 0x00FF0000) >>> 16);
		b[2] = (byte) ((i & 0x0000FF00) >>> 8);
		b[3] = (byte) ((i & 0x000000FF));
		return b;
	}
  
	/**
	 * Fills the whole packet: P_CONFIRM, four random bytes in 0..126, then our win and lose counts
	 * big-endian at 5..8 and 9..12. mbSendConfirm is set only after the send is attempted.
	 */
	void broadcastBlackWhite() {
		Random rand = new Random();
		mSendMsg[0] = P_CONFIRM;
		mSendMsg[1] = (byte) rand.nextInt(127);
		mSendMsg[2] = (byte) rand.nextInt(127);
		mSendMsg[3] = (byte) rand.nextInt(127);
		mSendMsg[4] = (byte) rand.nextInt(127);
		
		byte winData[] = con_tobyte(mWin);
		byte loseData[] = con_tobyte(mLose);
	    System.arraycopy(winData, 0, mSendMsg, 5, 4);
	    System.arraycopy(loseData, 0, mSendMsg, 9, 4);
		broadcastMessage();
		mbSendConfirm = true;
	}
	
	/**
	 * Only byte 0 changes, so the rest of the packet repeats the last colour-pick data.
	 */
	void broadcastStart() {
		mThreadType = THREAD_GAME_START;
		mSendMsg[0] = P_START;
		broadcastMessage();
		mbSendConfirm = true;
	}
	
	/**
	 * Any packet resets the peer's mPingTimer, so a bare type byte is enough.
	 */
	void broadcastPing() {
		mSendMsg[0] = P_PING;
		broadcastMessage();
	}
	
	/**
	 * With no room, it stops workThread and reports J_ERROR instead of sending. Otherwise it sends
	 * mSendMsg reliably to each joined participant except ourselves, with no callback, so send
	 * results are not checked.
	 */
	void broadcastMessage() {
		if( mRoomId == null ) {
        	mbThreadEnd = true;
        	mJniMsg[0] = J_ERROR;
        	doneGooPlayMessage(mJniMsg);
		} else {
	    	// Participant 의 다른 클라이언트에 메시지를 전송
			for (Participant p : mParticipants) {
	    		// 본인에게는 전송 하지 않는다.
				String playerId = p.getParticipantId();
				if( playerId.equals(mMyId) ) continue;
			
				if( p.getStatus() == Participant.STATUS_JOINED ) {
					Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, mSendMsg, mRoomId, p.getParticipantId());            
				}
		    }
		}
	}
	
	/**
	 * Each static entry point only posts a code to mHandler; any exception while posting, such as
	 * mAct not yet set, is swallowed.
	 */
	public static void doRecommand() {
		try {
	      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_RECOMMAND));
		} catch (Exception e) {}
	}
	
	public static void doPremium() {
		try {
	      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_PREMIUM));
		} catch (Exception e) {}
	}
	
	/**
	 * Accepts "image,product" or just "product". Example: "a.png,x.y" sets both fields, while
	 * "x.y" sets only the product and keeps the previous image name. Three or more fields post
	 * nothing.
	 */
	public static void doGameCall(String msg) {
		String[] msgAry;
      	try {
      		msgAry = msg.split(",");
      		if( msgAry.length == 2 ) {
      			mAct.mstrImgFile = msgAry[0];
      			mAct.mstrPid = msgAry[1];
      		} else if( msgAry.length == 1 ) {
      			mAct.mstrPid = msgAry[0];
      		} else {
      			return;
      		}
      		
      		mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_MOREGAMES));
		} catch (Exception e) {}
	}
	
	public static void doViewBanner() {
		try {
	      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_CROSSBANNER));
		} catch (Exception e) {}
	}
	
	public static void doHome() {
		try {
	      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_HOME));
		} catch (Exception e) {}
	}
	
	public static void doFullAdView() {
		try {
		      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_FULLAD));
		} catch (Exception e) {}
	}
	
	public static void doMiddleAdView(boolean show) {
		if( !show ) {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_MIDDLEAD_OFF));
		} else {
			try {
				mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_MIDDLEAD_ON));
			} catch (Exception e) {}
		}
	}
	
	public static void doBannerAdView(boolean show) {
		if( !show ) {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_BANNER_OFF));
		} else {
			try {
				mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_BANNER_ON));
			} catch (Exception e) {}
		}
	}
	
	public static void doGooPlayLogIn() {
		try {
	      mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_GOOLOGIN));
		} catch (Exception e) {}
	}
	
	public static void doMultiPlayRoomEnter() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_MULTI));
		} catch (Exception e) {}
	}
	
	public static void doBroadCastStart() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_BROADCASTSTART));
		} catch (Exception e) {}
	}
	
	public static void doReMutlPlayStart() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_GAMESTART));
		} catch (Exception e) {}
	}
	
	public static void doMutlPlayEnd() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_GAMEEND));
		} catch (Exception e) {}
	}
	
	public static void doMultiPlayDelayEnd() {
		try {
			// Same as doMutlPlayEnd, but the room is left one second later.
			mAct.mHandler.sendMessageDelayed(mAct.mHandler.obtainMessage(mAct.MSG_GAMEEND), 1000);
		} catch (Exception e) {}
	}
	
	public static void doPieceMove(int x, int y, int to_x, int to_y) {
		// Stages a move packet for MSG_PIECEMOVE. Only bytes 0..4 are written, so bytes 5..12 keep
		// whatever mTmpSendMsg held before.
		mAct.mTmpSendMsg[0] = mAct.P_MOVE;
		mAct.mTmpSendMsg[1] = (byte)x;
		mAct.mTmpSendMsg[2] = (byte)y;
		mAct.mTmpSendMsg[3] = (byte)to_x;
		mAct.mTmpSendMsg[4] = (byte)to_y;
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_PIECEMOVE));
		} catch (Exception e) {}
	}
	
	public static void doPromotion(int to_piece) {
		mAct.mTmpSendMsg[0] = mAct.P_PROMOTION;
		mAct.mTmpSendMsg[1] = (byte)to_piece;
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_PROMOTION));
		} catch (Exception e) {}
	}
	
	/**
	 * The six capture/check counts are stored as given, while en passant, castling, promotion,
	 * stalemate and draw become 0/1 flags (for example, cntCast 2 stores 1). The per-game counts
	 * are then added to the running totals, and MSG_GAMERESULT persists them.
	 */
	public static void doMutiPlayResult(int win, int lose, int cntCheck, int cntPawn, int cntKnight, int cntBishop, int cntRook, int cntQueen, int cntEnpass, int cntCast, int cntProm, int cntStalem, int cntDraw, boolean perfect_win, boolean perfect_lose, boolean fast_win) {
		for (int i = 0 ; i < mAct.m_aCount.length ; i++) {
			mAct.m_aCount[i] = 0;
		}
		
		// Compared before mWin is overwritten, so the flag is set only when the new win count is
		// higher.
		if( mAct.mWin < win ) {
			mAct.mbUpdateWin = true;
		}
		mAct.mWin = win;
		mAct.mLose = lose;
		mAct.m_aCount[mAct.CNT_CHECK] = cntCheck;
		mAct.m_aCount[mAct.CNT_PAWN] = cntPawn;
		mAct.m_aCount[mAct.CNT_KNIGHT] = cntKnight;
		mAct.m_aCount[mAct.CNT_BISHOP] = cntBishop;
		mAct.m_aCount[mAct.CNT_ROOK] = cntRook;
		mAct.m_aCount[mAct.CNT_QUEEN] = cntQueen;
		mAct.m_aCount[mAct.CNT_ENPASS] = cntEnpass > 0 ? 1 : 0;
		mAct.m_aCount[mAct.CNT_CAST] = cntCast > 0 ? 1 : 0;
		mAct.m_aCount[mAct.CNT_PROM] = cntProm > 0 ? 1 : 0;
		mAct.m_aCount[mAct.CNT_STALEM] = cntStalem > 0 ? 1 : 0;
		mAct.m_aCount[mAct.CNT_DRAW] = cntDraw > 0 ? 1 : 0;
		for (int i = 0 ; i < mAct.m_aTotalCnt.length ; i++) {
			mAct.m_aTotalCnt[i] += mAct.m_aCount[i];
		}
		mAct.m_bPerfectWin = perfect_win;
		mAct.m_bPerfectLose = perfect_lose;
		mAct.m_bFastWin = fast_win;
		
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_GAMERESULT));
		} catch (Exception e) {}
	}
	
	public static void doLeaderboards() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_LEADERBOARD));
		} catch (Exception e) {}
	}
	
	public static void doAchievement() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_ACHIEVEMENT));
		} catch (Exception e) {}
	}
	
	public static void doGooPlayLogout() {
		try {
			mAct.mHandler.sendMessage(mAct.mHandler.obtainMessage(mAct.MSG_GOOLOGOUT));
		} catch (Exception e) {}
	}
	
	public void startQuickGame() { 
        final int MIN_OPPONENTS = 1;
        final int MAX_OPPONENTS = 1;
        
        // Auto-match exactly one opponent with exclusive bitmask 0. The room variant is the
        // current channel, and RoomConfig.builder(this) registers this activity for room updates.
        Bundle role = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
        
        RoomConfig.Builder rc = RoomConfig.builder(this);
        rc.setMessageReceivedListener(this);
        rc.setRoomStatusUpdateListener(this);
    	rc.setAutoMatchCriteria(role);
    	rc.setVariant(mCurrentChannel);
	    Games.RealTimeMultiplayer.create(getApiClient(), rc.build());
	    
	    // 단절을 위한 Time Check 초기화
		mbSendConfirm = false;
		mbRecvConfirm = false;
        mJniMsg[0] = J_WAIT;
    	doneGooPlayMessage(mJniMsg);
    }
    
	public void leaveRoom() {
		// Does nothing without a room. mRoomId is cleared even when the leave call throws.
		if (mRoomId != null) {
			try {
				Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
		    	mRoomId = null;
		    } catch (Exception e) {}
		    mRoomId = null;
	    }		
	}
	
	public void showWaitingRoom(Room room) {
		mWaitRoomDismissedFromCode = false;
		mWaitChannelChange = false;
		// The waiting room needs 2 players. Each call clears mbThreadEnd and starts another
		// workThread, which idles in THREAD_CH_CHANGE until onActivityResult moves it on.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, 2 /* MIN_PLAYERS */);
	    startActivityForResult(i, RC_WAITING_ROOM);
	    mbThreadEnd = false;	    
	    mThreadType = THREAD_CH_CHANGE;
	    new workThread().start();
	}
	
	public void dismissWaitingRoom() {
		// The flag must be set before finishActivity so onActivityResult ignores the result it
		// causes.
		mWaitRoomDismissedFromCode = true;
		finishActivity(RC_WAITING_ROOM);
	}
	
	boolean mWaitChannelChange = false;
	public void channelChange() {
 	}
 	
	/**
	 * Merges a stored stats string into memory by keeping the larger value of each field. Example:
	 * local wins 5 and saved 7 give 7, while local losses 4 and saved 2 keep 4. The string needs
	 * exactly 14 fields (CNT_DRAW+4); otherwise nothing changes. mAlreadyLoadedState is set even
	 * when the input is rejected. The merged string is written back to SharedPreferences and
	 * native is told the win/lose.
	 */
	public void setUserWinLose( String savedWinLose){
		// 전체 전적값과 현재 전적값을 비교하여 큰 수로 저장
		mAlreadyLoadedState = true;
		int[] savedTotalCnt = new int[m_aTotalCnt.length];
		int savedWin = 0, savedLose = 0, savedVs = 0;
		try {
			if( savedWinLose.length() == 0 ) return;
			
			String datas[] = savedWinLose.split(",");
			if( datas.length != CNT_DRAW+4 ) return;
			savedWin = Integer.parseInt(datas[0]);
			savedLose = Integer.parseInt(datas[1]);
			savedVs = Integer.parseInt(datas[2]);
			for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
				savedTotalCnt[i] = Integer.parseInt(datas[i+3]);
			}

			if( mWin < savedWin ) mWin = savedWin;
			if( mLose < savedLose ) mLose = savedLose;
			if( mVs < savedVs ) mVs = savedVs;
			for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
				if( m_aTotalCnt[i] < savedTotalCnt[i] ) m_aTotalCnt[i] = savedTotalCnt[i];
			}
			String totalCnt = "" + mWin + "," + mLose + "," + mVs;
			for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
				totalCnt += "," + m_aTotalCnt[i];
			}
			SharedPreferences prefs = this.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(mPackageName, totalCnt);
			editor.commit();
	        doneGooPlayWinLose(mWin, mLose);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs the open on a background task; the result is handled in onPostExecute.
	 */
	void loadFromSnapshot() {
        // Get AppState from disk or google cloud.
        new SnapshotLoadTask().execute();
    }
	
	void saveSnapshot() {
        new SnapshotSaveTask().execute();
    }
	
	public static native void doneCountryCode(int countryCode);
	public static native void doneGooPlayWinLose(int win, int lose);
	public static native void doneMiddleAdLoc(int distY);
	public static native void doneGooPlayMessage(byte[] data);
	public static native void doneGooPlayOthername(byte[] data);
	public static native void doneGooPlayOtherScore(byte[] data, int vWin, int vLose);

	private String MY_AD_MIDDLE_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";		// Middle Ad
    
    private boolean mbBannerAdReady = false;
    private boolean mbInterMiddleAdReady = false;
    
    class BannerAdListener extends AdListener {
      @Override
      public void onAdLoaded() {
          super.onAdLoaded();
          // Brings the banner in front of the GL view once it has content.
          adView.bringToFront();
          mbBannerAdReady = true;
      }
    }
    
    class MiddleAdListener extends AdListener {
      @Override
      public void onAdLoaded() {
    	  super.onAdLoaded();
    	  mbInterMiddleAdReady = true;
      }
    }
    
    class InterstitialAdListener extends AdListener {
      @Override
      public void onAdClosed() {
          super.onAdClosed();
          // After the ad closes, the next interstitial is requested so a later MSG_FULLAD can show
          // it.
          mbInterAdReady = false;
          AdRequest adRequest = new AdRequest.Builder().build();
          if( interstitial != null ) interstitial.loadAd(adRequest);
      }
    
      @Override
      public void onAdLoaded() {
          super.onAdLoaded();
          mbInterAdReady = true;
      }
    }
    
	/**
	 * Created during construction, so it uses the main thread's Looper; all MSG_* work, sends
	 * included, runs there.
	 */
	public Handler mHandler = new MessageHandler();
	class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any exception in a case is swallowed, so a failing action leaves the game running.
            try {
            	switch( msg.what ) {
            		case MSG_RECOMMAND :
					  Tracker t = getTracker(TrackerName.APP_TRACKER);
    			      if(t!=null){
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("MAINMENU")
				          .setAction("SELECT")
				          .setLabel("END_CALLSHOP")
				          .build());
			          }
        			  // Logs a menu event, then opens the store search.
        			  mAct.startActivity(callShop.shopSearchGoogle("evvolia"));
            		break;
            		case MSG_PREMIUM :
            			mAct.startActivity(callShop.shopProductGoogle("com.evvolia.chess.wgmf"));
            		break;
            		case MSG_MOREGAMES :
            			Tracker t2 = getTracker(TrackerName.APP_TRACKER);
      			          if(t2!=null && mstrImgFile != null && mstrImgFile.length() > 0){
      			        	 t2.send(new HitBuilders.EventBuilder()
      			                .setCategory("CROSSIMAGE")
      			                .setAction("CLICK")
      			                .setLabel(mstrImgFile)
      			                .build());
      				      }
      				      mAct.startActivity(callShop.shopProductGoogle(mstrPid));
            		break;
            		case MSG_FULLAD :
            			// Shows the interstitial only if one has loaded; otherwise it requests one
            			// and shows nothing this time.
            			if( interstitial != null ) {
		            		if( mbInterAdReady ) {
		            			interstitial.show();
		            		} else {
		            			AdRequest adRequest2 = new AdRequest.Builder().build();
		            			interstitial.loadAd(adRequest2);
		            		}
            			}
            		break;
                	case MSG_MULTI :
                  		startQuickGame();
            		break;
            		case MSG_CHANNEL :
            			channelChange();
            		break;
            		case MSG_BROADCASTSTART :
            			broadcastStart();
            		break;
            		case MSG_GAMESTART :
            			// Native uses this for a rematch; it sends the same start packet as
            			// MSG_BROADCASTSTART.
            			broadcastStart();
            		break;
            		case MSG_GAMEEND :
            			leaveRoom();
            		break;
            		case MSG_PIECEMOVE :
            		case MSG_PROMOTION :
            			// The whole staged packet is copied on this thread before sending, so a
            			// later doPieceMove cannot change a packet half-way through a send.
            			System.arraycopy(mTmpSendMsg, 0, mSendMsg, 0, MESSAGE_LEN);
            			broadcastMessage();
            		break;
            		case MSG_PING :
            			broadcastPing();
            		break;
            		case MSG_GAMERESULT :
            			// Saves the totals in the same format onCreate parses, then pushes them to
            			// the cloud snapshot.
            			String totalCnt = "" + mWin + "," + mLose + "," + mVs;
            			for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
            				totalCnt += "," + m_aTotalCnt[i];
            			}
            			getSharedPreferences(mPackageName, Context.MODE_PRIVATE).edit().putString(mPackageName, totalCnt).commit();
            			saveSnapshot();
            		break;
            		case MSG_LEADERBOARD :
            			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
            		break;
            		case MSG_ACHIEVEMENT :
            			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
            		break;
            		case MSG_GOOLOGIN :
            			beginUserInitiatedSignIn();
            		break;
            		case MSG_GOOLOGOUT :
            			signOut();
            			mJniMsg[0] = J_GOO;
                        mJniMsg[1] = 0x00;
                        doneGooPlayMessage(mJniMsg);
            		break;
            		case MSG_BANNER_ON :
            			// adView is used without a null check here; any exception is swallowed by
            			// the surrounding catch.
            			adView.setVisibility(View.VISIBLE);
            		break;
            		case MSG_BANNER_OFF :
            			if( adView != null ) {
            				adView.setVisibility(View.GONE);
            			}
            		break;
            		case MSG_MIDDLEAD_ON :
            			// Swaps the top banner for the medium rectangle and requests a fresh ad
            			// for it, only when mDlgDH allowed it to be created.
            			if( mDlgDH > 0 ) {
	            			if( adView != null ) adView.setVisibility(View.GONE);
	            			adHalfView.setVisibility(View.VISIBLE);
	                        AdRequest adRequest2 = new AdRequest.Builder().build();
	                        adHalfView.loadAd(adRequest2);
                        }
            		break;
            		case MSG_MIDDLEAD_OFF :
            			// Reverses the swap and reloads the top banner, only when both ad views
            			// exist.
            			if( mDlgDH > 0 && adView != null ) {
            				adHalfView.setVisibility(View.GONE);
                    		AdRequest adRequest2 = new AdRequest.Builder().build();
                    		adView.loadAd(adRequest2);
                    		adView.setVisibility(View.VISIBLE);
            			}
            		break;
            		case MSG_CROSSBANNER :
						Tracker t3 = getTracker(TrackerName.APP_TRACKER);
						if(t3!=null){
							t3.setScreenName("MAINMENU");
							t3.send(new HitBuilders.AppViewBuilder().build());
						}
            		break;
            		case MSG_HOME :
            			mAct.startActivity(callShop.shopHomepageGoogle(mAct));
            		break;
            	}
            } catch (Exception e) {  
            }
            super.handleMessage(msg);
        }
    }

    private class SnapshotLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
        	// Opens, or creates if missing, the named snapshot, blocking on this background
        	// thread.
        	return Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
        }
       
        @Override
        protected void onPostExecute(Object result) {
            int status = ((Snapshots.OpenSnapshotResult)result).getStatus().getStatusCode();
            if( status == GamesStatusCodes.STATUS_OK ) {
            	try {
		    		Snapshot snapshot = ((Snapshots.OpenSnapshotResult)result).getSnapshot();
		    		byte[] loadMsg = snapshot.getSnapshotContents().readFully();
		    		// The snapshot is closed without committing, since loading does not change it.
		    		Games.Snapshots.discardAndClose(getApiClient(), snapshot);
		    		if( loadMsg != null ) {
		    			setUserWinLose(new String(loadMsg));
		    		}
	    		} catch (Exception e1) {

	    		}
            } else if(status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                // On a conflict, resolveSnapshotConflict picks a version and then reads it.
                resolveSnapshotConflict(true, (Snapshots.OpenSnapshotResult)result);
            }
        }
    }
   
    private class SnapshotSaveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
        	return Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
        }
       
        @Override
        protected void onPostExecute(Object result) {
            int status = ((Snapshots.OpenSnapshotResult)result).getStatus().getStatusCode();
           
            if (status == GamesStatusCodes.STATUS_OK) {
            	// An opened snapshot is overwritten with the current totals; a conflict is
            	// resolved first and the chosen version is written.
            	writeSnapshot(((Snapshots.OpenSnapshotResult)result).getSnapshot());
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            	resolveSnapshotConflict(false, (Snapshots.OpenSnapshotResult)result);
            }
        }
    }
   
    /**
     * Writes the same comma-separated stats string that setUserWinLose parses, and sets the
     * description to the current time. Errors are swallowed.
     */
    private String writeSnapshot(Snapshot snapshot) {
		try {
			String strMsg = "" + mWin + "," + mLose + "," + mVs;
			for (int i = 0 ; i < m_aTotalCnt.length ; i++) {
				strMsg += "," + m_aTotalCnt[i];
			}
			snapshot.getSnapshotContents().writeBytes(strMsg.getBytes());
			Games.Snapshots.commitAndClose(getApiClient(), snapshot,
		        new SnapshotMetadataChange.Builder().setDescription("Modified data at: " + Calendar.getInstance().getTime()).build());
		} catch (Exception e) {
		}
        return snapshot.toString();
    }
   
    /**
     * Keeps the more recently modified of the two versions; on equal timestamps the first one is
     * kept. After resolving, a load reads and merges the chosen snapshot and a save writes over
     * it. A non-OK status, another conflict included, ends the work without retrying.
     */
    private void resolveSnapshotConflict(final boolean p_isLoad, final Snapshots.OpenSnapshotResult p_result) {
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] snapshots) {
                Snapshot snapshot = p_result.getSnapshot();
                Snapshot conflictSnapshot = p_result.getConflictingSnapshot();
               
                // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                Snapshot resolvedSnapshot = snapshot;
               
                if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                    resolvedSnapshot = conflictSnapshot;
                }
               
                return Games.Snapshots.resolveConflict(getApiClient(),
                		p_result.getConflictId(), resolvedSnapshot).await();
            }

            @Override
            protected void onPostExecute(Object result) {
                int status = ((Snapshots.OpenSnapshotResult)result).getStatus().getStatusCode();
                if( status == GamesStatusCodes.STATUS_OK ) {
            		Snapshot snapshot = ((Snapshots.OpenSnapshotResult)result).getSnapshot();
            		if( p_isLoad ) {
			    		try {
			    			byte[] loadMsg = snapshot.getSnapshotContents().readFully();
			    			Games.Snapshots.discardAndClose(getApiClient(), snapshot);
			    			if( loadMsg != null ) {
			    				setUserWinLose(new String(loadMsg));
			    			}
		    			} catch (Exception e) {
		    			}
            		} else {
               			writeSnapshot(snapshot);
            		}
                }
               
            }
        }.execute();
    }
}
