/*
 * A feedback screen whose views and click handler ButterKnife binds through
 * FeedbackActivity_ViewBinding; confirming shows the shared loading dialog and, two seconds later,
 * a saved toast before the screen closes.
 */
package shix.camerap2p.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import licon.camerap2p.client.R;

import object.p2pipcam.content.StyleCommon;

import shix.camerap2p.client.dialogs.DialogLoading;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.et_feedback)
    EditText etFeedback;
    DialogLoading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        // Binding has to follow setContentView, because the binding looks views up in the window's
        // decor view; the annotated fields are null until this runs.
        ButterKnife.bind(this);
        loading=DialogLoading.getInstance();
    }

    /**
     * Both buttons reach this method through the binding's click listeners; whatever is typed in
     * etFeedback is never read.
     */
    @OnClick({R.id.back, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                loading.showDialog(this,getResources().getString(R.string.data_loading));
                // This Runnable runs on the UI thread 2 seconds later, while the loading dialog shows. No
                // feedback text is sent anywhere; the screen only shows a toast and closes.
                btnConfirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedbackActivity.this,FeedbackActivity.this.getResources().getString(R.string.tip_save_success),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, 2000);
                break;
        }
    }
}
