/*
 * Exposes a native library as static Java entry points for device search, P2P sessions, live and
 * playback streams, audio, recording and frame conversion. No Java-side state is kept: each method
 * passes its arguments straight to native code, so any session or call-order rules live there. The
 * library loads once, when the class is first initialized.
 */
package com.zaltatec.ipc;

import android.content.Context;
import android.view.Surface;

/*
 * the controller of jni
 */
public class JniClient {
	static {
		// Runs on first use of any member. If the library cannot be found or linked, this throws
		// UnsatisfiedLinkError, the class fails to initialize, and no native method below can be
		// called.
		System.loadLibrary("zaltatec");
	}

	public static native void init();
	public static native void free();
	public static native void stopAll();
	
	public static native void setCallBackContext(Context context);
	/**
	 * Only startSearch and stopSearch are synchronized. As static methods they lock
	 * JniClient.class, so they exclude each other but not any other native call here.
	 */
	public static synchronized native void startSearch();
	public static synchronized native void stopSearch();
	
	public static native void realTimeRecord(String uid,String strFile, boolean bIsStart);
	public static native void playBackRecord(String uid,String strFile, boolean bIsStart);
	public static native void takePic(String strFile);
	public static native void takeVideo(String uid,String strFile, boolean bIsStart);
	public static native void setSurface(Surface surface);
	public static native void setPhoneScreen(int width,int height);//先把屏幕尺寸传递给jni设置
	
	/**
	 * These int results come back from native code unchanged. Only startP2p documents a meaning (0
	 * for success), so other codes must be read against the native side.
	 */
	public static native int startPlayBack(String uid,String strRecordFileName,int offset);
	public static native int stopPlayBack(String uid);
	public static native int resetLiveBuffer(String uid);
	/**
	 * The caller allocates both arrays, and Java passes them to native code unchanged along with
	 * the dimensions.
	 */
	public static native void yUV4202RGB565(byte[] yuv,byte[] rgb, int width,
			int height) ;//转换yuv格式
	public static native void hwySocketInit(String p2pCallback);//设置tutkServer地址
	public static native void hwySocketClose();//关闭onRead和onError
	/**
	 * 根据uid是否注册创建自动重连p2p线程
	 * 判断uid是否重复 重复不创建
	 *
	 * @param uid  设备id
	 * @param username  客户端密码
	 * @param password  设备密码
	 * @param p2pCallback
	 * @return  0：成功,其他：失败
	 */
	public static native int startP2p(String uid, String username, String password, String p2pCallback);
	
	/**
	 * 解除p2p连接
	 * @param uid
	 * @return
	 */
	public static native int stopP2p(String uid);
	
	/**
	 * 获取uid对应P2pProcess状态
	 * @param uid
	 * @return
	 */
	public static native int checkIpcStatus(String uid);
	
	
	/**
	 * 删除此uid的p2p连接设置
	 * @param uid
	 * @return
	 */
	public static native int deleteP2p(String uid);
	
	public static native void sendMsgHwy(String uid,String strMsg);//给app发送wifi连接状态
	public static native void hwyPlayer(String uid,int brand);//直接获取ez视频流

	public static native void test(String uid,String strMsg);
	
	public static native int startPPPPLiveStream(String uid ,int streamId,int channel);
	public static native int stopPPPPLiveStream(String uid );
	

	public static native int transferMessage(String uid,String strMsg, int strMsgSize);
	public static native int pPPPCheckReadBuffer(String did, int channel);
	public static native int pPPPCheckWriteBuffer(String did, int channel);
	
	public static native int pPPPStartAudio(String did);
	public static native int pPPPStopAudio(String did);
	public static native int pPPPStartTalk(String did);
	public static native int pPPPStopTalk(String did);
	public static native int pPPPTalkAudioData(String did, byte[] buf, int length);
	public static native int pPPPInitial(String strLicense);
	public static native int pPPPNetworkDetect();
	public static native int pPPPSendFileData(String did, byte[] sendBuffer, int sendLength, int nType, int nWriteRecordFilePosition);
		
	
	
}
