/*
 * Fragment showing a grid of selectable icons from a parcelable list passed through newInstance. A
 * tap reports the tapped item's resName to the OnClickItemChoose listener, then marks only that
 * item with choosedFlag 1 and refreshes the adapter so it can redraw the selection. clearState
 * resets every flag to 0. setOnClickItemChoose must be called before the first tap, since
 * onItemClick calls the listener without a null check.
 */
package com.garvadex.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garvadex.home.actions.ChooseIconImageInfo;
import com.garvadex.home.adapter.ChooseIconGridViewAdapter;
import com.mywatt.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明 图片选择图标fragment
 * 
 */
public class ChooseIconGridViewFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private List<ChooseIconImageInfo> imageInfos;

	public static final String PRM_IAMGE_INFOS = "imageResId";

	private OnClickItemChoose onClickItemChoose;
	private GridView gridView;
	private ChooseIconGridViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_choose_icon_gridview, container, false);
		// initViews must run first because initEvents and inits both use gridView.
		initViews(view);
		initEvents();
		inits();
		return view;
	}

	/**
	 * 初始化界面数据
	 */
	private void inits() {
		// Expects the arguments bundle that newInstance creates. The list read here is the one
		// handed to the adapter and the one whose flags setSelect and clearState change.
		imageInfos = getArguments().getParcelableArrayList(PRM_IAMGE_INFOS);
		adapter = new ChooseIconGridViewAdapter(getActivity(), imageInfos);
		gridView.setAdapter(adapter);
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvents() {
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		gridView = (GridView) view
				.findViewById(R.id.fragment_choose_icon_gridview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		onClickItemChoose.onItemChoose(this,
				imageInfos.get(position).resName);
		setSelect(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 类说明 图标选择接口
	 * 
	 */
	public interface OnClickItemChoose {
		public void onItemChoose(Fragment fragment, String resName);
	}

	/**
	 * 设置图标点击事件
	 * 
	 * @param onClickItemChoose
	 */
	public void setOnClickItemChoose(OnClickItemChoose onClickItemChoose) {
		this.onClickItemChoose = onClickItemChoose;
	}

	/**
	 * 
	 * 方法说明 设置逻辑变量
	 *
	 * @param position
	 */
	private void setSelect(int position) {
		// With three items and position 1, the flags become 0, 1, 0.
		for (int i = 0; i < imageInfos.size(); i++) {
			if (position == i) {
				imageInfos.get(i).choosedFlag = 1;
			} else {
				imageInfos.get(i).choosedFlag = 0;
			}
		}
	}

	public void clearState() {
		// Before onCreateView has run, imageInfos is still null, so the call does nothing.
		if (imageInfos != null) {
			for (int i = 0; i < imageInfos.size(); i++) {
				imageInfos.get(i).choosedFlag = 0;
			}
			((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Packs the list into the arguments under PRM_IAMGE_INFOS, the key inits reads back when the
	 * view is created.
	 */
	public static ChooseIconGridViewFragment newInstance(
			ArrayList<ChooseIconImageInfo> imageInfos) {
		ChooseIconGridViewFragment fragment = new ChooseIconGridViewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(PRM_IAMGE_INFOS, imageInfos);
		fragment.setArguments(bundle);
		return fragment;
	}
	
}
