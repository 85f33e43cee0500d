/*
 * Hosts a stack of web page fragments in one screen and routes its navigation through a presenter.
 * On the first resume the presenter pushes the page described by the launch intent. Later pages
 * are pushed when a fragment calls onFragmentPageWeb; each one is added over the previous page in
 * the same container and recorded in the presenter's list. Back presses and the fragment callbacks
 * pop that list through xzAction_removeFragment. Once nothing is left to pop, the activity
 * finishes and either returns a result code or, when launched from the advert screen, opens
 * MainActivity. Permission requests from fragments go to PermissionUtils and are answered through
 * a one-shot listener.
 */
package com.belrimex.www.actpage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belrimex.www.BaseActivity;
import com.belrimex.www.PermissionGrantListener;
import com.belrimex.www.R;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.modelBean.ReturnedData;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.utils.PermissionUtils;
import com.umeng.socialize.UMShareAPI;

public class PageActivity extends BaseActivity implements PageContract.View, PageWebFragment.OnFragmentPageWebListener {

    private static final String TAG = "PageActivityLog";
    private PagePresenter mPresenter;
    private FragmentManager xzFragmentManager;
    private FragmentTransaction xzFragmentTran;
    private PermissionGrantListener permissionGrantListener;

    /**
     * Picks the exit animation in finish_page; onBackButtonEvent sets it and onBackDeltaEvent
     * clears it.
     */
    private Boolean isGotoBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        Log.d("PageActivity", "PageActivity.onCreate");

        xzFragmentManager = getSupportFragmentManager();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The presenter's constructor calls initViews, and its model reads the page bundle from
        // this intent once, here.
        mPresenter = new PagePresenter(this, this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // subscribe pushes the launch page only on the first call, so later resumes do not add it
        // again.
        mPresenter.subscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to UMShareAPI as well as to the base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // True means a fragment was popped and another is still shown, so the activity stays;
        // false means the last fragment was just removed or there was none.
        if (!mPresenter.onBackPressPresenter()) {

            // When the page came from the advert screen, back opens MainActivity instead of
            // returning a result to the caller.
            if (mPresenter.onFromAdvertPage()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

            } else {
                setResult(Constant.XZ_RESULT_CODE_BACK_CURRENT_PAGE);
                super.onBackPressed();
            }
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void onFragmentPageWeb(Bundle bundle) {//FragmentPage.work:show the data inner via @PageActivity
        mPresenter.onAddFragment(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onRequestNeedPermission(String[] permissions, PermissionGrantListener permissionGrantListener) {
        // Marks that the next granted result must reach the listener stored below;
        // mPermissionGrant clears it after the first call.
        isInterfaceData = true;
        this.permissionGrantListener = permissionGrantListener;
        getNeedPermission(permissions);
    }

    @Override
    public void onFragmentIntentMap(Bundle bundle) {
    }

    @Override
    public void finish_page(Boolean refresh) {

        if (mPresenter.onFromAdvertPage()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        } else {
            // A refresh result is set only when asked for; otherwise no result is set here.
            if (refresh) setResult(Constant.XZ_RESULT_CODE_REFRESH);
        }

        this.finish();

        // isGotoBrowser, stored by onBackButtonEvent, chooses between the usual back transition
        // and the push-in with keep-state.
        if (!isGotoBrowser) this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        else this.overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
    }

    @Override
    public void onBackMainPage(int intTab) {

        if (mPresenter.onFromAdvertPage()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        } else {
            // -2 returns to main without a tab; any other value goes into the result intent, e.g.
            // 1 becomes menuTabIndex=1.
            if (intTab == -2) setResult(Constant.XZ_RESULT_CODE_BACK_MAIN);
            else {
                Intent intent = new Intent();
                intent.putExtra("menuTabIndex", intTab);
                setResult(Constant.XZ_RESULT_CODE_BACK_MAIN, intent);
            }
        }
        this.finish();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

    }

    @Override
    public void onRemoveSpecifiedFragment(int pageCount) {
        mPresenter.onRemoveSpecifiedPages(pageCount);
    }

    @Override
    public void onBackButtonEvent(boolean isGotoBrowser) {
        this.isGotoBrowser = isGotoBrowser;

        // Outside the advert flow this pops one fragment, or finishes when only one is left, and
        // finish_page then reads the isGotoBrowser just stored.
        if (!mPresenter.onFromAdvertPage()) mPresenter.onBackButtonEvent();
        else {

            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onBackDeltaEvent(int delta) {
        isGotoBrowser = false;

        if (!mPresenter.onFromAdvertPage()) {

            // With IS_DIALOG_BRIDGE set, delta is ignored and one back step is taken; if that
            // removes the last fragment or finds none, the activity finishes with no result or
            // animation set here.
            if (Constant.IS_DIALOG_BRIDGE) {
                if (!mPresenter.onBackPressPresenter()) finish();
            } else mPresenter.onBackDeltaEvent(delta);
        } else {

            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public Fragment findFragmentByTag(String tag) {

        return null;
    }

    @Override
    public void onBackAndRefreshToAct() {
        mPresenter.xzAction_backAndRefresh();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
    }

    @Override
    public void onResponseReturnData(ReturnedData returnedData) {
    }

    @Override
    public void closeSlideLayout() {

    }

    @Override
    public void addFragmentToSide(int layoutId, String url, int filter) {
        // Side fragments are not recorded in the presenter's list, so the presenter's back
        // handling does not remove them.
        PageWebFragment fragment = PageWebFragment.newInstance(url, false, "", false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        // The tag is the current time in milliseconds, so two fragments added within the same
        // millisecond would share it.
        String fragTag = String.valueOf(System.currentTimeMillis());
        xzFragmentTran.add(layoutId, fragment, fragTag);
        xzFragmentTran.commit();
    }

    @Override
    public void xzAction_removeFragment(Fragment fragment) {

        // commit throws once the state has been saved; the catch repeats the removal with
        // commitAllowingStateLoss.
        try {
            xzFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                    .remove(fragment)
                    .commit();

        } catch (Exception e) {
            e.printStackTrace();
            xzFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setPresenter(PageContract.Presenter presenter) {
    }

    @Override
    public void xzAddFragmentToLayout(String url, String tag, String requestData) {

        // Main-stack pages get true, the request data and the advert flag from the launch bundle;
        // side pages get false and an empty string.
        PageWebFragment fragment = PageWebFragment.newInstance(url, true, requestData, mPresenter.onFromAdvertPage());

        xzFragmentTran = xzFragmentManager.beginTransaction();
        xzFragmentTran.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        // add, not replace: earlier pages stay in the container beneath the new one.
        xzFragmentTran.add(R.id.page_pageAct, fragment, tag);

        try {
            xzFragmentTran.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback repeats the add with commitAllowingStateLoss, which may be lost on restore.
            xzFragmentTran = xzFragmentManager.beginTransaction().add(R.id.page_pageAct, fragment, tag);
            xzFragmentTran.commitAllowingStateLoss();
        }
        // Registered after either commit path, so the presenter's stack matches what was added.
        mPresenter.onListAddFragment(fragment);
    }

    @Override
    public void showAlertDialog(String message) {
    }

    private boolean isInterfaceData = false;
    /**
     * PermissionUtils calls this with the request code. The listener runs only while
     * isInterfaceData is set; then the flag is cleared and PermissionUtils reset, so one request
     * gives at most one onGrantHandle.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = requestCode -> {
        switch (requestCode) {
            case 4:
                // Code 4 first re-checks that the needed permissions are now held; code 100 calls
                // the listener without that check.
                if (PermissionUtils.isHaveNeedPermission(PageActivity.this, 4)) {
                    if (isInterfaceData) {
                        permissionGrantListener.onGrantHandle();
                        PermissionUtils.setDefaultPermissions();
                        isInterfaceData = false;
                    }
                }
                break;
            case 100:
                if (isInterfaceData) {
                    permissionGrantListener.onGrantHandle();
                    PermissionUtils.setDefaultPermissions();
                    isInterfaceData = false;
                }
                break;
        }
    };

    /**
     * The permission set is stored in PermissionUtils first, because requestMultiPermissions is
     * called without a list of its own.
     */
    public void getNeedPermission(String[] permissions) {                //get permissions from JS interface
        PermissionUtils.setNeedMultiPermission(permissions);
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }

}
