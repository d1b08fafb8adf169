/*
 * Shows the 4G SIM details for one camera by chaining three signed HTTP requests to a card
 * service. onCreate reads the camera id and looks up the stored ICCID. It builds headers that all
 * three requests share. checkCard then asks whether the card exists, getCard reads the operator,
 * status and authentication codes into fields, and getCardLeft reads the total and remaining data
 * before updateView fills the screen on the UI thread. Network failures and non-200 replies from
 * the last two calls toast and close the screen, while a non-200 from the existence check shows an
 * unsupported-card tip instead.
 */
package shix.camerap2p.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.heart.base.utils.SharedPreferenceUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import licon.camerap2p.client.R;

import object.p2pipcam.content.StyleCommon;

import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.utils.Constant;

/**
 * Implements View.OnClickListener so the generated binding can route taps on the back text and the
 * recharge button into the single onClick switch.
 */
public class Check4GDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_operator)
    TextView tvOperator;
    @BindView(R.id.rl_operator)
    RelativeLayout rlOperator;
    @BindView(R.id.tv_sim_state)
    TextView tvSimState;
    @BindView(R.id.rl_sim_state)
    RelativeLayout rlSimState;
    @BindView(R.id.tv_sim_auth_state)
    TextView tvSimAuthState;
    @BindView(R.id.rl_sim_auth)
    RelativeLayout rlSimAuth;
    @BindView(R.id.tv_sim_plan_state)
    TextView tvSimPlanState;
    @BindView(R.id.rl_sim_plan_state)
    RelativeLayout rlSimPlanState;
    @BindView(R.id.tv_sim_data_total)
    TextView tvSimDataTotal;
    @BindView(R.id.rl_sim_data_total)
    RelativeLayout rlSimDataTotal;
    @BindView(R.id.tv_sim_data_used)
    TextView tvSimDataUsed;
    @BindView(R.id.rl_sim_data_used)
    RelativeLayout rlSimDataUsed;
    @BindView(R.id.tv_sim_data_surplus)
    TextView tvSimDataSurplus;
    @BindView(R.id.rl_sim_data_surplus)
    RelativeLayout rlSimDataSurplus;
    @BindView(R.id.btn_to_recharge)
    Button btnToRecharge;
    @BindView(R.id.lin_sim_detail)
    LinearLayout linSimDetail;
    @BindView(R.id.tv_sim_unsupport_tips)
    TextView tvSimUnsupportTips;

    /**
     * Shared by every request in the chain; initData builds it once from the app key and a
     * signature over the ICCID, so it must exist before checkCard runs.
     */
    Headers headers;
    OkHttpClient mOkHttpClient;
    static final String TAG = Check4GDetailActivity.class.getSimpleName();
    Intent intent;
    String strDid = null;
    /**
     * ICCID of the SIM saved for strDid; it goes both into each request's query string and into
     * the signature header.
     */
    String iccid = null;

    //4G modules
    String operator_name;
    /**
     * Amounts from the cards/left reply, shown with an M suffix; sim_data_used is not received but
     * derived in updateView as total minus left.
     */
    int sim_data_total;
    int sim_data_used;
    int sim_data_surplus;

    /**
     * Starts at -1 so that, if the reply has no status field, the recharge-button test in
     * updateView (status 1 or 2 only) stays false.
     */
    int sim_status = -1;
    String sim_state;
    String sim_auth_state;
    String sim_plan_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check4_gdetail);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        ButterKnife.bind(this);
        initData();
        // Skips the network chain when initData has already called finish because no ICCID is
        // stored.
        if (!isFinishing()) checkCard();
    }

    void initData() {
        // The camera id arrives under the extra key cameraid and is the key for the stored ICCID
        // lookup.
        strDid = getIntent().getStringExtra("cameraid");

        Headers.Builder builder = new Headers.Builder()
                .add("X-Iot-Appkey", Constant.APP_KEY_4G);
        iccid = SharedPreferenceUtil.getIpcIccId(strDid);

        Log.e(TAG, "initData: " + iccid);

        // finish() only asks for the activity to close. The rest of this method still runs
        // afterwards; onCreate then skips checkCard.
        if (TextUtils.isEmpty(iccid)) {
            Toast.makeText(this, getResources().getString(R.string.toast_iccid_nuv), Toast.LENGTH_SHORT).show();
            finish();
        }
        Log.e(TAG, "initData: " + iccid);
        // The signature depends on the ICCID, so it can only be added after the lookup; later
        // requests reuse these headers unchanged.
        builder.add("X-Iot-Sign", sign(iccid));
        headers = builder.build();
        // One client serves all three chained calls.
        mOkHttpClient = new OkHttpClient();
    }

    void checkCard() {
        // The dialog stays up across all chained calls until updateView, the unsupported tip or an
        // error path dismisses it.
        DialogLoading.getInstance().showDialog(Check4GDetailActivity.this, getResources().getString(R.string.data_loading));
        Request request = new Request.Builder()
                .url(Constant.HOST_4G + "cards/exists?iccid=" + iccid)
                .headers(headers)
                .build();
        // OkHttp callbacks run off the main thread, so every UI change below is posted with
        // runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogLoading.getInstance().onDismiss();
                        Toast.makeText(Check4GDetailActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e(TAG, "onResponse: " + response.code());
                // The body is read only for logging; the 200 status alone decides that the card
                // exists.
                Log.e(TAG, "onResponse: " + response.body().string());
                if (response.code() == 200) {
                    // Called on the callback thread; getCard only enqueues the next request and
                    // touches no views.
                    getCard();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogLoading.getInstance().onDismiss();
                            // A non-200 reply marks the card as unsupported: the detail list is
                            // hidden, the tip shown, and the screen stays open.
                            showSimUnsupportedTips();
                        }
                    });
                }
            }
        });
    }

    void getCard() {
        Request request = new Request.Builder()
                .url(Constant.HOST_4G + "cards/show?iccid=" + iccid)
                .headers(headers)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogLoading.getInstance().onDismiss();
                        Toast.makeText(Check4GDetailActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e(TAG, "onResponse: " + response.code());
                if (response.code() == 200) {
                    try {
                        String result_card_info = response.body().string();
                        Log.e(TAG, "onResponse: " + result_card_info);
                        JSONObject result_card_info_obj = new JSONObject(result_card_info);

                        // Each key is optional; a missing one leaves the field at its earlier
                        // value (null text, or -1 for sim_status).
                        if (result_card_info_obj.has("operator")) {
                            int operator = result_card_info_obj.getInt("operator");
                            // For example, operator 1 maps to the operator_cmcc string, and -1 or
                            // an unknown code maps to empty text.
                            operator_name = getOperatorName(operator);
                        }

                        if (result_card_info_obj.has("status")) {
                            sim_status = result_card_info_obj.getInt("status");
                            sim_state = getSimState(sim_status);
                        }

                        if (result_card_info_obj.has("auth_status")) {
                            int auth_status = result_card_info_obj.getInt("auth_status");
                            sim_auth_state = getSimAuthState(auth_status);
                        }

                        // The remaining-data request is sent only after this reply is parsed, so
                        // updateView sees fields from both replies.
                        getCardLeft();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors reuse the network-failure path: dismiss the dialog, toast,
                        // and finish.
                        onFailure(response.request(), new IOException(e));
                    }
                } else {
                    // The body is unread on this path, so it is closed explicitly.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogLoading.getInstance().onDismiss();
                            Toast.makeText(Check4GDetailActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    void getCardLeft() {
        Request request = new Request.Builder()
                .url(Constant.HOST_4G + "cards/left?iccid=" + iccid)
                .headers(headers)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogLoading.getInstance().onDismiss();
                        Toast.makeText(Check4GDetailActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e(TAG, "onResponse: " + response.code());
                if (response.code() == 200) {
                    try {
                        String result_count_info = response.body().string();
                        Log.e(TAG, "onResponse: " + result_count_info);
                        JSONObject result_count_info_obj = new JSONObject(result_count_info);
                        if (result_count_info_obj.has("data_total")) {
                            // Both values are read as ints in whatever unit the service returns;
                            // updateView appends M to each.
                            sim_data_total = result_count_info_obj.getInt("data_total");
                        }
                        if (result_count_info_obj.has("data_left")) {
                            sim_data_surplus = result_count_info_obj.getInt("data_left");
                        }
                        // updateView touches views, so it must run on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(response.request(), new IOException(e));
                    }
                } else {
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogLoading.getInstance().onDismiss();
                            Toast.makeText(Check4GDetailActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    private String sign(String iccid) {
        // SHA hash of app key, ICCID and app secret concatenated in that order; changing the order
        // changes the signature.
        return Constant.shaEncrypt(Constant.APP_KEY_4G + iccid + Constant.APP_SECRET_4G);
    }

    @OnClick({R.id.tv_back, R.id.btn_to_recharge})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_to_recharge:
                // Opens WEB_URL with the ICCID appended in any app that handles ACTION_VIEW, and
                // also attaches the ICCID as an extra.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(Constant.WEB_URL + iccid));
                intent.putExtra("iccid", iccid);
                startActivity(intent);
                break;
        }
    }

    private String getOperatorName(int operator) {
        // Codes 1, 0 and 2 each select a string resource; -1 and any other value give empty text.
        if (operator == -1) {
            return "";
        } else if (operator == 1) {
            return getResources().getString(R.string.operator_cmcc);
        } else if (operator == 0) {
            return getResources().getString(R.string.operator_cucc);
        } else if (operator == 2) {
            return getResources().getString(R.string.operator_ctcc);
        }
        return "";
    }

    private String getSimState(int status) {
        // Statuses 0 to 3 map to resources sim_status_0 to sim_status_3; any other value shows
        // empty text.
        switch (status) {
            case 0:
                return getResources().getString(R.string.sim_status_0);
            case 1:
                return getResources().getString(R.string.sim_status_1);
            case 2:
                return getResources().getString(R.string.sim_status_2);
            case 3:
                return getResources().getString(R.string.sim_status_3);
            default:
                return "";
        }
    }

    /**
     * Same scheme as getSimState: 0 to 3 map to sim_auth_status_0 to sim_auth_status_3, anything
     * else to empty text.
     */
    private String getSimAuthState(int authStatus) {
        switch (authStatus) {
            case 0:
                return getResources().getString(R.string.sim_auth_status_0);
            case 1:
                return getResources().getString(R.string.sim_auth_status_1);
            case 2:
                return getResources().getString(R.string.sim_auth_status_2);
            case 3:
                return getResources().getString(R.string.sim_auth_status_3);
            default:
                return "";
        }
    }

    /**
     * Runs on the main thread after both card replies; it dismisses the dialog and reveals each
     * row with the parsed values.
     */
    private void updateView() {
        DialogLoading.getInstance().onDismiss();

        rlOperator.setVisibility(View.VISIBLE);
        tvOperator.setText(operator_name);

        rlSimState.setVisibility(View.VISIBLE);
        tvSimState.setText(sim_state);

        rlSimAuth.setVisibility(View.VISIBLE);
        tvSimAuthState.setText(sim_auth_state);

        rlSimDataTotal.setVisibility(View.VISIBLE);
        tvSimDataTotal.setText(sim_data_total + "M");

        rlSimDataUsed.setVisibility(View.VISIBLE);
        // Example: total 1024 and left 300 give 724M used; nothing clamps the result, so left
        // above total shows a negative figure.
        sim_data_used = sim_data_total - sim_data_surplus;
        tvSimDataUsed.setText(sim_data_used + "M");

        rlSimDataSurplus.setVisibility(View.VISIBLE);
        tvSimDataSurplus.setText(sim_data_surplus + "M");
        // Only status 1 or 2 reveals the recharge button; this method never makes it visible for
        // other statuses.
        if (sim_status > 0 && sim_status < 3) {
            btnToRecharge.setVisibility(View.VISIBLE);
        }

        // Switches from the tip to the detail list, the opposite of showSimUnsupportedTips.
        linSimDetail.setVisibility(View.VISIBLE);
        tvSimUnsupportTips.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void showSimUnsupportedTips() {
        // Hides the detail list and shows only the tip; runs on the main thread from checkCard's
        // non-200 branch.
        linSimDetail.setVisibility(View.GONE);
        tvSimUnsupportTips.setVisibility(View.VISIBLE);
    }

}
