/*
 * Pages list data into a ListView and keeps a loading footer in step with it. The constructor
 * binds the adapter to the list. setCount replaces the rows and returns to the start page, and
 * addLoadData routes page one to setCount and appends any later page. When hookView sees the last
 * position, it requests currentPage + 1 through the registered callback. isLoadingDataFlag and
 * hasNextFlag keep that to one request at a time and stop it once the total is reached, and
 * changeFooterView then shows, switches or removes the footer.
 */
package com.misato.hailagou.adapter;

import android.content.Context;
import android.widget.ListView;

import com.drabera.hnacommon.adapter.SimpleTXAdapter;
import com.misato.hailagou.view.LoadingFooterView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RefreshByNumbBaseAdapter<MODEL, VIEW_HOLDER>extends SimpleTXAdapter<MODEL, VIEW_HOLDER> {
	// listView
	private ListView listView;
	// 加载更多view
	private LoadingFooterView footerView;
	// loadingView的tag
	public final static String TAG_FOOT_VIEW = "list_foot_view";
	// 当前第几页
	private int currentPage, currentStartPage = 1;
	// 是否标记有footerView
	private boolean hasFooterFlag;
	// 是否有下一页，默认是有的
	private boolean hasNextFlag;
	// 是否正在加载数据
	private AtomicBoolean isLoadingDataFlag;

	/**
	 * Calls setAdapter itself, so callers must not set it again. No footer is attached until
	 * setFooterView or changeFooterView runs.
	 */
	public RefreshByNumbBaseAdapter(Context context, ListView listView) {
		super(context);
		this.listView = listView;
		listView.setAdapter(this);
		hasFooterFlag = false;
		hasNextFlag = true;
		isLoadingDataFlag = new AtomicBoolean(false); // 默认为没有加载
		currentPage = currentStartPage;
	}

	/**
	 * 设置footerview
	 */
	public void setFooterView() {
		// Each call adds a further footer to the list. hasFooterFlag records that a footer is
		// attached.
		if (listView != null) {
			footerView = new LoadingFooterView(mContext);
			footerView.setTag(TAG_FOOT_VIEW);
			listView.addFooterView(footerView);
			hasFooterFlag = true;
		}
	}

    /**
     * 设置footerview
     */
    public void setFooterView(LoadingFooterView footerView) {
        if (listView != null) {
            this.footerView = footerView;
            listView.addFooterView(footerView);
            hasFooterFlag = true;
        }
    }

	/**
	 * 直接设置数据
	 */
	public void setCount(List<MODEL> listData, int totleCount) {
		// Empties the previous list object before dropping it, so any caller still holding that
		// list sees it cleared.
		if (this.listData != null) {
			this.listData.clear();
			this.listData = null;
		}
		this.listData = listData;
		afterDataSet();
		this.count = listData == null ? 0 : listData.size();
		currentPage = currentStartPage;
		notifyDataSetChanged();
		// The item count is compared with the server total, e.g. 20 rows of 45 keeps paging on,
		// while 45 of 45 turns it off.
		hasNextFlag = (this.getCount() < totleCount) ? true : false;
		changeFooterView();
	}

	/**
	 * 追加数据
	 *
	 * @param totleCount
	 *            总共数据的条数，用来控制是否还有下一页数据
	 */
	public void addLoadData(List<MODEL> loadDatas, int pageNumb, int totleCount) {
		// A null page ends paging and releases the loading guard without touching the rows.
		if (loadDatas == null) {
			isLoadingDataFlag.set(false);
			hasNextFlag = false;
		} else {
			if (pageNumb == currentStartPage) { // 第一页
				// 先移除其余数据
				setCount(loadDatas, totleCount);
			} else {
				// Relies on listData having been set by an earlier first-page load.
				this.listData.addAll(loadDatas);
				afterDataSet();
				this.count = this.listData.size();
				// hookView requests currentPage + 1, so this must be the page just appended.
				currentPage = pageNumb;
				isLoadingDataFlag.set(false);
				hasNextFlag = (this.getCount() < totleCount) ? true : false;
				notifyDataSetChanged();
				changeFooterView();
			}
		}
	}

	public void afterDataSet() {

	}

	/**
	 * With no next page, a footer holding fewer than 20 rows is removed and a fuller one switches
	 * to THE_END. For example, 12 of 12 rows drops the footer, while 40 of 40 shows the end text.
	 * Nothing changes if the list has no footers at all.
	 */
	private void changeFooterView() {
		if (!hasNextFlag) { // 当数据条数不足每页的条数的时候
			if (listView.getFooterViewsCount() > 0) {
				if (hasFooterFlag) {
					if (this.getCount() < 20) { // 不足一页，移除foot
						if (footerView != null) {
							hasFooterFlag = false;
							listView.removeFooterView(footerView);
						}
					} else { // 已经满足1页，改为展示最后一页提示
						if (footerView != null) {
							footerView.setStatus(LoadingFooterView.THE_END);
						}
					}
				} else { // 当前无footer
					if (footerView == null) {
						this.setFooterView();
					}
					footerView.setStatus(LoadingFooterView.THE_END);
				}
			}
		} else {
			// While more pages remain, the footer is created on demand and kept in LOADING.
			if (footerView == null)
				this.setFooterView();
			if (hasFooterFlag) {
				footerView.setStatus(LoadingFooterView.LOADING); // 数据多的时候应该是Loading状态
			}
		}
	}

	/**
	 * 加载下一页
	 *
	 * @param currentNumb
	 *            当前页的下一页
	 */
	public void loadNextPage(int currentNumb) {
		// Calls made while a load is in flight, or after the last page, are ignored. The guard is
		// cleared again in addLoadData.
		if (loadNextPageInterface != null) {
			if (!isLoadingDataFlag.get() && hasNextFlag) {
				isLoadingDataFlag.set(true);
				loadNextPageInterface.loadNextPage(currentNumb);
			}
		}
	}

	private LoadNextPageInterface loadNextPageInterface;

	/**
	 * 加载下一页的回掉
	 */
	public void setLoadNextPageInterface(
			LoadNextPageInterface loadNextPageInterface) {
		this.loadNextPageInterface = loadNextPageInterface;
	}

	public interface LoadNextPageInterface {
		public void loadNextPage(int currentNumb);
	}

	/**
	 * Binding the last row requests the page after currentPage, e.g. page 3 when page 2 is shown.
	 */
	@Override
	protected void hookView(VIEW_HOLDER holder, int position) {
		if (this.isLastPositon(position)) {
			loadNextPage(currentPage + 1);
		}
	}
}
