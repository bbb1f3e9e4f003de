package com.ixritec.agecalc;

import android.app.Activity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Switches MainActivity's screens: the menu, the input part and the result part of the game
 * screen. Each switch is animated, and the callback is told when its animation ends.
 */
public class GameState
{
    /**
     * Each method is called once, when the animation of its switch has ended.
     */
    public interface GameStateCallback
    {
        void onStartGameEnd();
        void onFinishGameEnd();
        void onRepeatGameEnd();
    }

    /**
     * The time is in milliseconds; AppDriver.click waits 1000 ms so a 500 ms switch has ended.
     */
    private static final int DURATION = 500;

    private final Activity activity;
    /**
     * Stays null until setCallback; a switch started before then throws NullPointerException when
     * its animation ends.
     */
    private GameStateCallback callback;

    public GameState(Activity activity)
    {
        this.activity = activity;
    }

    public void setCallback(GameStateCallback callback)
    {
        this.callback = callback;
    }

    // меню прячется, экран ввода даты и времени выезжает
    public void startGame()
    {
        activity.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.input).setVisibility(View.VISIBLE);
        // Result is set to GONE so that a game started after a finish shows the input part alone.
        activity.findViewById(R.id.result).setVisibility(View.GONE);
        // repeatGame leaves inner INVISIBLE, so it must be made visible again before it can slide
        // in.
        activity.findViewById(R.id.inner).setVisibility(View.VISIBLE);

        play(Techniques.SlideInRight, R.id.inner, new Runnable() {
            public void run()
            {
                callback.onStartGameEnd();
            }
        });
    }

    // ввод прячется, показывается результат
    public void finishGame()
    {
        activity.findViewById(R.id.input).setVisibility(View.GONE);
        activity.findViewById(R.id.result).setVisibility(View.VISIBLE);

        play(Techniques.FlipInX, R.id.result, new Runnable() {
            public void run()
            {
                callback.onFinishGameEnd();
            }
        });
    }

    // экран игры уезжает, под ним уже видно меню
    public void repeatGame()
    {
        play(Techniques.SlideOutRight, R.id.inner, new Runnable() {
            public void run()
            {
                // Inner is hidden only after it has slid out; hiding it first would cut the
                // animation short.
                activity.findViewById(R.id.inner).setVisibility(View.INVISIBLE);
                callback.onRepeatGameEnd();
            }
        });
    }

    /**
     * atEnd runs from the animation's end callback, not when play returns.
     */
    private void play(Techniques technique, int viewId, final Runnable atEnd)
    {
        YoYo.with(technique).duration(DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                atEnd.run();
            }
        }).playOn(activity.findViewById(viewId));
    }
}
