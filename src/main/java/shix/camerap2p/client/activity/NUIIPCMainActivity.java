/*
 * Hosts the main screen, where a bottom bar of five tabs switches one content container between
 * fragments that are created on first use and then shown or hidden, and a bottom popup offers
 * moving the task to the background or exiting. onCreate reads preferences, asks for runtime
 * permissions once, builds the popup and tab views, shows tab 0 and starts BridgeService, and
 * onDestroy stops that service and frees JniClient. The activity is registered with EventBus from
 * onCreate to onDestroy. Its two subscribers build a push-registration message with the current
 * token and send it through JniClient, one for every camera whose status is 2 and one for each
 * camera bean posted. The camera-list fragment reaches back through a static interface to change
 * the shared style value.
 */
package shix.camerap2p.client.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.heart.base.EventBean.PushBean;
import com.heart.base.utils.SharedPreferenceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import shix.camerap2p.client.App;
import shix.camerap2p.client.SystemBarTintManager;
import shix.camerap2p.client.fragment.FragmentAlarm;
import shix.camerap2p.client.fragment.FragmentCameraList;
import shix.camerap2p.client.fragment.FragmentNext;
import shix.camerap2p.client.fragment.FragmentPicture;
import shix.camerap2p.client.fragment.FragmentVideo;
import shix.camerap2p.client.utils.Constant;

/**
 * One instance serves as the touch listener for the tab bar, the click listener for the popup
 * buttons and the camera list's style callback.
 */
public class NUIIPCMainActivity extends FragmentActivity implements OnTouchListener, OnClickListener, FragmentCameraList.NewUiMainInterface {
    /**
     * Obtained in onCreate before the first setTabSelection call, which begins a transaction on it
     * each time a tab is chosen.
     */
    private FragmentManager fragmentManager;
    /**
     * Each fragment stays null until its tab is first chosen; setTabSelection and hideFragments
     * branch on those null checks.
     */
    private FragmentCameraList fragmentCameraList;
    private FragmentPicture fragmentPicture;
    private FragmentVideo fragmentVideo;
    private FragmentAlarm fragmentAlarm;
    private FragmentNext fragmentAbout;

    /**
     * Icon and label pairs for tabs 0 to 4 in order; clearSelection resets all five and
     * setTabSelection highlights one.
     */
    private ImageView imageView1;
    private TextView textView1;
    private ImageView imageView2;
    private TextView textView2;
    private ImageView imageView3;
    private TextView textView3;
    private ImageView imageView4;
    private TextView textView4;
    private ImageView imageView5;
    private TextView textView5;

    /**
     * Touch targets for the five tabs; layoutVidicon also serves as the anchor when the popup is
     * shown.
     */
    private LinearLayout layoutVidicon;
    private LinearLayout layoutAlarm;
    private LinearLayout layoutPic;
    private LinearLayout layoutVid;
    private LinearLayout layoutAbout;

    /**
     * Fetched both on the app executor and on the main thread in onCreate, both times from the
     * "shix_zhao_user" file.
     */
    private SharedPreferences preuser;
    private int gltag;
    /**
     * Per-install identifier stored under "SHIXUUID"; a new one is generated only when the stored
     * value is shorter than two characters.
     */
    private String strUUID;

    private boolean isSnap;
    private int snapCount = 0;
    /**
     * Set true by onResume and by touching tab 0, and set false by onPause and by touching any
     * other tab.
     */
    private boolean isGetSnap;
    private int shixpushtype = 0;

    /**
     * Rebuilt by each checkPermission call to hold just the entries of permissions that are
     * currently denied.
     */
    private List<String> needReq;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private LinearLayout btn_more_about;
    private LinearLayout btn_zhuxiao;
    private LinearLayout btn_more_setting;

    private PopupWindow popupWindow_more_funtion;
    private View popv_more_funtion;

    /**
     * Counts key events that reach the popup's view; each dismissal path in this class puts it
     * back to 0.
     */
    private int tap = 0;
    private LinearLayout bottom_tab;

    private FrameLayout container;
    private int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before setContentView, so the no-title request is made
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        CommonUtil.getAndroidVersion();
        setContentView(R.layout.aictivity_nuiipcmain);
        // When the system recreates this activity from saved state, StartActivity is launched in a
        // new, cleared task; the rest of onCreate still runs afterwards.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Registration here is paired with the unregister call at the end of onDestroy.
        EventBus.getDefault().register(this);
        // Runs off the main thread, so the commit below blocks only the executor thread.
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                preuser = getSharedPreferences("shix_zhao_user", Context.MODE_PRIVATE);
                gltag = preuser.getInt("gltag", 1);
                gltag = 1;
                strUUID = preuser.getString("SHIXUUID", "");
                // A stored value of "" has length 0, which is under 2, so a random UUID is created
                // and saved under "SHIXUUID"; a stored UUID is kept as it is.
                if (strUUID == null || strUUID.length() < 2) {
                    strUUID = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = preuser.edit();
                    editor.putString("SHIXUUID", strUUID);
                    editor.commit();
                }
            }
        });
        // The flag is saved before the check, so the request is made at most once while that flag
        // stays set, whatever the user answers; devices below API 23 never request here.
        if (Build.VERSION.SDK_INT >= 23 && !SharedPreferenceUtil.gethasRequestPer()) {
            SharedPreferenceUtil.savehasRequestPer(true);
            checkPermission();
        }

        // Read again on the main thread because the style value is needed at once, while the
        // executor task may not have finished yet.
        preuser = getSharedPreferences("shix_zhao_user", Context.MODE_PRIVATE);
        // Stores the "gltag" preference in the shared style field, or 0 when it is absent.
        StyleCommon.COM_STYLE = preuser.getInt("gltag", 0);
        shixpushtype = preuser.getInt("SHIXPUSH", 0);
        fragmentManager = getSupportFragmentManager();
        // findViewInit has to run before setTabSelection(0), which writes to the icon and label
        // views it looks up.
        initExitPopupWindow_more_funtion();
        findViewInit();
        setTabSelection(0);
        SystemValue.checkSDStatu = 1;
        // Looked up here because onResume, which runs after onCreate, sets its background and
        // visibility.
        bottom_tab = findViewById(R.id.bottom_tab);
        Intent intent = new Intent();
        intent.setClass(this, com.zaltatec.ipc.BridgeService.class);
        // From Android 8 on a background start must go through startForegroundService; earlier
        // versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else
            startService(intent);
        isGetSnap = true;
        isSnap = true;
        snapCount = 0;

        // Static registration, so the camera-list fragment can call CallBackStyle on this
        // instance.
        FragmentCameraList.setNewUiMainInterface(this);

    }

    /**
     * Example: if only CAMERA and RECORD_AUDIO are denied, needReq holds those two and a single
     * request with code 1000 asks for both; when nothing is denied, no request is made.
     */
    private void checkPermission() {
        needReq = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                needReq.add(permissions[i]);
            }
        }
        if (!needReq.isEmpty()) {
            ActivityCompat.requestPermissions(this, needReq.toArray(new String[needReq.size()]), 1000);
        }
    }

    /**
     * Reads the "ro.build.version.emui" system property through reflection on
     * android.os.SystemProperties.get(String), returning the value or "" when it is empty or any
     * lookup step throws.
     */
    public String getEmuiVersion() {

        Class<?>[] clsArray = new Class<?>[]{String.class};
        Object[] params = new Object[]{"ro.build.version.emui"};
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", clsArray);
            // get is static, so the class object passed as the receiver is ignored by invoke.
            String version = (String) method.invoke(cls, params);
            Log.d("", "get EMUI version is:" + version);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (ClassNotFoundException e) {
            Log.e("", " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.e("", " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.e("", " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.e("", " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.e("", " getEmuiVersion wrong");
        }
        return "";
    }

    /**
     * Returns true only when the running-process list has an entry with this process's pid whose
     * name equals the package name, that is, when the code runs in the app's main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press first gives a 10 ms vibration when ContentCommon.ISVISI is set; onClick
        // and onTouch do the same.
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }
        // MENU closes the popup if it is open, then shows it at the bottom of the window, and
        // returns false so the event is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            new Intent("key_menu");
            if (null != popupWindow_more_funtion && popupWindow_more_funtion.isShowing()) {
                popupWindow_more_funtion.dismiss();
                tap = 0;
            }

            if (popupWindow_more_funtion != null) {
                popupWindow_more_funtion.showAtLocation(layoutVidicon,
                        Gravity.BOTTOM, 0, 0);
            }
            return false;
        }
        // BACK never reaches super here: it closes the popup if open, shows it at the bottom, and
        // returns true so the activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != popupWindow_more_funtion
                    && popupWindow_more_funtion.isShowing()) {
                popupWindow_more_funtion.dismiss();
                tap = 0;
            }

            if (popupWindow_more_funtion != null) {
                popupWindow_more_funtion.showAtLocation(layoutVidicon,
                        Gravity.BOTTOM, 0, 0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets or clears just the translucent-status bit, leaving every other window flag as it was.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        // Status-bar and bottom-bar colours are applied again on each resume, so a style changed
        // while away from this screen is picked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        findViewById(R.id.topView).setBackgroundResource(StyleCommon.Color_All_Backgroud);
        tintManager.setStatusBarTintResource(StyleCommon.Color_All_Top_StatuBar_Bg);
        bottom_tab.setBackgroundColor(getResources().getColor(StyleCommon.Color_All_Buttom_Bg));
        if (StyleCommon.COM_STYLE == 0) {
            bottom_tab.setVisibility(View.VISIBLE);
        } else {
            bottom_tab.setVisibility(View.VISIBLE);
        }
        isGetSnap = true;
        super.onResume();
    }

    @Override()
    protected void onPause() {
        // Cleared before super.onPause so the flag reads false from the start of pausing.
        isGetSnap = false;
        super.onPause();
    }

    /**
     * Looks up the five tab layouts, icons and labels and attaches this activity as touch
     * listener; container is the same id that setTabSelection adds fragments to.
     */
    private void findViewInit() {
        layoutVidicon = findViewById(R.id.main_layout_vidicon);
        layoutAlarm = findViewById(R.id.main_layout_alarm);
        layoutPic = findViewById(R.id.main_layout_pic);
        layoutVid = findViewById(R.id.main_layout_vid);
        layoutAbout = findViewById(R.id.main_layout_about);
        container = findViewById(com.heart.base.R.id.content);
        layoutVidicon.setOnTouchListener(this);
        layoutAlarm.setOnTouchListener(this);
        layoutPic.setOnTouchListener(this);
        layoutVid.setOnTouchListener(this);
        layoutAbout.setOnTouchListener(this);

        imageView1 = findViewById(R.id.main_img_vidicon);
        imageView2 = findViewById(R.id.main_img_alarm);
        imageView3 = findViewById(R.id.main_img_picture);
        imageView4 = findViewById(R.id.main_img_vid);
        imageView5 = findViewById(R.id.main_img_about);
        textView1 = findViewById(R.id.main_tv_vidicon);
        textView2 = findViewById(R.id.main_tv_alarm);
        textView3 = findViewById(R.id.main_tv_picture);
        textView4 = findViewById(R.id.main_tv_vid);
        textView5 = findViewById(R.id.main_tv_about);

    }


    /**
     * Handles the popup buttons; any other id, btn_more_setting among them, does nothing beyond
     * the vibration.
     */
    @Override
    public void onClick(View v) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }
        switch (v.getId()) {
            case R.id.btn_more_about:
                // Sends the whole task to the background without finishing this activity, then
                // closes the popup.
                moveTaskToBack(true);
                popupWindow_more_funtion.dismiss();
                break;
            case R.id.btn_zhuxiao:
                // Both flags are set before finish and Constant.exitApp, so code that reads them
                // during teardown already sees the exit state.
                SystemValue.isStartRun = false;
                App.isOut = true;
                finish();
                Constant.exitApp();
                popupWindow_more_funtion.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees JniClient, stops BridgeService, resets checkSDStatu to 0, cancels notification
        // 1514 and unregisters from EventBus, undoing the setup done in onCreate.
        super.onDestroy();
        JniClient.free();
        Intent intent = new Intent();
        intent.setClass(NUIIPCMainActivity.this, com.zaltatec.ipc.BridgeService.class);
        stopService(intent);
        SystemValue.checkSDStatu = 0;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1514);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Switches tabs on ACTION_DOWN alone, so later move or up events of the same touch do nothing
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(this, 10);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.main_layout_vidicon:
                    isGetSnap = true;
                    setTabSelection(0);
                    break;
                case R.id.main_layout_alarm:
                    isGetSnap = false;
                    setTabSelection(1);
                    break;
                case R.id.main_layout_pic:
                    isGetSnap = false;
                    setTabSelection(2);
                    break;
                case R.id.main_layout_vid:
                    isGetSnap = false;
                    setTabSelection(3);
                    break;
                case R.id.main_layout_about:
                    isGetSnap = false;
                    setTabSelection(4);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }

    /**
     * Resets all tab highlights, hides each fragment that exists, then highlights and shows or
     * adds the fragment for index 0 to 4 in one transaction; any other index leaves every fragment
     * hidden.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        hideFragments(fragmentTransaction);


        switch (index) {
            case 0:
                imageView1.setImageResource(StyleCommon.IMG_Menu_Camera_Press);
                textView1.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Press));
                if (fragmentCameraList == null) {
                    fragmentCameraList = new FragmentCameraList();
                    fragmentTransaction.add(com.heart.base.R.id.content, fragmentCameraList);
                } else {

                    fragmentTransaction.show(fragmentCameraList);
                }
                break;
            case 1:
                imageView2.setImageResource(StyleCommon.IMG_Menu_Alarm_Press);
                textView2.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Press));
                // An alarm fragment that already exists has setListForFaceVerify called on it
                // before being shown again.
                if (fragmentAlarm != null) {
                    fragmentAlarm.setListForFaceVerify();
                }
                if (fragmentAlarm == null) {
                    fragmentAlarm = new FragmentAlarm();
                    fragmentTransaction.add(com.heart.base.R.id.content, fragmentAlarm);
                } else {
                    fragmentTransaction.show(fragmentAlarm);
                }
                break;
            case 2:
                imageView3.setImageResource(StyleCommon.IMG_Menu_Pic_Press);
                textView3.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Press));
                if (fragmentPicture == null) {
                    fragmentPicture = new FragmentPicture();
                    fragmentTransaction.add(com.heart.base.R.id.content, fragmentPicture);
                } else {
                    fragmentTransaction.show(fragmentPicture);
                }

                break;
            case 3:
                imageView4.setImageResource(StyleCommon.IMG_Menu_Video_Press);
                textView4.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Press));
                if (fragmentVideo == null) {
                    fragmentVideo = new FragmentVideo();
                    // A new video fragment gets reset before being added, and the check below
                    // calls reset again on every selection of tab 3, including this one.
                    fragmentVideo.reset();
                    fragmentTransaction.add(com.heart.base.R.id.content, fragmentVideo);
                } else {
                    fragmentTransaction.show(fragmentVideo);
                }
                if (fragmentVideo != null) {
                    fragmentVideo.reset();
                }
                break;
            case 4:
                imageView5.setImageResource(StyleCommon.IMG_Menu_Aboud_Press);
                textView5.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Press));
                if (fragmentAbout == null) {
                    fragmentAbout = new FragmentNext();
                    fragmentTransaction.add(com.heart.base.R.id.content, fragmentAbout);
                } else {
                    fragmentTransaction.show(fragmentAbout);
                }
                break;
            default:
                break;
        }
        // commit schedules the transaction, so the hides, adds and shows take effect together once
        // the main thread runs it.
        fragmentTransaction.commit();
    }

    /**
     * Puts all five icons and labels back to the normal style so that only the tab highlighted
     * afterwards looks selected.
     */
    private void clearSelection() {
        imageView1.setImageResource(StyleCommon.IMG_Menu_Camera);
        imageView2.setImageResource(StyleCommon.IMG_Menu_Alarm);
        imageView3.setImageResource(StyleCommon.IMG_Menu_Pic);
        imageView4.setImageResource(StyleCommon.IMG_Menu_Video);
        imageView5.setImageResource(StyleCommon.IMG_Menu_About);
        textView1.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Normal));
        textView2.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Normal));
        textView3.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Normal));
        textView4.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Normal));
        textView5.setTextColor(getResources().getColor(StyleCommon.Color_Menu_Normal));
    }

    /**
     * Hides every fragment created so far; together with the single show or add in setTabSelection
     * this leaves one tab's fragment visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragmentAlarm != null) {
            transaction.hide(fragmentAlarm);
        }
        if (fragmentCameraList != null) {
            transaction.hide(fragmentCameraList);
        }

        if (fragmentVideo != null) {
            transaction.hide(fragmentVideo);
        }
        if (fragmentPicture != null) {
            transaction.hide(fragmentPicture);
        }
        if (fragmentAbout != null) {
            transaction.hide(fragmentAbout);
        }
    }

    /**
     * Inflates popup_more_ex, wires its three buttons to onClick, and makes a full-width,
     * content-height, focusable popup that a MENU event, an outside touch or a dismiss call all
     * close with tap reset.
     */
    public void initExitPopupWindow_more_funtion() {

        popv_more_funtion = LayoutInflater.from(NUIIPCMainActivity.this).inflate(
                R.layout.popup_more_ex, null);

        btn_more_about = (LinearLayout) popv_more_funtion
                .findViewById(R.id.btn_more_about);
        btn_more_about.setOnClickListener(this);
        btn_more_setting = (LinearLayout) popv_more_funtion
                .findViewById(R.id.btn_more_setting);
        btn_more_setting.setOnClickListener(this);
        btn_zhuxiao = popv_more_funtion.findViewById(R.id.btn_zhuxiao);
        btn_zhuxiao.setOnClickListener(this);
        popupWindow_more_funtion = new PopupWindow(popv_more_funtion,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_more_funtion.setAnimationStyle(R.style.MainAnimationPreview);
        popupWindow_more_funtion.setFocusable(true);
        popupWindow_more_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_more_funtion
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_more_funtion.setOutsideTouchable(true);
        // The popup is given a transparent ColorDrawable as its background.
        popupWindow_more_funtion.setBackgroundDrawable(new ColorDrawable(0));
        popv_more_funtion.setFocusableInTouchMode(true);
        // Each key event, down and up alike, adds one to tap, so with tap at 0 a single MENU press
        // reaches 2 on its up event and closes the popup; returning false leaves the key
        // unconsumed.
        popv_more_funtion.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                tap += 1;
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (tap == 2)) {
                    popupWindow_more_funtion.dismiss();
                    tap = 0;
                }
                return false;
            }
        });

        // Resets tap whenever the popup closes, whichever path closed it.
        popupWindow_more_funtion.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_more_funtion.dismiss();
                tap = 0;
            }
        });
        // A touch outside the popup closes it and resets tap; returning false lets the touch go on
        // to normal handling.
        popupWindow_more_funtion.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_more_funtion.dismiss();
                    tap = 0;
                }
                return false;
            }
        });
    }

    /**
     * Called by the camera-list fragment; stores the style in StyleCommon.COM_STYLE, which the
     * next onResume also sees.
     */
    @Override
    public void CallBackStyle(int style) {
        StyleCommon.COM_STYLE = style;
        if (StyleCommon.COM_STYLE == 0) {
            bottom_tab.setVisibility(View.VISIBLE);
        } else {
            bottom_tab.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs on a background thread when a new push token is posted, then registers that token with
     * each camera in SystemValue.arrayList whose status is 2.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMessage(PushBean eventBean) {
        Log.e("push", "onEventMessage: " + eventBean.getToken());
        // Seconds since the epoch, cut to int; for example 5,250 ms becomes 5.
        int nowtime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        for (CameraParamsBean cameraParamsBean : SystemValue.arrayList) {
            if (cameraParamsBean.getStatus() == 2) {
                // The message carries the camera's user, password, id and name together with the
                // current token and time, and is sent to that camera's id through
                // JniClient.transferMessage.
                String msg = CommonUtil.SHIX_RegistPush(cameraParamsBean.getUser(), cameraParamsBean.getPwd(), com.heart.base.utils.Constant.PUSH_TOKEN, cameraParamsBean.getDid(), nowtime, cameraParamsBean.getName());
                JniClient.transferMessage(cameraParamsBean.getDid(), msg, 0);
            }
        }
    }

    /**
     * ASYNC mode runs this on its own thread for each posted camera bean; when PUSH_TOKEN is empty
     * nothing is sent and the bean's registered flag is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventMessage(CameraParamsBean cameraParamsBean) {
        if (!TextUtils.isEmpty(com.heart.base.utils.Constant.PUSH_TOKEN)) {
            int nowtime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            String msg = CommonUtil.SHIX_RegistPush(cameraParamsBean.getUser(), cameraParamsBean.getPwd(), com.heart.base.utils.Constant.PUSH_TOKEN, cameraParamsBean.getDid(), nowtime, cameraParamsBean.getName());
            JniClient.transferMessage(cameraParamsBean.getDid(), msg, 0);
            // Marked only after the message has been handed to JniClient.
            cameraParamsBean.setRegisteredPush(true);
        }
    }
}
