/*
 * Wraps a RecyclerView in a SwipeRefreshLayout alongside an empty-content frame, all inflated from
 * one layout into this FrameLayout. Only the two-argument constructor inflates these children and
 * registers this view as the pull-to-refresh listener, so setManager relies on that path having
 * run first.
 */
package shix.camerap2p.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import licon.camerap2p.client.R;

public class CustomRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
	FrameLayout emptyContent;
	RecyclerView recyclerView;
	SwipeRefreshLayout refreshLayout;
	View root;
	RecyclerView.LayoutManager manager;
	int emptyResId;

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LayoutInflater uses this two-argument constructor when the view is declared in XML, so
		// views placed in layouts get their children built here.
		initView(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		// Inflated into this view, which then holds the tree; root is this view.
		root = LayoutInflater.from(context).inflate(R.layout.layout_refresh_load_recycle, this);
		recyclerView = root.findViewById(R.id.recycle_list);
		emptyContent = root.findViewById(R.id.empty_content);
		refreshLayout = root.findViewById(R.id.srl_refresh);
		// A pull-down gesture on refreshLayout then calls onRefresh on this view.
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Stored and set on recyclerView.
	 */
	public void setManager(RecyclerView.LayoutManager manager) {
		this.manager = manager;
		// recyclerView is assigned only in initView, so this call needs the two-argument
		// constructor to have run.
		recyclerView.setLayoutManager(manager);
	}

	/**
	 * Called by refreshLayout when the user pulls down to refresh.
	 */
	@Override
	public void onRefresh() {

	}
}
