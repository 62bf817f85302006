/*
 * A text button that asks for a verification code and then counts down 60 seconds before it can be
 * pressed again. A click in the not-requested or reset state calls the callback. If that returns
 * true, or no callback is set, the view enters the requesting state and queues a one-second
 * message. CountDownHandler decrements the count on each message and reschedules while requesting.
 * At zero it switches to the reset state, whose updateUI shows the resend text. reset() returns
 * everything to the start and drops pending messages.
 */
package com.misato.hailagou.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.misato.hailagou.R;

import java.lang.ref.WeakReference;

public class VerificationCodeTextView extends TextView {
    private static final int STATE_NOT_REQUEST = 0;
    private static final int STATE_REQUEST_ING = 1;
    private static final int STATE_RESET_REQUEST = 2;
    private static final int DEFAULT_COUNT_DOWN = 60;
    private static final int HANDLE_WHAT = 100;
    private ObtainVerificationCodeCallback verificationCodeCallback;

    /**
     * One of STATE_NOT_REQUEST, STATE_REQUEST_ING or STATE_RESET_REQUEST. Only the first and last
     * accept clicks.
     */
    private int state = STATE_NOT_REQUEST;
    /**
     * Seconds left. It is restored to DEFAULT_COUNT_DOWN by reset() and by updateUI in the reset
     * state.
     */
    private int countDown = DEFAULT_COUNT_DOWN;
    private CountDownHandler handler;

    public VerificationCodeTextView(Context context) {
        this(context, null);
    }

    public VerificationCodeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The handler is created at the end of init, which still happens before any click can use it.
     */
    private void init() {
        setText("获取验证码");
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during the countdown are ignored.
                if (state == STATE_NOT_REQUEST || state == STATE_RESET_REQUEST) {
                    boolean requestStart = true;
                    if (verificationCodeCallback != null) {
                        requestStart = verificationCodeCallback.doRequest();
                    }
                    if (requestStart) {
                        state = STATE_REQUEST_ING;
                        // "60秒" appears at once, and the first decrement comes one second later.
                        setText(countDown + "秒");
                        setTextColor(getResources().getColor(R.color.c6));
                        handler.sendEmptyMessageDelayed(HANDLE_WHAT, 1000);
                    }
                }
            }
        });
        handler = new CountDownHandler(this);
    }

    // 回原形
    public void reset() {
        setText("获取验证码");
        setTextColor(getResources().getColor(R.color.c3));
        state = STATE_NOT_REQUEST;
        countDown = DEFAULT_COUNT_DOWN;
        // Removing queued messages stops the countdown, so a new click starts from 60.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Trace from 60: each tick lowers the count and shows it, down to "1秒" after 59 ticks. The
     * 60th tick reaches 0, sets the reset state, and this method then restores 60 and shows the
     * resend text.
     */
    public void updateUI() {
        if (state == STATE_REQUEST_ING) {
            setText(countDown + "秒");
        } else if (state == STATE_RESET_REQUEST) {
            countDown = DEFAULT_COUNT_DOWN;
            setText("重新发送");
            setTextColor(getResources().getColor(R.color.c3));
        }
    }

    /**
     * @param verificationCodeCallback
     *            获取验证码回调接口
     */
    public void setVerificationCodeCallback(ObtainVerificationCodeCallback verificationCodeCallback) {
        this.verificationCodeCallback = verificationCodeCallback;
    }

    public ObtainVerificationCodeCallback getVerificationCodeCallback() {
        return verificationCodeCallback;
    }

    public int getCountDown() {
        return countDown;
    }

    /**
     * Only affects a countdown already running or the next click. Reaching the reset state puts it
     * back to 60.
     */
    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setState(int state) {
        this.state = state;
    }

    static class CountDownHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep a detached view alive.
         */
        WeakReference<VerificationCodeTextView> viewRef;

        public CountDownHandler(VerificationCodeTextView view) {
            viewRef = new WeakReference<VerificationCodeTextView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the countdown message is handled. Any other message is ignored.
            if (msg.what == HANDLE_WHAT) {
                VerificationCodeTextView view = viewRef.get();
                if (view != null) {
                    view.setCountDown(view.getCountDown() - 1);
                    if (view.getCountDown() > 0) {
                        // If reset() changed the state mid-count, no further tick is queued.
                        if (view.state == STATE_REQUEST_ING) {
                            sendEmptyMessageDelayed(HANDLE_WHAT, 1000);
                        } else if (view.state == STATE_NOT_REQUEST) {

                        }
                    } else {
                        view.setState(STATE_RESET_REQUEST);
                        removeCallbacksAndMessages(null);
                    }
                    view.updateUI();
                } else {
                    removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Returning false from doRequest leaves the button idle with no countdown.
     */
    public interface ObtainVerificationCodeCallback {

        /**
         * 获取验证码回调
         */
        boolean doRequest();
    }

}
