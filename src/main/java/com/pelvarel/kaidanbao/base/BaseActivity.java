/*
 * Gives every screen one registration step and empty listener methods: onCreate adds the activity
 * to MyApplication.listActivity and onDestroy removes it, so the list holds the screens that have
 * been created and not yet destroyed. Because the class implements the click, item-click, scroll
 * and text-watcher interfaces, a subclass can pass itself as any of these listeners and override
 * only what it handles.
 */
package com.pelvarel.kaidanbao.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.pelvarel.kaidanbao.application.MyApplication;

/**
 * The screens' base: keeps MyApplication.listActivity up to date and gives empty listener bodies
 * that the screens override or call through super.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that overrides onCreate or onDestroy has to call super, or the list falls out
        // of step with the open screens.
        MyApplication.listActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.listActivity.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
