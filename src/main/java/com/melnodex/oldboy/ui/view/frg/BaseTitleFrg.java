/*
 * Builds a fragment screen from one shared layout with an optional title bar and an optional
 * play-control panel, and places the subclass's own content view inside the layout's content
 * panel. onCreate reads a DownloadTask from the arguments into channelInfo for subclasses to use.
 * The final onCreateView runs a fixed sequence: inflate the layout, find the content panel, set up
 * the header, set up the play panel, then attach content. Subclasses plug in by overriding
 * getTitle, hasPlayController, createContent and the left/right button hooks; by default the left
 * button pops the current fragment.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.SwitchListenerAdapter;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.ui.controller.PlayController;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 带标题栏的Fragment基类
 */
public abstract class BaseTitleFrg extends BaseFragment {

    private TextView titleView;
    /**
     * headerLayout, leftButton and rightButton stay null whenever getTitle yields empty text,
     * because initHeader returns before looking them up.
     */
    protected View headerLayout;
    protected DuoImageView leftButton;
    protected DuoImageView rightButton;
    /**
     * Stays null when the fragment was created without an arguments bundle.
     */
    protected DownloadTask channelInfo;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelInfo = DownloadTask.fromBundle(bundle);
        }
    }

    /**
     * One listener serves both header buttons and dispatches by view id to the overridable
     * onLeftClick and onRightClick hooks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left_btn:
                    onLeftClick();
                    break;
                case R.id.iv_right_btn:
                    onRightClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * contentPanel must be found before attachContentView runs, because that method adds the
     * subclass view into it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_title, container, false);
        contentPanel = (RelativeLayout) rootView.findViewById(R.id.content_panel);
        initHeader(rootView);
        initPlayController(rootView);
        attachContentView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private RelativeLayout contentPanel = null;
    private void attachContentView() {
        View contentView = createContent(contentPanel);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Index 0 makes the content the first child of the panel, so any children the layout
        // already declares there draw on top of it.
        contentPanel.addView(contentView, 0, rlp);
    }

    protected String getTitle() {
        return null;
    }

    /**
     * With an empty title the header ViewStub is never inflated, so no title, buttons or fake
     * header appear. Otherwise the stub is inflated and the fake header view is made visible.
     */
    protected void initHeader(View rootView) {
        String title = getTitle();
        if (StringUtils.isEmpty(title)) {
            return;
        }
        ViewStub header = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        header.inflate();
        View fakeHeader = rootView.findViewById(R.id.header_layout_panel_fake);
        fakeHeader.setVisibility(View.VISIBLE);

        headerLayout = rootView.findViewById(R.id.header_layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);

        leftButton = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        // The button hooks run only for buttons the inflated header actually contains.
        if (leftButton != null) {
            leftButton.setOnClickListener(clickListener);
            onLeftButtonShown();
        }

        rightButton = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
            onRightButtonShown();
        }
    }

    protected boolean hasPlayController() {
        return false;
    }

    private PlayController playController = null;

    /**
     * The play panel is inflated only when a subclass returns true from hasPlayController. Its
     * fake view is set INVISIBLE, which keeps its layout space without drawing it. The new
     * PlayController then receives the whole root view.
     */
    private void initPlayController(View rootView) {
        if (hasPlayController()) {
            ViewStub playerLayout = (ViewStub) rootView.findViewById(R.id.play_ctr_panel);
            playerLayout.inflate();
            View fakePlayCtr = rootView.findViewById(R.id.play_ctr_panel_fake);
            fakePlayCtr.setVisibility(View.INVISIBLE);
            playController = new PlayController();
            playController.onViewReady(rootView);
        }
    }

    private SwitchListenerAdapter playListener = new SwitchListenerAdapter() {
        @Override
        public void onEnabledChanged(boolean isEnabled) {
            if (playController != null && !isEnabled) {
            }
        }
    };

    protected void onLeftButtonShown() {}

    protected void onRightButtonShown() {}

    protected void onLeftClick() {
        FragmentNavigator.popFragment(getHostActivity());
    }

    protected void onRightClick() {}


    private LayoutInflater inflater = null;

    /**
     * The inflater is created once from the host activity on first use and reused afterwards.
     */
    protected LayoutInflater obtainInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    abstract protected View createContent(ViewGroup parent);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observer removal is tied to the same hasPlayController flag that decides whether the
        // play panel is built.
        if (hasPlayController()) {
            EventBus.getInstance().removeObserver(EventType.OBSERVER_PLAY, playListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
