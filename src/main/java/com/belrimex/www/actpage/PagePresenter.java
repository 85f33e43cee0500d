/*
 * Keeps the stack of page fragments and turns each navigation request into view calls. fragList
 * mirrors the fragments added to the activity's container, oldest first, and each pop removes the
 * top fragment through the view and then from the list, keeping both in step. When a pop reveals
 * another page, a PageRefresh event, plus a ReturnedData event for back presses, is posted on the
 * default EventBus with that page's tag. When nothing would remain, the view is asked to finish
 * the page. The first fragment comes from the model's bundle on the first subscribe.
 */
package com.belrimex.www.actpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrimex.www.data.Constant;
import com.belrimex.www.data.modelBean.CurrentPageBean;
import com.belrimex.www.data.modelBean.ReturnedData;
import com.belrimex.www.fragpageweb.PageRefresh;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PagePresenter implements PageContract.Presenter {
    private PageContract.View xzPageView;
    private PageModel xzModel;
    private Context mContext;

    /**
     * Guards subscribe so the launch page is pushed once, not on every resume.
     */
    private boolean firstPageAdded = false;

    /**
     * The top page is the last element; only onListAddFragment adds to it.
     */
    private List<Fragment> fragList = new ArrayList<>();

    public PagePresenter(PageContract.View view, Context context, Intent intent) {
        xzPageView = view;
        xzPageView.initViews();
        xzModel = new PageModel(context, this, intent);
        mContext = context;
    }

    @Override
    public void subscribe() {
        if (!firstPageAdded) {
            Bundle xzBundle = xzModel.backXzBundle();
            onAddFragment(xzBundle);
            firstPageAdded = true;
        }
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void addFragmentToSide(int layoutId, String url, int filter) {
        xzPageView.addFragmentToSide(layoutId, url, filter);
    }

    @Override
    public void xzAction_backAndRefresh() {

        // Two or more pages: pop the top without posting events. One page: finish with the refresh
        // result. None: close the slide layout.
        if (fragList.size() >= 2) {
            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
            fragList.remove(fragList.size() - 1);

        } else if (fragList.size() == 1) xzPageView.finish_page(true);

        else xzPageView.closeSlideLayout();
    }

    @Override
    public void xzAction_currentPage(int pageIndex) {
        // pageIndex must be a valid index into fragList, or get throws.
        Fragment mFragment = fragList.get(pageIndex);
        CurrentPageBean currentPageBean = new CurrentPageBean(mFragment.getTag());
        EventBus.getDefault().post(currentPageBean);
    }

    @Override
    public void onBackButtonEvent() {
        onBackDeltaEvent(1);
    }

    @Override
    public void onBackDeltaEvent(int delta) {

        // -1 means back to the first page, e.g. with 4 fragments removeCount is 3, the loop pops
        // three, and the refresh carries the first fragment's tag.
        if (delta == -1 && fragList.size() > 1) {

            // keep only the first fragment
            int removeCount = fragList.size() - 1;
            for (int i = 0; i < removeCount; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
            PageRefresh pageRefresh = new PageRefresh();
            pageRefresh.setTag(fragList.get(fragList.size() - 1).getTag());
            EventBus.getDefault().post(pageRefresh);
        } else if (fragList.size() > delta) {
            for (int i = 0; i < delta; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
            PageRefresh pageRefresh = new PageRefresh();
            // The size check leaves the tag unset when the list is empty.
            if (fragList.size() > 0)
                pageRefresh.setTag(fragList.get(fragList.size() - 1).getTag());
            EventBus.getDefault().post(pageRefresh);
        } else xzPageView.finish_page(false);

    }

    @Override
    public boolean onBackPressPresenter() {

        // The page below the top gets both events before the top is removed, e.g. with tags A, B,
        // C the events name B and C is popped; true tells the activity to stay.
        if (this.fragList.size() > 1) {
            String tag = this.fragList.get(this.fragList.size() - 2).getTag();

            ReturnedData returnedData = new ReturnedData(tag);
            EventBus.getDefault().post(returnedData);

            PageRefresh pageRefresh = new PageRefresh();
            pageRefresh.setTag(tag);
            EventBus.getDefault().post(pageRefresh);

            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
            fragList.remove(fragList.size() - 1);

            return true;

        } else if (this.fragList.size() > 0) {
            String tag = this.fragList.get(this.fragList.size() - 1).getTag();
            ReturnedData returnedData = new ReturnedData(tag);
            EventBus.getDefault().post(returnedData);

            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
            fragList.remove(fragList.size() - 1);
        }
        return false;
    }

    @Override
    public void onAddFragment(Bundle bundle) {
        //use Fragment to skip and carry data to other page
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The view pushes the fragment and reports it back through onListAddFragment, which is how
        // it enters fragList.
        xzPageView.xzAddFragmentToLayout(bundle.getString(Constant.PAGE_URL),
                timestamp,
                bundle.getString(Constant.REQUEST_DATA)
        );
    }

    @Override
    public void onRemoveSpecifiedPages(int pageCount) {
        // Example with 3 fragments: pageCount 2 pops two and leaves one, 3 or -1 finishes the
        // page, and any larger count does nothing.
        if (pageCount == -1)  //销毁全部的Fragment
            xzPageView.finish_page(false);
        else if (pageCount < fragList.size())
            for (int i = 0; i < pageCount; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
        else if (pageCount == fragList.size())//销毁全部Fragment
            xzPageView.finish_page(false);
    }

    @Override
    public void onListAddFragment(Fragment fragment) {
        fragList.add(fragment);
    }

    @Override
    public boolean onFromAdvertPage() {
        // Read from the launch bundle on each call; false when the flag is absent.
        return xzModel.onFromAdvertAct();
    }
}
