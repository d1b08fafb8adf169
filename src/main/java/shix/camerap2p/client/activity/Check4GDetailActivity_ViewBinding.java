/*
 * Binds the activity's annotated view fields to views found by id and wires the back text and
 * recharge button to its onClick, then clears them all on unbind. The constructor must run after
 * setContentView, because each lookup is required and throws if an id is missing from the layout.
 * unbind works once: it nulls target, so a second call throws.
 */
package shix.camerap2p.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import licon.camerap2p.client.R;

public class Check4GDetailActivity_ViewBinding implements Unbinder {
    private Check4GDetailActivity target;

    /**
     * Kept separately so unbind can still detach the click listeners after the activity's own
     * fields have been nulled.
     */
    private View tvBackClickView;
    private View btnToRechargeClickView;

    public Check4GDetailActivity_ViewBinding(Check4GDetailActivity target) {
        // Without an explicit source view, lookups search the window's decor view, which holds the
        // whole content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public Check4GDetailActivity_ViewBinding(final Check4GDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description text ends up in the exception message if the id is not found or the view
        // has the wrong type.
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
        target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
        tvBackClickView = view;
        // ButterKnife's debouncing listener ignores extra clicks arriving in the same frame, so a
        // quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Fields without click handlers are found and cast in one step; each must be present in
        // the layout.
        target.tvOperator = Utils.findRequiredViewAsType(source, R.id.tv_operator, "field 'tvOperator'", TextView.class);
        target.rlOperator = Utils.findRequiredViewAsType(source, R.id.rl_operator, "field 'rlOperator'", RelativeLayout.class);
        target.tvSimState = Utils.findRequiredViewAsType(source, R.id.tv_sim_state, "field 'tvSimState'", TextView.class);
        target.rlSimState = Utils.findRequiredViewAsType(source, R.id.rl_sim_state, "field 'rlSimState'", RelativeLayout.class);
        target.tvSimAuthState = Utils.findRequiredViewAsType(source, R.id.tv_sim_auth_state, "field 'tvSimAuthState'", TextView.class);
        target.rlSimAuth = Utils.findRequiredViewAsType(source, R.id.rl_sim_auth, "field 'rlSimAuth'", RelativeLayout.class);
        target.tvSimPlanState = Utils.findRequiredViewAsType(source, R.id.tv_sim_plan_state, "field 'tvSimPlanState'", TextView.class);
        target.rlSimPlanState = Utils.findRequiredViewAsType(source, R.id.rl_sim_plan_state, "field 'rlSimPlanState'", RelativeLayout.class);
        target.tvSimDataTotal = Utils.findRequiredViewAsType(source, R.id.tv_sim_data_total, "field 'tvSimDataTotal'", TextView.class);
        target.rlSimDataTotal = Utils.findRequiredViewAsType(source, R.id.rl_sim_data_total, "field 'rlSimDataTotal'", RelativeLayout.class);
        target.tvSimDataUsed = Utils.findRequiredViewAsType(source, R.id.tv_sim_data_used, "field 'tvSimDataUsed'", TextView.class);
        target.rlSimDataUsed = Utils.findRequiredViewAsType(source, R.id.rl_sim_data_used, "field 'rlSimDataUsed'", RelativeLayout.class);
        target.tvSimDataSurplus = Utils.findRequiredViewAsType(source, R.id.tv_sim_data_surplus, "field 'tvSimDataSurplus'", TextView.class);
        target.rlSimDataSurplus = Utils.findRequiredViewAsType(source, R.id.rl_sim_data_surplus, "field 'rlSimDataSurplus'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_to_recharge, "field 'btnToRecharge' and method 'onClick'");
        target.btnToRecharge = Utils.castView(view, R.id.btn_to_recharge, "field 'btnToRecharge'", Button.class);
        btnToRechargeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.linSimDetail = Utils.findRequiredViewAsType(source, R.id.lin_sim_detail, "field 'linSimDetail'", LinearLayout.class);
        target.tvSimUnsupportTips = Utils.findRequiredViewAsType(source, R.id.tv_sim_unsupport_tips, "field 'tvSimUnsupportTips'", TextView.class);
    }

    @Override
    public void unbind() {
        Check4GDetailActivity target = this.target;
        // Guards against double unbinding, since target is nulled just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBack = null;
        target.tvOperator = null;
        target.rlOperator = null;
        target.tvSimState = null;
        target.rlSimState = null;
        target.tvSimAuthState = null;
        target.rlSimAuth = null;
        target.tvSimPlanState = null;
        target.rlSimPlanState = null;
        target.tvSimDataTotal = null;
        target.rlSimDataTotal = null;
        target.tvSimDataUsed = null;
        target.rlSimDataUsed = null;
        target.tvSimDataSurplus = null;
        target.rlSimDataSurplus = null;
        target.btnToRecharge = null;
        target.linSimDetail = null;
        target.tvSimUnsupportTips = null;

        // Uses the saved click views because target.tvBack and target.btnToRecharge were already
        // set to null above.
        tvBackClickView.setOnClickListener(null);
        tvBackClickView = null;
        btnToRechargeClickView.setOnClickListener(null);
        btnToRechargeClickView = null;
    }
}
