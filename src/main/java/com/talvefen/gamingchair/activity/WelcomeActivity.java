/*
 * Runs a two-stage splash screen. The first image fades out over two seconds, and when that
 * animation ends the activity hides it, fades in the second image, and one second later opens
 * StartActivity and finishes itself. Meanwhile the installed version name is read from the package
 * manager and shown in a text view. onCreate has to bind the three views before it starts the
 * first animation, because the animation callbacks and the version label use those fields.
 */
package com.talvefen.gamingchair.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.gamingchair.R;

/**
 * The activity is its own animation listener, so the end of the fade-out is what moves the splash
 * to its second stage.
 */
public class WelcomeActivity extends AppCompatActivity implements Animation.AnimationListener{
    private ImageView iv1;
    private ImageView iv2;
    private TextView tv_vision;
    private String versionName;
    private TransitionDrawable transitionDrawable;
    private AlphaAnimation alphaAnimation;
    boolean isAlphaZero = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // Takes the root view of the inflated layout, the first child of the content frame, so it
        // can be told to fit system windows; the check skips a null root and platforms older than
        // ICE_CREAM_SANDWICH.
        View v = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v.setFitsSystemWindows(true);
        }
        iv1 = (ImageView) findViewById(R.id.iv);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv_vision = (TextView) findViewById(R.id.tv_vision);
        startFirstAnimation();
        checkVersion();

    }

    /**
     * check the version
     */
    private void checkVersion(){
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 ask only for the basic package info, which is enough to read versionName.
            packageInfo = pm.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo.versionName;
        // With a versionName of "1.2" the label reads "vision:v1.2".
        tv_vision.setText("vision:v"+versionName);
    }


    /**
     * ImageView的渐变效果
     */
    private void startFirstAnimation(){
        // Alpha runs from fully opaque (1) to fully transparent (0).
        AlphaAnimation fadeOut=new AlphaAnimation(1f,0.0f);
        iv1.startAnimation(fadeOut);
        isAlphaZero = true;
        fadeOut.setFillAfter(true); //设置保持动画最后的状态f
        fadeOut.setDuration(2000); //设置动画时间

        // Its onAnimationEnd callback calls startSecondAnimation once the 2000 ms fade-out
        // finishes.
        fadeOut.setAnimationListener(this); //设置动画的监听器
    }

    private void startSecondAnimation(){
        // iv1 is taken out of the layout and iv2 is shown before the fade-in starts, so only one
        // image takes up space.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn=new AlphaAnimation(0.0f,1f);
        iv2.startAnimation(fadeIn);
        fadeIn.setFillAfter(true); //设置保持动画最后的状态f
        fadeIn.setDuration(2000); //设置动画时间
        // The handler posts to the UI thread's looper. After 1000 ms, halfway through the 2000 ms
        // fade-in, the next screen starts and finish() drops the splash from the back stack, so
        // Back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this,StartActivity.class));
                finish();
            }
        },1000);
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade-out is the only animation given this listener, so its end always starts the
        // second stage.
        startSecondAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
