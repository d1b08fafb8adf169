/*
 * Loads a camera's motion-detection alarm settings over the P2P bridge, shows them in switches,
 * time pickers and spinners, and sends the edited settings back. It can also record, play and
 * upload a custom alarm voice clip. Requests go out through JniClient.transferMessage, and replies
 * arrive in CallBackSHIXJasonCommon, which parses them by their "cmd" code. The callback stores
 * results in fields and posts codes to mHandler, which updates the widgets. All edits go into the
 * one shared alarmModel, which setAlerm serializes when the user presses OK.
 */
package shix.camerap2p.client.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.AudioBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogForConfirm;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.AlarmModel1;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.utils.AudioUtils;
import shix.camerap2p.client.utils.Constant;
import shix.camerap2p.client.widget.CycleView;

/**
 * 报警设置
 */
public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, BridgeService.SHIXCOMMONInterface, CycleView.OnToucherLister {

	private String							TAG				= "SettingAlermActivity";

	private String							strDID			= null;
	private String							cameraName		= null;
	private boolean							successFlag		= false;
	/**
	 * Delay in milliseconds before the loading dialog is dismissed if no parameters have arrived.
	 */
	private final int						TIMEOUT			= 3000;
	/**
	 * Handler code posted by the callback once a cmd 107 reply has been parsed into alarmModel.
	 */
	private final int						ALERMPARAMS		= 3;
	private final int						UPLOADTIMETOOLONG	= 4;

	/**
	 * Single model shared by the parameter reply, every widget listener and setAlerm; the cmd 107
	 * reply replaces the whole object.
	 */
	private AlarmModel1						alarmModel;
	CameraParamsVo							bean;

	File									RecordFile;
	AudioTrack								audioTrack;
	AudioUtils								audioUtils;
	int										bufferSize;
	DialogForConfirm						dialogForConfirm;
	int										length;
	int										mSDcardTimes;
	long									startTime;

	/**
	 * Fed from onTouchEvent; of its callbacks only onDown does anything, closing the sensitivity
	 * popup.
	 */
	private GestureDetector					gt				= new GestureDetector(this);

	TimePickerDialog						dialog;

	/**
	 * Receives the codes posted by the bridge callback and by AudioUtils, and applies them to the
	 * widgets on the thread that created this handler.
	 */
	private Handler							mHandler		= new Handler() {

																@Override
																public void handleMessage(final Message msg) {
																	switch (msg.what) {

																	// Upload finished: the camera now uses the uploaded
																	// clip, so the default-audio flag is stored as false
																	// and the local recording and its buffer are
																	// discarded.
																	case 1010:
																		DialogLoading.getInstance().onDismiss();
																		Toast.makeText(SettingAlarmActivity.this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
																		SharedPreferenceUtil.saveCamereUseDefaultAudio(strDID, false);
																		File file = new File(Constant.FACE_SAMPLE_PATH + strangerFileName);

																		if (file.exists()) {
																			file.delete();
																		}
																		isPlayAudio = false;
																		audioData = null;

																		break;

																	// Copies every field of the freshly parsed
																	// alarmModel into the UI; successFlag stops the load
																	// timeout from treating the request as failed.
																	case ALERMPARAMS:
																		successFlag = true;
																		progressDialog.cancel();
																		if (alarmModel == null) {
																			return;
																		}
																		if (alarmModel.getEnable() == 1) {
																			sv_push0.setOpened(true);
																		} else {
																			sv_push0.setOpened(false);
																		}
																		if (SettingAlarmActivity.this.bean.isMd_track_enable()) {
																			mLinHumanTrack.setVisibility(View.VISIBLE);
																		} else {
																			mLinHumanTrack.setVisibility(View.GONE);
																		}
																		if (alarmModel.getTrack() == 1) {
																			sv_human_track.setOpened(true);
																		} else {
																			sv_human_track.setOpened(false);
																		}
																		// The audio-type row slides in only when audio
																		// output is on and the camera supports uploads; the
																		// spinner then starts at 0 for default audio and 1
																		// for a custom clip.
																		if (alarmModel.getAudio_out() == 1) {
																			sv_push1.setOpened(true);
																			if (supportUploadAudio) {
																				mInFromTop.start();
																				if (useDefault) {
																					mSpinner.setSelection(0);
																				} else {
																					mSpinner.setSelection(1);
																				}
																			} else {
																				mOutToTop.start();
																			}
																		} else {
																			sv_push1.setOpened(false);
																			mOutToTop.start();
																		}
																		// The play-count spinner holds "1" to "5", so a
																		// count of 3 selects position 2.
																		if (alarmModel.getPlay_times() > 0) {
																			mLinPlayTime.setVisibility(View.VISIBLE);
																			mTvPlayTime.setText(alarmModel.getPlay_times() + "");
																			mPlayTime.setSelection(mPlayTimeList.indexOf(alarmModel.getPlay_times() + ""));
																		}

																		// A null type hides the default-audio row, an empty
																		// type selects position 0, and a name found in
																		// audioNames selects its index; an unknown name also
																		// falls back to 0.
																		if (audioTypes.size() > 0) {
																			if (alarmModel.getAlarm_audio_type() != null) {
																				mLinDefault.setVisibility(View.VISIBLE);
																				if (TextUtils.isEmpty(alarmModel.getAlarm_audio_type())) {
																					mSpinner.setSelection(0);
																				} else {
																					if (findIndexByName(alarmModel.getAlarm_audio_type()) > -1) {
																						mSpinner.setSelection(findIndexByName(alarmModel.getAlarm_audio_type()));
																					} else {
																						mSpinner.setSelection(0);
																					}
																				}
																			} else {
																				mLinDefault.setVisibility(View.GONE);
																			}

																		}

																		if (alarmModel.getRecord() == 1) {
																			sv_push2.setOpened(true);
																		} else {
																			sv_push2.setOpened(false);
																		}
																		if (alarmModel.getMsg_push() == 1) {
																			sv_push3.setOpened(true);
																		} else {
																			sv_push3.setOpened(false);
																		}

																		// The scale is reversed between model and label:
																		// level 0 shows ipc_alarm_le_5 and level 4 shows
																		// ipc_alarm_le_1, the same mapping the popup items
																		// use.
																		switch (alarmModel.getLevel()) {
																		case 0:
																			tv_alarm_type.setText(R.string.ipc_alarm_le_5);
																			break;
																		case 1:
																			tv_alarm_type.setText(R.string.ipc_alarm_le_4);
																			break;
																		case 2:
																			tv_alarm_type.setText(R.string.ipc_alarm_le_3);
																			break;
																		case 3:
																			tv_alarm_type.setText(R.string.ipc_alarm_le_2);
																			break;
																		case 4:
																			tv_alarm_type.setText(R.string.ipc_alarm_le_1);
																			break;
																		default:
																			break;

																		}

																		// Only in-range values are applied; an out-of-range
																		// hour or minute leaves the picker, the label and
																		// the cached h_1/m_1/h_2/m_2 values unchanged.
																		if (alarmModel.getStart_hour() >= 0 && alarmModel.getStart_hour() <= 23) {
																			h_1 = alarmModel.getStart_hour();
																			timePicker.setCurrentHour(alarmModel.getStart_hour());
																			mTvStartHour.setText(String.format("%02d", alarmModel.getStart_hour()) + "");

																		}

																		if (alarmModel.getStart_min() >= 0 && alarmModel.getStart_min() <= 59) {
																			m_1 = alarmModel.getStart_min();
																			timePicker.setCurrentMinute(alarmModel.getStart_min());
																			mTvStartMinute.setText(String.format("%02d", alarmModel.getStart_min()) + "");
																		}

																		if (alarmModel.getStop_hour() >= 0 && alarmModel.getStop_hour() <= 23) {
																			h_2 = alarmModel.getStop_hour();
																			timePicker1.setCurrentHour(alarmModel.getStop_hour());
																			mTvEndHour.setText(String.format("%02d", alarmModel.getStop_hour()) + "");
																		}

																		if (alarmModel.getStop_min() >= 0 && alarmModel.getStop_min() <= 59) {
																			m_2 = alarmModel.getStop_min();
																			timePicker1.setCurrentMinute(alarmModel.getStop_min());
																			mTvEndMinute.setText(String.format("%02d", alarmModel.getStop_min()) + "");
																		}
																		// Uses the cached values, so a start of 22:00 and a
																		// stop of 06:00 show the next-day marker.
																		isNextDay(h_1, m_1, h_2, m_2);
																		// From now on, picker changes are written into
																		// alarmModel; see the change listeners in findView.
																		isGet = true;
																		isGet1 = true;

																		break;

																	// Code 1 shows a success toast and closes the
																	// screen; code 0 shows the failure toast.
																	case 1:
																		showToast(R.string.setting_aler_sucess);
																		finish();
																		break;
																	case 0:
																		showToast(R.string.alerm_set_failed);
																		break;
																	// Upload progress, where msg.obj is the number of
																	// bytes sent. The division is integral before it is
																	// widened to float, so 5000 of 20000 bytes gives 25
																	// and the text "25.0%". When the camera sets a limit
																	// smaller than the file, the limit is used as the
																	// total.
																	case 3344:
																		if (fileSize > 0) {
																			long sent = (Long) msg.obj;
																			float percent;
																			if (maxSize == -1) {
																				percent = sent * 100 / fileSize;
																			} else {

																				if (fileSize > maxSize) {
																					percent = sent * 100 / (maxSize);
																				} else {
																					percent = sent * 100 / fileSize;
																				}
																			}
																			DialogLoading.getInstance().setPercentText(percent + "%");
																		}
																		break;
																	case 4423:
																		break;
																	// The audio list was rebuilt by the cmd 217 reply;
																	// the spinner gets a fresh adapter over audioTypes.
																	case 3000:
																		mSpinner.setAdapter(new ArrayAdapter<String>(SettingAlarmActivity.this, android.R.layout.simple_list_item_1, audioTypes));
																		break;
																	// Playback has ended, so the next tap on play starts
																	// it again instead of stopping it.
																	case 5445:
																		isPlayAudio = false;
																		break;
																	// Upload failed: hides the progress dialog and shows
																	// a toast, and the local recording is kept.
																	case 5210:
																		DialogLoading.getInstance().onDismiss();
																		Toast.makeText(SettingAlarmActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
																	default:
																		break;
																	}
																}
															};
	private Button							btnOk			= null;
	private Button							btnCancel		= null;
	private PopupWindow						sensitivePopWindow	= null;

	private ProgressDialog					progressDialog	= null;

	/**
	 * Builds the screen, shows a loading dialog that cannot be dismissed with Back, registers for
	 * bridge replies and sends the first request.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 初始化数据
		alarmModel = new AlarmModel1();

		// Must run before the requests below, because it sets strDID, bean and the audio flags
		// that those requests and the handler read.
		getDataFromOther();
		// 设置界面基本框架
		setContentView(R.layout.settingalarm);

		// 获取当前报警项的参数
		// 弹出屏幕--获取数据
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.dialog_msg_data_loading));
		progressDialog.show();
		audioUtils = new AudioUtils();

		// If no parameters arrive within TIMEOUT, runnable hides the spinner so the screen is
		// still usable.
		mHandler.postDelayed(runnable, TIMEOUT);
		// 查找控件
		findView();
		// 监听事件
		setListener();
		// Registered before sending, so the reply reaches CallBackSHIXJasonCommon. When G711a is
		// supported, the first request is the audio one, and the alarm-parameter request is then
		// sent from the cmd 217 branch.
		BridgeService.addSHIXCOMMONInterface(this);
		// 发送获取当前参数请求
		if (bean != null && bean.isSupportG711a()) {
			JniClient.transferMessage(strDID, AudioBean.toJson(bean.getUser(), bean.getPwd()), 0);
		} else if (bean != null) {
			JniClient.transferMessage(strDID, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "motion_detect"), 0);
		}

		// 设置主题
		((TextView) findViewById(R.id.tv_camera_setting)).setTextColor(getResources().getColor(StyleCommon.Color_All_Top_Title));
		btnCancel.setTextColor(getResources().getColor(StyleCommon.STYLE_ALL_BACK_Textcolor));

		findViewById(R.id.topView).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Backgroud));
		findViewById(R.id.Relative_top).setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Top_Bg));
		btnOk.setTextColor(getResources().getColor(StyleCommon.Color_All_Button_Text));
		SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);

		// 初始化动画
		mInFromTop = AnimationUtils.loadAnimation(SettingAlarmActivity.this, R.anim.in_from_top);
		mOutToTop = AnimationUtils.loadAnimation(SettingAlarmActivity.this, R.anim.out_to_top);
	}

	@Override
	protected void onPause() {
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	/**
	 * Dismisses the loading dialog only if the ALERMPARAMS message has not already cancelled it.
	 */
	private Runnable	runnable	= new Runnable() {

								@Override
								public void run() {
									if (successFlag == false) {
										progressDialog.dismiss();
									}
								}
							};

	/**
	 * Back is swallowed on the loading dialog, so it closes only when the data arrives or the
	 * timeout runs.
	 */
	private void setListener() {
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// 弹出屏幕-事件监听
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Handles the OK and Cancel buttons, the sensitivity popup and its items, both time rows, and
	 * the play and save buttons of the recorder.
	 */
	@Override
	public void onClick(final View v) {
		if (ContentCommon.ISVISI) {
			CommonUtil.Vibrate(SettingAlarmActivity.this, 10L);
		}
		// Any click closes an open sensitivity popup first, so tapping an item both applies it and
		// closes the popup.
		if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
		switch (v.getId()) {
		case R.id.alerm_ok:
			setAlerm();
			break;
		case R.id.alerm_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;

		// Ten items get this listener, but only sensitive_1 to sensitive_5 have cases below; any
		// other item only closes the popup through the check above.
		case R.id.img_alarm_type_dr:
			if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
				return;
			}
			LinearLayout mlin = (LinearLayout) LayoutInflater.from(SettingAlarmActivity.this).inflate(R.layout.alermsensitivepopwindow, null);
			TextView mTv6 = mlin.findViewById(R.id.sensitive_10);
			TextView mTv5 = mlin.findViewById(R.id.sensitive_9);
			TextView mTv4 = mlin.findViewById(R.id.sensitive_8);
			TextView mTv3 = mlin.findViewById(R.id.sensitive_7);
			TextView mTv2 = mlin.findViewById(R.id.sensitive_6);
			TextView mTv1 = mlin.findViewById(R.id.sensitive_5);
			TextView mTv0 = mlin.findViewById(R.id.sensitive_4);
			TextView mTvN1 = mlin.findViewById(R.id.sensitive_3);
			TextView mTvN2 = mlin.findViewById(R.id.sensitive_2);
			TextView mTvN3 = mlin.findViewById(R.id.sensitive_1);
			mTv6.setOnClickListener(this);
			mTv5.setOnClickListener(this);
			mTv4.setOnClickListener(this);
			mTv3.setOnClickListener(this);
			mTv2.setOnClickListener(this);
			mTv1.setOnClickListener(this);
			mTv0.setOnClickListener(this);
			mTvN1.setOnClickListener(this);
			mTvN2.setOnClickListener(this);
			mTvN3.setOnClickListener(this);
			// Fixed width of 160 pixels, shown just below the arrow and shifted 120 pixels to the
			// left.
			sensitivePopWindow = new PopupWindow(mlin, 160, LinearLayout.LayoutParams.WRAP_CONTENT);
			sensitivePopWindow.showAsDropDown(img_alarm_type_dr, -120, 10);

			break;
		// The items map to levels 0 to 4 in order, so sensitive_3 stores level 2 and shows
		// ipc_alarm_le_3.
		case R.id.sensitive_1:
			alarmModel.setLevel(0);
			tv_alarm_type.setText(R.string.ipc_alarm_le_5);
			break;
		case R.id.sensitive_2:
			alarmModel.setLevel(1);
			tv_alarm_type.setText(R.string.ipc_alarm_le_4);
			break;
		case R.id.sensitive_3:
			alarmModel.setLevel(2);
			tv_alarm_type.setText(R.string.ipc_alarm_le_3);
			break;
		case R.id.sensitive_4:
			alarmModel.setLevel(3);
			tv_alarm_type.setText(R.string.ipc_alarm_le_2);
			break;
		case R.id.sensitive_5:
			alarmModel.setLevel(4);
			tv_alarm_type.setText(R.string.ipc_alarm_le_1);
			break;
		// The dialog opens at the time stored in alarmModel, and the listener is keyed to the
		// clicked row so it knows which end of the window to update.
		case R.id.lin_start_time:
			dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSetListener(mLinStartTime), alarmModel.getStart_hour(), alarmModel.getStart_min(), true);
			dialog.show();
			break;
		case R.id.lin_end_time:
			dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_DARK, new OnTimeSetListener(mLinEndTime), alarmModel.getStop_hour(), alarmModel.getStop_min(), true);
			dialog.show();
			break;

		// Nothing happens unless a non-empty recording exists. The upload itself starts only after
		// the camera answers with cmd 215 and then cmd 216 in the callback.
		case R.id.cv_save: {
			File file = new File(Constant.FACE_SAMPLE_PATH + strangerFileName);
			if (file.exists() && file.length() > 0) {
				audioUtils.closeRecord();
				fileSize = (int) file.length();
				DialogLoading.getInstance().showDialog(this, getResources().getString(R.string.uploading_file));
				JniClient.transferMessage(strDID, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE_QUEST(bean.getUser(), bean.getPwd()), 0);
			}
		}
			break;

		// Toggles playback of the recorded clip; with no recording it shows a toast and does
		// nothing else.
		case R.id.cv_play: {
			File file = new File(Constant.FACE_SAMPLE_PATH + strangerFileName);
			if (file.exists() && file.length() > 0) {
				if (isPlayAudio) {
					// Repeated taps within 200 ms of starting playback are rejected.
					if (SystemClock.uptimeMillis() - startTime > 200) {
						isPlayAudio = false;
						audioUtils.stopAudio();
					} else {
						Toast.makeText(this, getResources().getString(R.string.do_not_click_frequently), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// supportG711a picks the buffer that onActionUpOrTime filled: short samples
					// for G.711 A-law, raw bytes for PCM.
					if (supportG711a) {
						if (audioDataG != null) {
							startTime = SystemClock.uptimeMillis();

							audioUtils.playAudioG(audioDataG, mHandler);
							isPlayAudio = true;
						}
					} else {
						if (audioData != null) {
							startTime = SystemClock.uptimeMillis();
							audioUtils.playAudio(audioData, mHandler);
							isPlayAudio = true;
						}
					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.has_no_audio), Toast.LENGTH_SHORT).show();
				return;
			}

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Whether the camera plays its built-in alarm audio; read from the bean and stored per camera
	 * when the camera confirms with cmd 219.
	 */
	boolean	useDefault			= true;
	/**
	 * Cached start (h_1, m_1) and stop (h_2, m_2) times, fed to isNextDay whenever either end
	 * changes.
	 */
	int		h_1					= 0;
	int		m_1					= 0;
	int		h_2					= 0;
	int		m_2					= 0;
	/**
	 * Recording file under Constant.FACE_SAMPLE_PATH, shared by record, play, upload and delete.
	 */
	String	strangerFileName	= "whitelist.pcm";
	String	namePcm				= "alarm.pcm";
	String	nameG711A			= "alarm.alaw";
	boolean	supportG711a		= true;
	/**
	 * True while a clip is playing; set when play starts and cleared by handler messages 5445 and
	 * 1010.
	 */
	boolean	isPlayAudio			= false;
	/**
	 * Taken from bean.isSupportG711a(); it decides whether the audio-type row is shown.
	 */
	boolean	supportUploadAudio	= false;
	/**
	 * Set when the audio list carries "type[n]" entries; then spinner position 0 is a real clip
	 * rather than the empty default name.
	 */
	boolean	isNewVersionAudio	= false;

	/**
	 * Tags the model as "motion_detect", serializes it with the camera credentials and sends it,
	 * then closes the screen without waiting for a reply.
	 */
	private void setAlerm() {
		if (alarmModel == null) {
			alarmModel = new AlarmModel1();
		}
		String send = null;
		try {
			alarmModel.setAlarm_type("motion_detect");
			send = AlarmModel1.toJson(alarmModel, bean.getUser(), bean.getPwd());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonUtil.Log(1, "SHIXTRANS setAlermsend:" + send);
		BridgeService.addSHIXCOMMONInterface(this);
		JniClient.transferMessage(strDID, send, 0);

		finish();
	}

	private void setTimeOut() {
		successFlag = false;
		mHandler.postAtTime(settingRunnable, TIMEOUT);
	}

	/**
	 * Shows the failure toast if it runs before successFlag has been set.
	 */
	private Runnable	settingRunnable	= new Runnable() {

									@Override
									public void run() {
										if (successFlag == false) {
											successFlag = false;
											showToast(R.string.alerm_set_failed);
										}
									}
								};
	/**
	 * Last recorded clip, loaded when recording stops: audioData for PCM, audioDataG for A-law.
	 */
	byte[]		audioData;
	short[]		audioDataG;

	/**
	 * Passes screen touches to the gesture detector so a tap outside can close the popup.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return gt.onTouchEvent(event);
	}

	private TextView		mTvStartHour;
	private TextView		mTvStartMinute;
	private TextView		mTvEndHour;
	private TextView		mTvEndMinute;
	private LinearLayout	mLinStartTime;
	private LinearLayout	mLinEndTime;
	private LinearLayout	mLinTimeSetting;
	RelativeLayout			mLinHumanTrack;
	private TextView		tv_alarm_type;
	private ImageView		img_alarm_type_dr;
	TextView				mTvSecondDay;

	/**
	 * Binds the widgets and wires each one to write straight into alarmModel.
	 */
	private void findView() {
		mTvSecondDay = (TextView) findView(R.id.tv_second_day);
		mLinStartTime = findViewById(R.id.lin_start_time);
		mLinEndTime = findViewById(R.id.lin_end_time);
		mLinTimeSetting = findViewById(R.id.lin_time_setting);
		mLinHumanTrack = findViewById(R.id.layout_human_track);
		mLinStartTime.setOnClickListener(this);
		mLinEndTime.setOnClickListener(this);
		mTvStartHour = findViewById(R.id.tv_start_hour);
		mTvStartMinute = findViewById(R.id.tv_start_minute);
		mTvEndHour = findViewById(R.id.tv_end_hour);
		mTvEndMinute = findViewById(R.id.tv_end_minute);
		mTvStartHour.getPaint().setAntiAlias(true);
		mTvStartHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTvStartMinute.getPaint().setAntiAlias(true);
		mTvStartMinute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTvEndHour.getPaint().setAntiAlias(true);
		mTvEndHour.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTvEndMinute.getPaint().setAntiAlias(true);
		mTvEndMinute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		btnOk = findViewById(R.id.alerm_ok);
		btnCancel = findViewById(R.id.alerm_cancel);
		timePicker = findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);

		timePicker1 = findViewById(R.id.timePicker2);
		timePicker1.setIs24HourView(true);
		// While isGet is false, the first change event only sets the flag and is not written to
		// the model; after the ALERMPARAMS message, every change updates the start time.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (isGet) {
					alarmModel.setStart_hour(hourOfDay);
					alarmModel.setStart_min(minute);
				} else {
					isGet = true;
				}
			}
		});
		timePicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (isGet1) {
					alarmModel.setStop_hour(hourOfDay);
					alarmModel.setStop_min(minute);
				} else {
					isGet1 = true;
				}
			}
		});
		// Each switch mirrors one 0/1 field of the model: enable, audio output, recording, message
		// push and human tracking.
		sv_push0 = findViewById(R.id.sv_push0);
		sv_push0.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
				sv_push0.setOpened(true);
				alarmModel.setEnable(1);
			}

			@Override
			public void toggleToOff(SwitchView view) {
				sv_push0.setOpened(false);
				alarmModel.setEnable(0);
			}
		});

		sv_push1 = findViewById(R.id.sv_push1);
		sv_push1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
				sv_push1.setOpened(true);
				alarmModel.setAudio_out(1);
			}

			@Override
			public void toggleToOff(SwitchView view) {
				sv_push1.setOpened(false);
				alarmModel.setAudio_out(0);
			}
		});
		sv_push2 = findViewById(R.id.sv_push2);
		sv_push2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
				sv_push2.setOpened(true);
				alarmModel.setRecord(1);
			}

			@Override
			public void toggleToOff(SwitchView view) {
				sv_push2.setOpened(false);
				alarmModel.setRecord(0);
			}
		});
		sv_push3 = findViewById(R.id.sv_push3);
		sv_push3.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(final SwitchView view) {
				sv_push3.setOpened(true);
				alarmModel.setMsg_push(1);
			}

			@Override
			public void toggleToOff(final SwitchView view) {
				sv_push3.setOpened(false);
				alarmModel.setMsg_push(0);
			}
		});
		sv_human_track = findViewById(R.id.sv_human_track);
		sv_human_track.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(final SwitchView view) {
				sv_human_track.setOpened(true);
				alarmModel.setTrack(1);
			}

			@Override
			public void toggleToOff(final SwitchView view) {
				sv_human_track.setOpened(false);
				alarmModel.setTrack(0);
			}
		});
		mLinDefault = (LinearLayout) findView(R.id.lin_use_default);
		mLinPlayTime = (RelativeLayout) findView(R.id.lin_play_times);
		mTvPlayTime = (TextView) findView(R.id.tv_play_time);
		mPlayTime = (Spinner) findView(R.id.spinner_audio_play_times);
		mPlayTime.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPlayTimeList));
		// Every selection stores the count (1 to 5) in the model. isShowOne keeps the first
		// selection event from overwriting mTvPlayTime, and later events copy the chosen count
		// into it.
		mPlayTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				alarmModel.setPlay_times(Integer.parseInt(mPlayTimeList.get(position)));
				if (!isShowOne) {
					mTvPlayTime.setText("" + mPlayTimeList.get(position));
				}
				isShowOne = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSpinner = (Spinner) findView(R.id.spin_audio_type);
		// Spinner positions index audioNames. In the list without types, position 0 stores an
		// empty name, which the handler reads back as the default audio; the file type is copied
		// in every case.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!isNewVersionAudio && position == 0) {
					alarmModel.setAlarm_audio_type("");
				} else {
					alarmModel.setAlarm_audio_type(audioNames.get(position).getName());
				}
				alarmModel.setAudio_file_type(audioNames.get(position).getType());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		img_alarm_type_dr = findViewById(R.id.img_alarm_type_dr);
		img_alarm_type_dr.setOnClickListener(this);
		tv_alarm_type = findViewById(R.id.tv_alarm_type);
	}

	/**
	 * Unregisters from the bridge so later replies are no longer delivered to this finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.removeSHIXCOMMONInterface(this);
		if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
	}

	/**
	 * A touch down anywhere the detector sees closes the sensitivity popup; false leaves the rest
	 * of the gesture unhandled.
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
		return false;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e) {

	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {

		return false;
	}

	/**
	 * Same popup closing as onDown, for views that register this listener.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (sensitivePopWindow != null && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
			Log.d(TAG, "onTouchEvent 2");
		}
		return false;
	}

	/**
	 * buff holds the recording bytes, read on cmd 215 and sent on cmd 216; fileSize is set when
	 * save is tapped.
	 */
	JSONObject	jsonObject;
	int			fileSize;
	byte[]		buff;

	/**
	 * Dispatches bridge replies on "cmd"; any parse error is only printed, so a malformed reply
	 * changes nothing.
	 */
	@Override
	public void CallBackSHIXJasonCommon(String did, String json) {
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("cmd")) {

				// Alarm parameters: the whole model is replaced, and the widgets are filled
				// through ALERMPARAMS.
				if (jsonObject.getInt("cmd") == 107) {
					alarmModel = AlarmModel1.jsonToModel(json);
					mHandler.sendEmptyMessage(ALERMPARAMS);
				} else if (jsonObject.getInt("cmd") == 215) {// 上传请求成功
					// The camera accepted the upload request; maxsize -1 means no limit, so the
					// full file size is announced, otherwise the limit is announced.
					maxSize = jsonObject.getInt("maxsize");
					buff = audioUtils.getFilebyte(strangerFileName);

					if (maxSize == -1) {
						JniClient.transferMessage(strDID, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE(strangerFileName, fileSize, bean.getUser(), bean.getPwd()), 0);
					} else {
						JniClient.transferMessage(strDID, CommonUtil.SHIX_UPLOAD_STRANGER_VOICE(strangerFileName, maxSize, bean.getUser(), bean.getPwd()), 0);
					}

				} else if (jsonObject.getInt("cmd") == 216) {// 可以传输文件
					// Permission to send: the bytes are streamed with the limit, and AudioUtils
					// reports progress and the result to mHandler.
					if (buff != null) {
						audioUtils.UploadFile(buff, maxSize, strDID, mHandler);
					}

				} else if (jsonObject.getInt("cmd") == 219) {
					// The camera confirmed the audio choice, so the current useDefault value is
					// stored for this camera.
					SharedPreferenceUtil.saveCamereUseDefaultAudio(did, useDefault);
				} else if (jsonObject.getInt("cmd") == 217) {
					// Audio list: this reply also triggers the alarm-parameter request, then
					// rebuilds audioTypes (display labels) and audioNames (beans) from "count" and
					// the "name[i]" keys.
					JniClient.transferMessage(strDID, CommonUtil.getAlarmParms(bean.getUser(), bean.getPwd(), "motion_detect"), 0);
					int count = jsonObject.getInt("count");
					audioTypes.clear();
					audioNames.clear();
					// Without "type[0]", an extra default entry is placed at index 0 of both
					// lists; with it, the camera's own entries start at index 0.
					if (count > 0) {
						AudioBean audio = new AudioBean();
						if (jsonObject.has("type[0]")) {
							isNewVersionAudio = true;
						} else {
							filename = getResources().getString(R.string.audio_type_default);
							audio.setName(filename);
							audioNames.add(audio);
							audioTypes.add(filename);
						}
						for (int i = 0; i < count; i++) {
							audio = new AudioBean();
							// An empty name is shown as the default-audio string.
							key = "name[" + i + "]";
							if (jsonObject.has(key)) {
								filename = jsonObject.getString(key);
								if (TextUtils.isEmpty(filename)) {
									filename = getResources().getString(R.string.audio_type_default);
								}
								audio.setName(filename);
								// The label drops only the last extension: "bell.pcm" becomes
								// "bell" and "a.b.wav" becomes "a.b", while the bean keeps the
								// full name.
								if (filename.contains(".")) {
									int index = filename.lastIndexOf(".");
									audioTypes.add(filename.substring(0, index));
								} else {
									audioTypes.add(filename);
								}
							}
							// The type is read only for lists that carry types; a missing
							// "type[i]" leaves the bean's type as it is.
							if (isNewVersionAudio) {
								key_type = "type[" + i + "]";
								if (jsonObject.has(key_type)) {
									audio.setType(jsonObject.getInt(key_type));
								}
							}
							audioNames.add(audio);

						}
					} else {
						// A count of zero still leaves one default entry, so the spinner is never
						// empty.
						filename = getResources().getString(R.string.audio_type_default);
						AudioBean audio = new AudioBean();
						audio.setName(filename);
						audioNames.add(audio);
						audioTypes.add(filename);
					}
					// The adapter is rebuilt in the handler, not here.
					mHandler.sendEmptyMessage(3000);
				}

			}
		} catch (JSONException exception) {
			exception.printStackTrace();

		}
	}

	TextView	mTvPlayTime;

	/**
	 * Result of a TimePickerDialog; the row view passed in, not the picker argument, decides
	 * whether the start or the stop time is set.
	 */
	class OnTimeSetListener implements TimePickerDialog.OnTimeSetListener {

		View	view;

		public OnTimeSetListener(View v) {
			view = v;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			switch (this.view.getId()) {
			case R.id.lin_start_time:
				// Two-digit labels, so 7:05 shows as "07" and "05"; the model, the cached values
				// and the next-day marker are updated together.
				mTvStartHour.setText(String.format("%02d", hourOfDay) + "");
				mTvStartMinute.setText(String.format("%02d", minute) + "");
				alarmModel.setStart_hour(hourOfDay);
				alarmModel.setStart_min(minute);
				h_1 = hourOfDay;
				m_1 = minute;
				isNextDay(h_1, m_1, h_2, m_2);
				break;
			case R.id.lin_end_time:
				mTvEndHour.setText(String.format("%02d", hourOfDay) + "");
				mTvEndMinute.setText(String.format("%02d", minute) + "");
				alarmModel.setStop_hour(hourOfDay);
				alarmModel.setStop_min(minute);
				h_2 = hourOfDay;
				m_2 = minute;
				isNextDay(h_1, m_1, h_2, m_2);

				break;

			default:
				break;
			}
		}
	}

	Animation	mInFromTop;
	Animation	mOutToTop;

	/**
	 * The record button was pressed: recording to strangerFileName starts in A-law or PCM,
	 * depending on supportG711a.
	 */
	@Override
	public void onActionDown() {
		if (supportG711a) {
			audioUtils.createAudioRecordG711A(strangerFileName);
		} else {
			audioUtils.createAudioRecordPcm(strangerFileName);
		}
	}

	float				mRecordingTime;

	/**
	 * The button was released or the time ran out: recording stops, and only a positive time loads
	 * the file into the buffer that playback uses.
	 */
	@Override
	public void onActionUpOrTime(float time) {
		audioUtils.closeRecord();
		if (time > 0) {

			mRecordingTime = time;
			if (supportG711a) {

				audioDataG = audioUtils.getFileShort(strangerFileName);
			} else {
				audioData = audioUtils.getFilebyte(strangerFileName);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(4423);
		}

	}

	/**
	 * Upload limit from the cmd 215 reply; -1 means the whole file is sent, and it is also used
	 * for the progress total.
	 */
	int				maxSize;
	String			filename;

	LinearLayout				mLinDefault;
	RelativeLayout				mLinPlayTime;
	Spinner						mSpinner;
	Spinner						mPlayTime;
	TimePicker					timePicker;
	TimePicker					timePicker1;
	private SwitchView			sv_push0;
	private SwitchView			sv_push1;
	private SwitchView			sv_push2;
	private SwitchView			sv_push3;
	private SwitchView			sv_human_track;
	/**
	 * Beans behind the audio spinner positions, rebuilt on each cmd 217 reply.
	 */
	private List<AudioBean>		audioNames;
	private List<String>		audioTypes	= new ArrayList<String>();
	List<String>				mPlayTimeList;
	private boolean				isGet;
	private boolean				isGet1;
	/**
	 * True until the play-count spinner fires its first selection event.
	 */
	private boolean				isShowOne	= true;
	String						key;
	String						key_type;

	/**
	 * Returns the first position whose bean name equals name exactly, or -1 if none does.
	 */
	int findIndexByName(String name) {
		int index = -1;
		for (int i = 0; i < audioNames.size(); i++) {
			if (audioNames.get(i).getName().equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Reads the camera id, name and parameter bean from the Intent and fills the fixed play-count
	 * choices.
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		bean = (CameraParamsVo) intent.getSerializableExtra("camera_param_bean");
		if (bean != null) {
			useDefault = bean.isUseDefaultAudio();
			supportUploadAudio = bean.isSupportG711a();
		} else {
			useDefault = true;
			supportUploadAudio = false;
			// finish does not stop onCreate, so the code after this call still runs with a null
			// bean; onCreate then sends no request.
			finish();
		}
		audioNames = new ArrayList<AudioBean>();
		// Play-count choices "1" to "5"; their positions are used by the handler and by the
		// spinner listener.
		mPlayTimeList = new ArrayList<String>();
		mPlayTimeList.add("1");
		mPlayTimeList.add("2");
		mPlayTimeList.add("3");
		mPlayTimeList.add("4");
		mPlayTimeList.add("5");
	}

	/**
	 * Shows the next-day marker when the stop time is not after the start time. Examples: 22:00 to
	 * 06:00 shows it, 08:30 to 08:30 shows it because equal minutes count, and 08:00 to 09:00
	 * hides it.
	 */
	private void isNextDay(int h_1, int m_1, int h_2, int m_2) {
		if (h_1 > h_2) {
			mTvSecondDay.setVisibility(View.VISIBLE);
		} else if (h_1 == h_2) {
			if (m_1 >= m_2) {
				mTvSecondDay.setVisibility(View.VISIBLE);
			} else {
				mTvSecondDay.setVisibility(View.INVISIBLE);

			}

		} else {
			mTvSecondDay.setVisibility(View.INVISIBLE);

		}
	}
}
