/*
 * Stand-in for the support library's FragmentTabHost (android.support.v13.app), which no registry
 * serves: a small working replacement with the members the app calls. A TabHost whose tabs are
 * android.app.Fragments: the selected tab's fragment is added (once) or attached in the container,
 * the previous one detached; tab changes then reach the listener set with setOnTabChangedListener.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static final class Tab {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private OnTabChangeListener listener;
    private Tab current;
    private boolean attached;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Needs the TabHost's own children (tabs and tab content); fragments go in containerId. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        listener = l;
    }

    public void addTab(TabSpec spec, Class<?> fragmentClass, Bundle args) {
        spec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        Tab tab = new Tab(spec.getTag(), fragmentClass, args);
        // A fragment restored with the activity under this tag is reused, detached until shown.
        tab.fragment = manager.findFragmentByTag(tab.tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            manager.beginTransaction().detach(tab.fragment).commit();
        }
        tabs.add(tab);
        addTab(spec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        switchTo(getCurrentTabTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tag) {
        // Before the host is attached the switch waits for onAttachedToWindow.
        if (attached) {
            switchTo(tag);
        }
        if (listener != null) {
            listener.onTabChanged(tag);
        }
    }

    private void switchTo(String tag) {
        Tab next = null;
        for (Tab tab : tabs) {
            if (tab.tag.equals(tag)) {
                next = tab;
            }
        }
        if (next == current) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        if (current != null && current.fragment != null) {
            ft.detach(current.fragment);
        }
        if (next != null) {
            if (next.fragment == null) {
                next.fragment = Fragment.instantiate(context, next.fragmentClass.getName(), next.args);
                ft.add(containerId, next.fragment, next.tag);
            } else {
                ft.attach(next.fragment);
            }
        }
        current = next;
        ft.commit();
    }
}
