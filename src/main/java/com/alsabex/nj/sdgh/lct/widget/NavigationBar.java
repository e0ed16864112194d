/*
 * Custom title bar that inflates the navigationbar layout into itself, with a back area, a home
 * button and a title. XML attributes set the title and whether back shows. The back area and its
 * image both finish the hosting activity by name through ActivityManager, and home goes to the
 * HomeMenu screen.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

/**
 * 通用的导航栏组件
 *
 */
public class NavigationBar extends RelativeLayout {

    private RelativeLayout back;

    private ImageButton home;

    private TextView tvTitle;

    private StartListener listener;

    private String title;

    private boolean showBackButton;

    private String activityName;
    public RelativeLayout getBack() {
        return back;
    }

    public ImageButton getHome() {
        return home;
    }

    private Context context;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        // styleable indices: 0 = title, 2 = show back button
        title = ta.getString(R.styleable.NavigationBar_title);
        // Defaults to true, so back appears unless the layout XML sets showBack to false.
        showBackButton = ta.getBoolean(R.styleable.NavigationBar_showBack, true);
        ta.recycle();

        // With the default Object.toString, "pkg.SomeActivity@1a2b" yields "pkg.SomeActivity", the
        // name finishActivityByName expects; a wrapped Context would give the wrapper's class
        // name.
        activityName = context.toString().split("@")[0];
        LayoutInflater.from(context).inflate(R.layout.navigationbar, this, true);
        back = (RelativeLayout)findViewById(R.id.btn_back);
        home = (ImageButton)findViewById(R.id.btn_home);
        tvTitle = (TextView)findViewById(R.id.txt_title);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.finishActivityByName(activityName);
            }
        });
        ImageButton backImg = (ImageButton)findViewById(R.id.btn_back_img);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.finishActivityByName(activityName);
            }
        });
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.goMenu(HomeMenu.class.getSimpleName());
            }
        });
        // Without a title attribute the layout's own title text is left in place.
        if (!CommonUtils.isNull(title)) {
            tvTitle.setText(title);
        }
        if (!showBackButton) {
            // INVISIBLE keeps the back area's space in the layout, while hideBackButton uses GONE
            // and removes it.
            back.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(StartListener startListener) {
        this.listener = startListener;
    }

    public void hideHomeButton() {
        home.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        back.setVisibility(View.GONE);
    }

    /**
     * Expects a string resource id; a number that is not one makes TextView throw
     * Resources.NotFoundException.
     */
    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public interface StartListener {
        public void startIntent();
    }


}
