/*
 * Runs a three-tab screen in which tapping a tab row changes which fragment is visible in one
 * container. onCreate gets the fragment manager, then the views, then picks the starting tab.
 * Every tab change goes through onClick, whether it comes from a tap, from startup or from
 * changeTabMenu. Fragments are looked up by tag before any is created, so each tab keeps one
 * instance that is hidden and shown rather than replaced, and curentFragment records which one is
 * visible. The checkboxes only mirror the current tab.
 */
package com.brivirix.yxnovle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.brivirix.yxnovle.base.BaseNoActionBarActivity;

public class NovelMainActivity extends BaseNoActionBarActivity implements View.OnClickListener {
    /**
     * These tags name each tab's fragment in the manager; getFragment and initTabs search by them.
     */
    private final String TAG_TAB0 = "tab0";
    private final String TAG_TAB1 = "tab1";
    private final String TAG_TAB2 = "tab2";

    RelativeLayout tab0Relative;
    RelativeLayout tab1Relative;
    RelativeLayout tab2Relative;

    CheckBox tabCkbox0;
    CheckBox tabCkbox1;
    CheckBox tabCkbox2;

    Fragment tab0Fragment;
    Fragment tab1Fragment;
    Fragment tab2Fragment;

    /**
     * Null until the first tab is added; onClick reads null as the signal to add instead of
     * hide-and-show.
     */
    Fragment curentFragment = null;

    FragmentManager fragManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Order matters: initTabs calls onClick, which needs fragManager from initData and the
        // rows and checkboxes from initViews.
        initData();
        initViews();
        initTabs();
    }

    private void initData() {
        fragManager = getSupportFragmentManager();
    }

    private void initViews() {
        tab0Relative = (RelativeLayout) findViewById(R.id.main_tab0);
        tab1Relative = (RelativeLayout) findViewById(R.id.main_tab1);
        tab2Relative = (RelativeLayout) findViewById(R.id.main_tab2);

        tabCkbox0 = (CheckBox) findViewById(R.id.ckbox_tab0);
        tabCkbox1 = (CheckBox) findViewById(R.id.ckbox_tab1);
        tabCkbox2 = (CheckBox) findViewById(R.id.ckbox_tab2);

        tab0Relative.setOnClickListener(this);
        tab1Relative.setOnClickListener(this);
        tab2Relative.setOnClickListener(this);
    }

    private void initTabs() {
        // After recreation the manager has already restored the tabs, and the checkboxes come back
        // with their state, so the tab that was shown stays current and nothing is added twice.
        for(String tag : new String[]{TAG_TAB0, TAG_TAB1, TAG_TAB2}){
            Fragment restored = fragManager.findFragmentByTag(tag);
            if(restored != null && !restored.isHidden()){
                curentFragment = restored;
            }
        }
        // Otherwise selects tab 0 through the same path as a user tap; curentFragment is still
        // null here, so the fragment is added rather than shown.
        if(curentFragment == null){
            onClick(tab0Relative);
        }
    }

    @Override
    public void onClick(View view) {
        Fragment tmpFragment = null;
        String fragmentTag = null;

        CheckBox ckboxTmp = null;

        // Each case pairs a tab row with its tag and checkbox; the tag is given to add() so that a
        // later getFragment finds the same instance.
        switch (view.getId()){
            case R.id.main_tab0:
                tmpFragment = getFragment(TAG_TAB0);
                fragmentTag = TAG_TAB0;
                ckboxTmp = tabCkbox0;
                break;
            case R.id.main_tab1:
                tmpFragment = getFragment(TAG_TAB1);
                fragmentTag = TAG_TAB1;
                ckboxTmp = tabCkbox1;
                break;
            case R.id.main_tab2:
                tmpFragment = getFragment(TAG_TAB2);
                fragmentTag = TAG_TAB2;
                ckboxTmp = tabCkbox2;
                break;
        }

        // Tapping the tab already shown does nothing: no transaction and no checkbox change.
        if(tmpFragment != curentFragment){
            if(curentFragment == null){
                fragManager.beginTransaction().add(R.id.tabMain_container, tmpFragment,fragmentTag).commit();
            }else {
                // A fragment found by tag is already attached and only needs showing; a newly
                // created one has to be added first. Either way the current one is hidden.
                if(tmpFragment.isAdded()){
                    fragManager.beginTransaction().hide(curentFragment).show(tmpFragment).commit();
                }else{
                    fragManager.beginTransaction().hide(curentFragment).add(R.id.tabMain_container, tmpFragment,fragmentTag).commit();
                }
            }

            curentFragment = tmpFragment;

            refreshTabStatus(ckboxTmp);
        }
    }

    /**
     * Returns the fragment the manager already holds under this tag, or a new unattached one;
     * onClick tells the two apart with isAdded.
     */
    private Fragment getFragment(String flag){
        Fragment temp = fragManager.findFragmentByTag(flag);
        if(temp == null){
            temp = createFragment(flag);
        }

        return temp;
    }

    /**
     * An unrecognised tag falls back to the first tab's fragment type.
     */
    private Fragment createFragment(String flag){
        return flag.equals(TAG_TAB0) ? new BookShelvesFragment() :
                flag.equals(TAG_TAB1) ? new BookStoreFragment() :
                        flag.equals(TAG_TAB2) ? new OwnFragment() :
                                new BookShelvesFragment();
    }

    /**
     * Checks only the box passed in and unchecks the other two; a box that is none of the three
     * leaves all unchecked.
     */
    private void refreshTabStatus(CheckBox ckbox){
        if(tabCkbox0 != ckbox){
            tabCkbox0.setChecked(false);
        }else{
            tabCkbox0.setChecked(true);
        }

        if(tabCkbox1 != ckbox){
            tabCkbox1.setChecked(false);
        }else{
            tabCkbox1.setChecked(true);
        }

        if(tabCkbox2 != ckbox){
            tabCkbox2.setChecked(false);
        }else{
            tabCkbox2.setChecked(true);
        }
    }


    /**
     * Only pos 2 has any effect: it switches to the second tab row (tab1) by the same path as a
     * tap; other values are ignored.
     */
    public void changeTabMenu(int pos){
        if(pos == 2){
            onClick(tab1Relative);
        }
    }
}
