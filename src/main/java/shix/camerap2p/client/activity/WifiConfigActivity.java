/*
 * Screen that turns a Wi-Fi name and password into a QR code image. initData fills the name field
 * from the current connection; the confirm button reads both fields into ssid and pwd, and
 * setBitmap renders them through format, then hides the form and shows the code and a rebuild link
 * that brings the form back. The password field toggles between masked and plain text, and a
 * layout listener keeps the QR ImageView square. The last bitmap is kept in a field so it can be
 * recycled when replaced and on destroy.
 */
package shix.camerap2p.client.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import licon.camerap2p.client.R;

import shix.camerap2p.client.utils.Constant;

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener {
    TextView mTvBack;
    EditText mEtSsid, mEtPwd;
    ImageView mIvPwdStatus;
    Button mBtnConfirm;
    ImageView mIvQrcode;
    ScrollView mSvQ;
    LinearLayout mLinWifiCon;
    TextView mTvReb;

    ViewGroup.LayoutParams params;
    boolean isShowPwd = false;

    /**
     * Filled with SSID then password, which are inserted as typed; e.g. SSID Home and password
     * abc1234 give Home:abc1234:7:.
     */
    String format = "%s:%s:7:";
    /**
     * Last measured width of the QR view in pixels, written by the layout listener.
     */
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        initView();
        initData();
    }

    private void initView() {
        mTvBack = findViewById(R.id.tv_back);
        mEtSsid = findViewById(R.id.et_wifi_ssid);
        mEtPwd = findViewById(R.id.et_wifi_pwd);
        mIvPwdStatus = findViewById(R.id.iv_pwd_visible);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mIvQrcode = findViewById(R.id.iv_wifi_qrcode);
        mSvQ = findViewById(R.id.sv_qrcode);
        mLinWifiCon = findViewById(R.id.lin_wifi_config_conn);
        mTvReb=findViewById(R.id.tv_wifi_rebuild);
        mTvBack.setOnClickListener(this);
        mTvReb.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mIvPwdStatus.setOnClickListener(this);
        params = mIvQrcode.getLayoutParams();
        // Keeps the QR image square, with height set to its current width. Width stays 0 until the
        // first layout. The size is set only when it changed: each set asks for another layout.
        mIvQrcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = mIvQrcode.getWidth();
                if (params.width == width && params.height == width)
                    return;
                params.width = width;
                params.height = width;
                mIvQrcode.setLayoutParams(params);
            }
        });

    }

    String pwd;
    String ssid;


    private void initData() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getSSID returns a readable network name wrapped in double quotes, e.g. "Home" (6
                // chars) becomes Home via substring(1, 5); a value without both quotes, or of two
                // chars or fewer, leaves the field empty for the user to type.
                ssid = wifiInfo.getSSID();
                int ssidLen = ssid.length();
                if (ssidLen > 2) {
                    if (ssid.charAt(0) == '"' && ssid.charAt(ssidLen - 1) == '"') {
                        Log.e("TAG", "initData: " + pwd);

                        mEtSsid.setText(ssid.substring(1, ssidLen - 1));
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_pwd_visible:
                changePsdState();
                break;
            case R.id.btn_confirm:
                // Both fields are trimmed; an empty SSID stops with a toast, while an empty
                // password is allowed and yields e.g. Home::7:.
                pwd = mEtPwd.getText().toString().trim();
                ssid = mEtSsid.getText().toString().trim();
                if (TextUtils.isEmpty(ssid)) {
                    Toast.makeText(this, getResources().getString(R.string.tip_error_input), Toast.LENGTH_SHORT).show();
                    break;
                }
                setBitmap();
                break;
            case R.id.tv_wifi_rebuild:
                // The QR scroll view is made invisible rather than gone, so it keeps its place in
                // the layout.
                if(mLinWifiCon.getVisibility()==View.GONE){
                    mLinWifiCon.setVisibility(View.VISIBLE);
                    mSvQ.setVisibility(View.INVISIBLE);
                    mTvReb.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void changePsdState() {
        // isShowPwd is true while the password is shown; the view and icon are switched to the
        // other state and the flag flips afterwards.
        if (isShowPwd) {
            mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvPwdStatus.setImageResource(R.drawable.icon_psd_disable);
        } else {
            mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvPwdStatus.setImageResource(R.drawable.icon_psd_enable);
        }
        isShowPwd = !isShowPwd;

    }


    private void setBitmap() {
        String formatQRcode = String.format(format, ssid, pwd);
        Log.e("qrcode", "setBitmap:    " + ssid);
        try {
            // The previous code is recycled before a new one is made, so repeated confirms hold
            // only one QR bitmap.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = Constant.Create2DCode(formatQRcode);
            // On a null result or a WriterException the form stays as it is and no code is shown.
            if (bitmap != null) {

                if(mSvQ.getVisibility()==View.INVISIBLE){
                    mSvQ.setVisibility(View.VISIBLE);
                }
                mIvQrcode.setVisibility(View.VISIBLE);
                mIvQrcode.setImageBitmap(bitmap);
                mLinWifiCon.setVisibility(View.GONE);
                mTvReb.setVisibility(View.VISIBLE);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    Bitmap bitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the last QR bitmap; the field is null when no code was
        // generated.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
